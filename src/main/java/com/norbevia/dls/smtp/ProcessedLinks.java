package com.norbevia.dls.smtp;

/**
 * Holder class for processed links
 *
 */
public class ProcessedLinks {
    @SuppressWarnings("nls")
	private StringBuffer m_textUrl = new StringBuffer();
    @SuppressWarnings("nls")
	private StringBuffer m_htmlUrl = new StringBuffer();

    /**
     * Append a processed link to the end of this processed link
     *
     * @param link Link to append
     */
    public void appendLink(ProcessedLinks link) {
        // Appends copies of the other link's strings; the other link is not changed.
        appendTextUrl(link.getTextUrl());
        appendHtmlUrl(link.getHtmlUrl());
    }

    /**
     * Append a substring to the text URL
     *
     * @param text Text to append
     */
    public void appendTextUrl(String text) {
        // StringBuffer appends a null argument as the text "null".
        m_textUrl.append(text);
    }

    /**
     * Append a substring to the HTML URL
     *
     * @param html HTML to append
     */
    public void appendHtmlUrl(String html) {
        m_htmlUrl.append(html);
    }

    /**
     * @return The text URL of the link
     */
    public String getTextUrl() {
        return m_textUrl.toString();
    }

    /**
     * @return The HTML URL of the link
     */
    public String getHtmlUrl() {
        return m_htmlUrl.toString();
    }
}
