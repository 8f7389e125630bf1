package com.norbevia.dls.smtp;

import com.norbevia.developer.schemas.bibus._3.BaseAgentDefinition;
import com.norbevia.developer.schemas.bibus._3.MemoPartObject;
import com.norbevia.developer.schemas.bibus._3.ObjectLink;
import com.norbevia.developer.schemas.bibus._3.Output;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryReply;
import com.norbevia.developer.schemas.bibus._3.QueryRequest;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.dls.DLSCategory;
import com.norbevia.dls.i18n.DlsI18NCode;
import com.norbevia.jsmcommon.i18n.I18NUtil;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.util.ObjectModelUtil;

import java.io.IOException;

import javax.mail.MessagingException;
import javax.mail.internet.MimePart;

/**
 * Builds the link and attachment for an agent object for memoparts
 */
public class AgentMemoObjectbuilder extends AbstractMemoObjectbuilder {

	public AgentMemoObjectbuilder(String emailEncoding, EmailOptionsDeliverable eod, MimeTextEncoder mimeTextEncoder) throws MimeMessageBuilderException {
		super(emailEncoding, eod, mimeTextEncoder);
	}

	/**
	 * This method creates the html link and text link for this agent object
	 */

	@Override
	@SuppressWarnings("deprecation")
	public ProcessedLinks buildLink(ObjectLink link) throws MimeMessageBuilderException {

		String label = link.getLabel();
		SearchPathSingleObject searchPath = link.getSearchPath();
		// The link points at the agent's HTML output path rather than the agent itself.
		SearchPathSingleObject newPath = ObjectModelUtil.changeAgentpathsToAgentOutputPaths(searchPath, "HTML");

		String urlID = getBuiltSearchPath(newPath);

		// The label is generated with a Content Manager query only when none was given, and may
		// still come back "".
		if (null == label || label.length() <= 0) {
			SDSLogger.getLogger(DLSCategory.TRACE).log(SDSLevel.DEBUG, DlsI18NCode.MSG_DS_LABEL_NOT_AVAILABLE_GENERATING_ONE);
			label = buildLinkLabel(searchPath);
		}

		ProcessedLinks processedLink = new ProcessedLinks();

		// An empty encoded path means there is no output to link to, so a not-available message is
		// produced instead.
		if (urlID.length() > 0) {
			// build the link
			processedLink.appendHtmlUrl(m_prefix + m_gateway);
			processedLink.appendHtmlUrl(m_flags);
			processedLink.appendHtmlUrl(urlID);
			processedLink.appendHtmlUrl(m_postfix);
			processedLink.appendHtmlUrl("\">");
			processedLink.appendHtmlUrl(encodeHtmlText(label));
			processedLink.appendHtmlUrl("</A>");
			processedLink.appendHtmlUrl("<br>");

			// The plain-text form puts the URL on its own line between angle brackets after the
			// label, without HTML escaping.
			processedLink.appendTextUrl(label);
			processedLink.appendTextUrl("\n<");
			processedLink.appendTextUrl(m_gateway);
			processedLink.appendTextUrl(m_flags);
			processedLink.appendTextUrl(urlID);
			processedLink.appendTextUrl(m_postfix);
			processedLink.appendTextUrl(">");
			processedLink.appendTextUrl("\n");
		} else {
			String strMsg = label;
			// Matches the case where label generation returned "", so the message falls back to
			// the original agent search path.
			if (null == label || label.length() <= 0) {
				strMsg = searchPath.get_value();
			}
			String msg = I18NUtil.getMessage(DlsI18NCode.MSG_DS_EVENT_OUTPUT_NOT_AVALABLE, strMsg, m_eod.getLocale());
			String htmlMsg = I18NUtil.getMessage(DlsI18NCode.MSG_DS_EVENT_OUTPUT_NOT_AVALABLE, encodeHtmlText(strMsg), m_eod.getLocale());

			processedLink.appendHtmlUrl(htmlMsg);
			processedLink.appendTextUrl(msg);
		}
		return processedLink;
	}

	/**
	 * This method creates the attachment for the agent object, or an error
	 * attachment when the agent has no output
	 */
	@Override
	@SuppressWarnings("deprecation")
	public MimePart buildAttachment(MimePart bp, MemoPartObject mpo, QueryRepliesHandler replies) throws MimeMessageBuilderException {
		try {
			// Uses the event output from the replies, not the output found by the second query
			// request.
			Output output = (Output) replies.getEventOutput();
			String filename = mpo.getName();

			if (null != output) {

				// A generated label is used only when output exists; an error attachment falls
				// back to the base object's name instead.
				if (filename == null || filename.equals("")) {
					SDSLogger.getLogger(DLSCategory.TRACE).log(SDSLevel.DEBUG, DlsI18NCode.MSG_DS_LABEL_NOT_AVAILABLE_GENERATING_ONE);

					// Let the label generator build a name from the agent and
					// its output
					LabelGenerator generator = new LabelGenerator(m_eod);
					// Casts the base reply to an agent definition; the cast fails at runtime if the
					// base is not one.
					generator.generateAgentLabel((BaseAgentDefinition) replies.getBase(), output);
					filename = generator.getAttachmentLabel();
				}
				bp = processData(bp, output, filename);
			} else {

				bp = createErrorOutput(bp, replies, filename);
			}
		} catch (IOException e) {
			throw new MimeMessageBuilderException(DlsI18NCode.MSG_DS_OUTPUT_NOT_AVALABLE, e);
		} catch (MessagingException e) {
			throw new MimeMessageBuilderException(DlsI18NCode.MSG_DS_OUTPUT_NOT_AVALABLE, e);
		}
		return bp;
	}

	private static String encodeHtmlText(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Label generation failures are logged and swallowed, returning "" so link building continues.
	 */
	private String buildLinkLabel(SearchPathSingleObject searchPath) {
		String label = "";
		try {

			QueryReply[] repliesArray = getBaseObjects(searchPath);

			QueryRepliesHandler replies = new QueryRepliesHandler(repliesArray);

			LabelGenerator generator = new LabelGenerator(m_eod);
			generator.generateAgentLabel((BaseAgentDefinition) replies.getBase(), (Output) replies.getOutput());
			label = generator.getLinkLabel();

		} catch (MimeMessageBuilderException e) {
			// a missing label is not fatal, continue with an empty one
			SDSLogger.getLogger(DLSCategory.RUNTIME).log(SDSLevel.INFO, DlsI18NCode.MSG_DS_GENERATING_LABEL_ERROR_WILL_CONTINUE);
			if (SDSLogger.getLogger(DLSCategory.RUNTIME).isLoggingAt(SDSLevel.DEBUG)) {
				SDSLogger.getLogger(DLSCategory.RUNTIME).debug(e);
			}

		}
		return label;
	}

	/**
	 * Request order matters: the first request fetches the agent itself and the second fetches its
	 * HTML output. QueryRepliesHandler reads the replies in that order.
	 */
	@Override
	@SuppressWarnings("deprecation")
	protected QueryRequest[] createObjectQueryRequests(String searchPath) {
		// the first request will get the base properties we need
		PropEnum[] agentProp = { PropEnum.defaultName, PropEnum.storeID, PropEnum.objectClass };

		QueryRequest baseRequest = new QueryRequest();
		baseRequest.setSearch(searchPath);
		baseRequest.setProperties(agentProp);

		// the second request will get the properties of the agent output
		// object we need
		PropEnum[] agentOutputProp = { PropEnum.defaultName, PropEnum.format, PropEnum.locale, PropEnum.searchPath, PropEnum.storeID, PropEnum.objectClass };

		QueryRequest outputRequest = new QueryRequest();
		outputRequest.setSearch(ObjectModelUtil.changeAgentpathsToAgentOutputPaths(searchPath, "HTML"));
		outputRequest.setProperties(agentOutputProp);

		return new QueryRequest[] { baseRequest, outputRequest };
	}

	/**
	 * Returns the URL-encoded value of the search path, or an encoded empty
	 * string if there is none
	 * 
	 * @param searchPathObj
	 * @return The built search path string
	 */
	@SuppressWarnings("deprecation")
	protected String getBuiltSearchPath(SearchPathSingleObject searchPathObj) {

		// A null path is turned into "" before encoding, so this method never returns null unless
		// encoding itself yields null.
		String searchPathString = "";
		if (null != searchPathObj && null != searchPathObj.get_value()) {
			searchPathString = searchPathObj.get_value();
		}

		return encodeURLText(searchPathString);
	}
}
