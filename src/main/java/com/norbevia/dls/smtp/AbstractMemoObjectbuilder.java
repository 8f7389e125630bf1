package com.norbevia.dls.smtp;

import com.norbevia.caf.CAFLibrary;
import com.norbevia.developer.schemas.bibus._3.AncestorInfo;
import com.norbevia.developer.schemas.bibus._3.AncestorInfoArrayProp;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.EncodingEnum;
import com.norbevia.developer.schemas.bibus._3.MemoPartObject;
import com.norbevia.developer.schemas.bibus._3.ObjectLink;
import com.norbevia.developer.schemas.bibus._3.Output;
import com.norbevia.developer.schemas.bibus._3.QueryOptions;
import com.norbevia.developer.schemas.bibus._3.QueryReply;
import com.norbevia.developer.schemas.bibus._3.QueryRequest;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.developer.schemas.bibus._3.TokenProp;
import com.norbevia.dls.DLSCategory;
import com.norbevia.dls.i18n.DlsI18NCode;
import com.norbevia.dls.util.CMStoreIDWrapper;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.I18NUtil;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.property.PropertiesException;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.util.datasource.DataSourceFactory;
import com.norbevia.pogo.util.URLEncoderDecoder;

import java.io.IOException;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.MessagingException;
import javax.mail.internet.MimePart;

/**
 * Base class for the builders of memo part links and attachments
 * 
 */
public abstract class AbstractMemoObjectbuilder {

	/**
	 * The email deliverable object
	 */
	protected EmailOptionsDeliverable m_eod;

	/**
	 * Email encoding
	 */
	protected String m_emailEncoding;

	/**
	 * MIME text encoder. Used to understand how to encode attachment file
	 * names, subject, etc.
	 */
	private MimeTextEncoder m_mimeTextEncoder;

	/**
	 * String prefix for email output url. Flags added with this prefix create
	 * the base url portion of the norbevia hyperlink
	 */
	protected final String m_prefix = "<A href=\"";

	/**
	 * Viewer url flags appended after the gateway.
	 */
	protected final String m_flags = "?b_action=norbeviaViewer&ui.action=view&ui.object=";

	/**
	 * First part of Download url flags.
	 */
	protected final String m_downloadflags = "?b_action=xts.run&m=portal/download.xts&format=application%2fvnd.coc-xl&m_download_obj=";

	/**
	 * Including nh=1 will remove the prompt page. tb=0 has been added to remove
	 * the toolbar This string is used at the end as a hyperlink parameter
	 */
	protected String m_postfix = "&nh=1&tb=0";

	/**
	 * Download parameters
	 */
	protected final String m_downloadpostfix = "/documentVersion[last()]/documentContent[last()]";

	/**
	 * The path to the gateway
	 */
	protected String m_gateway;

	/**
	 * Space-separated list of output format names; nothing in this class reads it, so a subclass
	 * is expected to match a format against it.
	 */
	protected final String SUPPORTED_VIEWER_FORMATS = "CSV HTML HTMLFragment MHT PDF singleXLS spreadsheetML" + " XHTML XLS XLWA XML xlsxData";

	/**
	 * Compared case-insensitively with the CAMNamespaceOnEmailLink property, so "TRUE" or "True"
	 * also turns on the namespace parameter.
	 */
	private final String CAM_NAMESPACE_EMAIL_LINK = "true";

	protected static final String NEW_VIEWER_OUTPUT_PREFIX = "?objRef=";

	protected static final String NEW_VIEWER_REPORT_PREFIX = "&reportId=";

	/**
	 * Reads the gateway once per builder, so a property change takes effect only for builders
	 * created afterwards.
	 */
	public AbstractMemoObjectbuilder(String emailEncoding, EmailOptionsDeliverable eod, MimeTextEncoder mimeTextEncoder) throws MimeMessageBuilderException {
		this.m_emailEncoding = emailEncoding;
		this.m_eod = eod;
		this.m_mimeTextEncoder = mimeTextEncoder;

		// Read gateway from properties
		try {
			this.m_gateway = CRNProperties.getInstance().getProperty("gateway");
			// The namespace is added to m_postfix here, in the constructor, so every link this
			// builder produces carries the same namespace, e.g. "&nh=1&tb=0&CAMNamespace=ns1".
			String addNameSpace = CRNProperties.getInstance().getProperty("CAMNamespaceOnEmailLink");
			if (CAM_NAMESPACE_EMAIL_LINK.equalsIgnoreCase(addNameSpace)) {
				// Get the namespace id from email deliverable
				String nameSpace = eod.getNameSpaceId();
				// A null or empty namespace id leaves the postfix unchanged rather than appending
				// an empty CAMNamespace parameter.
				if (null != nameSpace && nameSpace.length() > 0) {
					m_postfix = m_postfix  + "&CAMNamespace=" + nameSpace;
				}
			}
		} catch (PropertiesException e) {
			// A missing gateway is fatal: no builder exists without a base URL for its links.
			throw new MimeMessageBuilderException(DlsI18NCode.MSG_DS_NO_GATEWAY_URI_AVAILABLE, e);
		}
	}

	public abstract ProcessedLinks buildLink(ObjectLink link) throws MimeMessageBuilderException;

	/**
	 * Builds the attachment for a memo part object
	 */
	public abstract MimePart buildAttachment(MimePart bp, MemoPartObject mpo, QueryRepliesHandler replies) throws MimeMessageBuilderException;

	/**
	 * Subclasses decide which requests go to Content Manager; getBaseObjects sends them all in one
	 * queryMultiple call, and replies come back in request order.
	 */
	protected abstract QueryRequest[] createObjectQueryRequests(String searchPath);

	/**
	 * Sanitizes url get parameter of for the URL
	 * 
	 * @param text
	 *            Url parameter to be sanitized
	 * @return Sanitized url param or null if text is null
	 */
	protected String encodeURLText(String text) {
		// Null passes through unchanged, so callers must handle a null result themselves.
		if (text == null) {
			return null;
		}
		String encodedText = null;
		try {
			// URL-encodes with the email's own charset first, then applies XSS encoding to the
			// result; the order matters because the XSS step runs on the already percent-encoded
			// text.
			encodedText = URLEncoderDecoder.encode(text, m_emailEncoding);
			encodedText = CAFLibrary.tpXSSEncode(encodedText);
		} catch (Exception xex) {
			// we are not going to stop the process only for this, keep the
			// original text not encoded
			encodedText = text;
		}

		// On any encoding failure the raw text is returned, so the result is not guaranteed to be
		// encoded.
		return encodedText;
	}

	/**
	 * Escapes the five HTML-special characters so labels and names can be placed inside element
	 * text or attribute values, e.g. a<b&"c" becomes a&lt;b&amp;&quot;c&quot;.
	 */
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
	 * Sends the subclass's requests in a single call; the port is closed in finally whether the
	 * call succeeds or throws.
	 */
	protected QueryReply[] getBaseObjects(SearchPathSingleObject spso) throws MimeMessageBuilderException {
		QueryReply[] replies;

		String searchPath = spso.get_value();
		ContentManagerServiceClientPort cmPort = Client.instance().getContentManagerServiceClient(new JobBiBusHeaders(m_eod.getHeader()));

		QueryOptions queryOptions = new QueryOptions();
		// queryOptions is set up here but never passed to queryMultiple, so it has no effect on
		// the query.
		queryOptions.setDataEncoding(EncodingEnum.base64);

		replies = null;
		try {
			replies = cmPort.queryMultiple(createObjectQueryRequests(searchPath));
		} catch (SDKClientException e) {
			throw new MimeMessageBuilderException(I18NCode.MSG_CREATE_ERROR, e);
		} catch (EMFSecurityException e) {
			throw new MimeMessageBuilderException(I18NCode.MSG_CREATE_ERROR, e);
		} finally {
			if (cmPort != null)
				cmPort.close();
		}
		return replies;
	}

	/**
	 * Builds a not-available message in place of a link. The text form uses the raw label, while
	 * the HTML form uses the escaped one.
	 */
	protected ProcessedLinks createErrorLinks(ObjectLink link) {
		ProcessedLinks processedLink = new ProcessedLinks();

		// Use the searchpath value as the label if the label is empty
		String strMsg = link.getLabel();
		// An empty label falls back to the raw search path so the message still identifies the
		// object.
		if (null == strMsg || strMsg.length() <= 0) {
			strMsg = link.getSearchPath().get_value();
		}

		String msg = I18NUtil.getMessage(DlsI18NCode.MSG_DS_DEFAULT_OUTPUT_NOT_AVALABLE, strMsg, m_eod.getLocale());
		String htmlMsg = I18NUtil.getMessage(DlsI18NCode.MSG_DS_DEFAULT_OUTPUT_NOT_AVALABLE, encodeHtmlText(strMsg), m_eod.getLocale());

		processedLink.appendHtmlUrl(htmlMsg);
		processedLink.appendTextUrl(msg);

		return processedLink;
	}

	/**
	 * Creates an attachment that contains an error message. The method will
	 * generate a file name if it is null or empty.
	 * 
	 * @param bp
	 *            The <code>MimePart</code> on which processing will be done
	 * @param replies
	 *            The query replies of the object that generated this error.
	 * @param fileName
	 *            The filename to use.
	 * 
	 * @return The <code>MimePart</code> holding the error attachment
	 */
	protected MimePart createErrorOutput(MimePart bp, QueryRepliesHandler replies, String fileName) throws MessagingException, IOException {
		// the output query returned nothing so create an error message in an
		// html file as the attachment
		SDSLogger.getLogger(DLSCategory.TRACE).log(SDSLevel.DEBUG, DlsI18NCode.MSG_DS_OUTPUT_NOT_AVALABLE);
		// The object's default name, when present, overrides the supplied file name for the
		// message text; the file name itself is replaced only when it is null or empty.
		String name = fileName;

		BaseClass base = replies.getBase();
		TokenProp nameProp = base != null ? base.getDefaultName() : null;
		if (null != nameProp && null != nameProp.getValue() && nameProp.getValue().length() > 0) {
			name = nameProp.getValue();
		}

		if (null == fileName || fileName.length() <= 0) {
			// Uses "?" when neither a file name nor a default name exists, which gives "?.html".
			fileName = name == null ? "?" : name;
		}

		// remove the extension and replace with .html
		int lastDot = fileName.lastIndexOf(".");
		if (lastDot != -1) {
			fileName = fileName.substring(0, lastDot);
		}

		fileName = fileName + ".html";

		String msg = I18NUtil.getMessage(DlsI18NCode.MSG_DS_OUTPUT_NOT_AVALABLE, encodeHtmlText(name), m_eod.getLocale());
		String htmlMsg = "<html><body>" + msg + "</body></html>";

		byte[] bytes = htmlMsg.getBytes("UTF-8");
		String dataType = "text/html; charset=UTF-8";
		bp = processBytes(bp, bytes, dataType, fileName);
		return bp;
	}

	/**
	 * Processes output data and turns it into an attachment
	 * 
	 * @param bp
	 *            The <code>MimePart</code> on which processing will be done
	 * @param output
	 *            The <code>Output</code> object with binary data to place in
	 *            the attachment
	 * @param filename
	 *            The filename to use.
	 * 
	 * @return The <code>MimePart</code> holding the attachment
	 */
	protected MimePart processData(MimePart bp, Output output, String filename) throws IOException, MessagingException {
		// add the report content to the attachment
		byte[] bytes = output.getData().getValue();
		String dataType = output.getDataType().getValue();
		bp = processBytes(bp, bytes, dataType, filename);
		// clear objects since they are no longer needed and should be most
		// likely GC'd
		bytes = null;
		// Drops the Output's data reference after copying it into the attachment, so the caller
		// cannot read the data from this Output again.
		output.setData(null);
		return bp;
	}

	/**
	 * Places the bytes into the <code>MimePart</code> as an attachment
	 * 
	 * @param bp
	 * @param bytes
	 * @param dataType
	 * @param filename
	 * @return The <code>MimePart</code> holding the attachment
	 * @throws IOException
	 * @throws MessagingException
	 */
	protected MimePart processBytes(MimePart bp, byte[] bytes, String dataType, String filename) throws IOException, MessagingException {
		// The data source is built from the unencoded file name; only the MIME header gets the
		// encoded form.
		DataSource data = DataSourceFactory.getPreZippedDataSource(bytes, dataType, filename);
		DataHandler dh = new DataHandler(data);

		// pre-encode the filename
		if (filename != null && !filename.equals("")) {
			filename = m_mimeTextEncoder.encodeMimeText(filename);
			bp.setFileName(filename);
		}
		bp.setDataHandler(dh);
		return bp;
	}

	/**
	 * Checks if the passed in searchpath refers to a powerplay report by
	 * checking it's ancestors
	 * 
	 * @param searchPathObj
	 * @return true if an ancestor is a powerplay object
	 * @throws MimeMessageBuilderException
	 */
	protected boolean isPowerPlayReport(SearchPathSingleObject searchPathObj) throws MimeMessageBuilderException {

		boolean isPowerPlayReport = false;
		QueryReply[] replies = getBaseObjects(searchPathObj);
		// Returns true if any reply's first object has an ancestor whose class contains
		// "powerplay", compared case-insensitively.
		for (QueryReply reply : replies) {
			// here we expect each request to return a queryReply
			BaseClass[] baseObjects = reply.getQueryResult();
			if (null != baseObjects && baseObjects.length > 0) {
				// get the first element of the Array to get the right ancestors
				// select the object, for example for reportDefinition it will
				// select the report object
				BaseClass baseObj = baseObjects[0];
				AncestorInfoArrayProp ancestorInfoArrayProp = baseObj.getAncestors();
				AncestorInfo[] ancestorInfoArray = ancestorInfoArrayProp.getValue();
				for (AncestorInfo ancestorInfo : ancestorInfoArray) {
					// if have this class name that indicates this is a
					// powerplay report
					if (ancestorInfo.getObjectClass().getValue().toLowerCase().contains("powerplay")) {
						isPowerPlayReport = true;
						break;
					}
				}
			}
		}
		return isPowerPlayReport;
	}

	/**
	 * Construct the output store id from the search path
	 * 
	 * @param searchPathObj
	 * @return output store id string
	 * @throws MimeMessageBuilderException
	 */
	protected String getOutputStoreID(SearchPathSingleObject searchPathObj) throws MimeMessageBuilderException {
		// Returns "" for a null path, the id itself for a "storeID(" path, otherwise the output's
		// store id or, failing that, the raw search path.
		String outputStoreID = "";
		String storeID = "";
		if (null != searchPathObj && null != searchPathObj.get_value()) {
			// A path already written as storeID(...) is unwrapped locally, with no Content Manager
			// query.
			if (searchPathObj.get_value().startsWith("storeID(")) {
				CMStoreIDWrapper outputStoreIdWrapper = new CMStoreIDWrapper(searchPathObj.get_value());
				outputStoreID = outputStoreIdWrapper.getStoreId();
			} else {
				// try to get output store id
				storeID = getObjectOutputStoreID(searchPathObj);
				if (storeID != null && !storeID.trim().equals("")) {
					outputStoreID = storeID;
				} else {
					// if output id store id is not available build from the
					// built search path.
					outputStoreID = searchPathObj.get_value();
				}
			}
		}
		return outputStoreID;
	}

	/**
	 * Returns the report store id of the object looping through all its
	 * ancestors
	 * 
	 * @param searchPathObj
	 * @return reportStoreID CM store id
	 * @throws MimeMessageBuilderException
	 */
	protected String getReportStoreID(SearchPathSingleObject searchPathObj) throws MimeMessageBuilderException {
		// Takes the first "report" or "reportView" ancestor of each reply's first object; a later
		// reply with a match overwrites an earlier one, and "" means none was found.
		String reportStoreID = "";
		QueryReply[] replies = getBaseObjects(searchPathObj);
		for (QueryReply reply : replies) {
			// here we expect each request to return a queryReply
			BaseClass[] baseObjects = reply.getQueryResult();
			if (null != baseObjects && baseObjects.length > 0) {
				// get the first element of the Array to get the right ancestors
				// select the object, for example for reportDefinition it will
				// select the report object
				BaseClass baseObj = baseObjects[0];
				AncestorInfoArrayProp ancestorInfoArrayProp = baseObj.getAncestors();
				AncestorInfo[] ancestorInfoArray = ancestorInfoArrayProp.getValue();
				for (AncestorInfo ancestorInfo : ancestorInfoArray) {
					// looping thru all ancestors and check if object class is
					// reportView and get its store id
					if (ancestorInfo.getObjectClass().getValue().equals("reportView") || ancestorInfo.getObjectClass().getValue().equals("report")) {
						reportStoreID = ancestorInfo.getStoreID().toString();
						break;
					}
				}
			}
		}
		return reportStoreID;
	}

	/**
	 * Returns the storeid of the object
	 * 
	 * @param searchPathObj
	 * @return objectOutputStoreID
	 * @throws MimeMessageBuilderException
	 */
	private String getObjectOutputStoreID(SearchPathSingleObject searchPathObj) throws MimeMessageBuilderException {
		String objectOutputStoreID = "";
		QueryReply[] replies = getBaseObjects(searchPathObj);
		for (QueryReply reply : replies) {
			// here we expect each request to return a queryReply
			BaseClass[] baseObjects = reply.getQueryResult();
			if (null != baseObjects && baseObjects.length > 0) {
				for (BaseClass baseClass : baseObjects) {
					// Returns on the first object whose class is "output", compared
					// case-insensitively, even if its store id is missing, in which case the
					// result is "".
					if (baseClass != null && baseClass.getObjectClass() != null && baseClass.getObjectClass().getValue() != null && baseClass.getObjectClass().getValue().toString().equalsIgnoreCase("output")) {
						if (baseClass.getStoreID() != null && baseClass.getStoreID().getValue() != null) {
							objectOutputStoreID = baseClass.getStoreID().getValue().toString();
						}
						return objectOutputStoreID;
					}
				}
			}
		}
		return objectOutputStoreID;
	}
}
