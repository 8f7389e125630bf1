package com.norbevia.dls.smtp;

import com.norbevia.developer.schemas.bibus._3.DeliveryOption;
import com.norbevia.developer.schemas.bibus._3.DeliveryOptionString;
import com.norbevia.dls.DLSCategory;
import com.norbevia.dls.i18n.DlsI18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;

import java.io.UnsupportedEncodingException;

import javax.mail.internet.MimeUtility;

/**
 * Class for representing an MimeTextEncoder. Objects of this class is used to hold information about text
 * encoding. 
 *
 */
public final class MimeTextEncoder {

    /**
     * The type of the deliverable's encoding
     */
    private String m_encoding = null;

    /**
     * The type of the deliverable's element encoding
     */
    private String m_encodingOption = "UTF-8";


    /**
     * A null element encoding falls back to UTF-8 through setEncodingOption.
     */
    public MimeTextEncoder(String encoding) {
        this(encoding, null);
    }

    /**
     * Constructor with an explicit element encoding
     * @param encoding
     * @param encodingOption
     */
    MimeTextEncoder(String encoding, String encodingOption) {
        setEncoding(encoding);
        setEncodingOption(encodingOption);
    }

    ////////////////////////////////////////////////////////////////////////////
    // Member access

    /**
     * Set the deliverable's encoding
     * @param encoding The encoding of the character set that the deliverableis in. If this is null or blank,
     * then nothing will be changed. 
     */
    void setEncoding(String encoding) {
        // Only update the deliverable encoding if a non-blank one is given.
        if (encoding != null && encoding.trim().length() > 0) {
            // A blank argument leaves the previous value, so once set the encoding can never be
            // cleared back to null.
            m_encoding = encoding;
        }
    }

    /**
     * Get the deliverable encoding.
     * @return String deliverable encoding name or null if none is set.
     */
    String getEncoding() {
        return m_encoding;
    }

    /**
     * Set the deliverable's ELEMENT encoding. Defaults to UTF-8 if encoding is null or blank.
     * @param encodingOption The encoding of the elements of the deliverable.
     */
    void setEncodingOption(String encodingOption) {
        // Unlike setEncoding, a null or blank value resets to UTF-8 instead of keeping the old
        // value.
        if (encodingOption != null && encodingOption.trim().length() > 0) {
            m_encodingOption = encodingOption;
        } else {
            m_encodingOption = "UTF-8";
        }
    }

    String getEncodingOption() {
        return m_encodingOption;
    }

    /**
     * Set the deliverable element encoding from a string delivery option.
     * @param option The delivery option holding the element encoding name.
     */
    void setEncodingOption(DeliveryOption option) {
        // Throws ClassCastException if the option is not a DeliveryOptionString.
        DeliveryOptionString optionString =
            (DeliveryOptionString)option;
        String value = optionString.getValue();
        setEncodingOption(value);
    }

    ////////////////////////////////////////////////////////////////////////////
    // Message body encoding

    /**
     * Encode plain i18n text
     *
     * @param text Text to encode.
     *
     * @return The encoded text
     */
    public String encodeMimeText(String text) {
        String encodedText = text;

        if (text == null) {
            return null;
        }

        // With no encoding set, text passes through unencoded.
        if (m_encoding != null) {
            try {
                // MimeUtility returns the text unchanged when it is pure ASCII; otherwise it
                // produces an encoded-word in this charset.
                encodedText = MimeUtility.encodeText(text, m_encoding, null);
            } catch (UnsupportedEncodingException ex) {
                // TRACE error and pass through
                SDSLogger.getLogger(DLSCategory.TRACE).log(SDSLevel.WARN,
                                                           DlsI18NCode.MSG_DS_GENERAL_ERROR,
                                                           new Object[] {m_encoding});
            }
        }

        // On an unknown charset the warning is logged and the original text is returned, so
        // sending goes on.
        return encodedText;
    }

    /**
     * Encode plain i18n text for email subject
     *
     * @param text Text to encode.
     *
     * @return The encoded text
     */
    public String encodeMimeSubject(String text) {
        String encodedText = text;

        if (text == null) {
            return null;
        }

        if (m_encoding != null) {
            try {
                // Same encoding and fallback as encodeMimeText, kept apart for subject lines.
                encodedText = MimeUtility.encodeText(text, m_encoding, null);
            } catch (UnsupportedEncodingException ex) {
                // TRACE error and pass through
                SDSLogger.getLogger(DLSCategory.TRACE).log(SDSLevel.WARN,
                                                           DlsI18NCode.MSG_DS_GENERAL_ERROR,
                                                           new Object[] {m_encoding});
            }
        }

        return encodedText;
    }

}
