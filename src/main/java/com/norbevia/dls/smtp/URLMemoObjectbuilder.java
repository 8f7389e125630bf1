/*
 * Produces the HTML and plain-text forms of an e-mail link to an object named by a search path.
 * buildLink queries that object through getReplies, which uses the inherited getBaseObjects
 * together with the requests built by createObjectQueryRequests. It generates a label when the
 * link has none, then picks a target: the stored URI for a URL object, or a gateway download
 * address for a Document. When there is no target, both forms carry a localized "link not
 * available" message instead. buildAttachment produces nothing for these links.
 */
package com.norbevia.dls.smtp;

import com.norbevia.caf.CAFLibrary;
import com.norbevia.developer.schemas.bibus._3.AnyURIProp;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.Document;
import com.norbevia.developer.schemas.bibus._3.MemoPartObject;
import com.norbevia.developer.schemas.bibus._3.ObjectLink;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryReply;
import com.norbevia.developer.schemas.bibus._3.QueryRequest;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.developer.schemas.bibus._3.URL;
import com.norbevia.dls.DLSCategory;
import com.norbevia.dls.i18n.DlsI18NCode;
import com.norbevia.jsmcommon.i18n.I18NUtil;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;

import javax.mail.internet.MimePart;

public class URLMemoObjectbuilder extends AbstractMemoObjectbuilder {

    public URLMemoObjectbuilder(String emailEncoding, EmailOptionsDeliverable eod,
                                MimeTextEncoder objSMimeTextEncoder) throws MimeMessageBuilderException {
        super(emailEncoding, eod, objSMimeTextEncoder);
    }

    /**
     * If the query fails, replies is null: a missing label then stays empty and url stays null.
     * The unavailable message is then built from the raw search path.
     */
    @Override
    public ProcessedLinks buildLink(ObjectLink link) throws MimeMessageBuilderException {
        // label
        String label = link.getLabel();

        // searchpath
        SearchPathSingleObject searchPath = link.getSearchPath();
        QueryRepliesHandler replies = getReplies(searchPath);

        // get a label if none provided
        if (null == label || label.length() <= 0) {
            SDSLogger.getLogger(DLSCategory.TRACE).log(SDSLevel.DEBUG,
                                DlsI18NCode.MSG_DS_LABEL_NOT_AVAILABLE_GENERATING_ONE);
            label = getLabel(replies);
        }

        // Only URL and Document objects get a target; a null base or any other class leaves url
        // null.
        BaseClass base = null != replies ? replies.getBase() : null;
        String url = null;
        // For a Document, the URL-encoded search path is extended with its last documentVersion's
        // last documentContent, placed behind the gateway's portal download action, and the
        // encoded default name is added as m_name.
        if (null != base && base instanceof URL) {
            url = getUri(replies);
        } else if (null != base && base instanceof Document) {
        	/*First Get the SearchPath */
        	url = getBuiltSearchPath(searchPath);
        	/* Add the Portal Action, Format Type and Download Object path. */
        	url = m_gateway + "?b_action=xts.run&m=portal/download.xts&format=application%2fvnd.coc-xl&m_download_obj="
        	        + url + "/documentVersion[last()]/documentContent[last()]";
        	/* Add obj Name */
        	url = url + "&m_name=" + encodeURLText(base.getDefaultName().getValue());
        }
        
        ProcessedLinks processedLink = new ProcessedLinks();
        // Both forms use the same url and label. The HTML form escapes both through tpXSSEncode,
        // while the text form writes them unescaped as the label, a newline, the URL in angle
        // brackets, and a newline.
        if (null != url && url.length() > 0) {
        	
            //html version of URL
            processedLink.appendHtmlUrl("<A href=\"");
            processedLink.appendHtmlUrl(CAFLibrary.tpXSSEncode(url));
            processedLink.appendHtmlUrl("\">");
            processedLink.appendHtmlUrl(CAFLibrary.tpXSSEncode(label));
            processedLink.appendHtmlUrl("</A>");
            processedLink.appendHtmlUrl("<br>");

            //text version of URL
            processedLink.appendTextUrl(label);
            processedLink.appendTextUrl("\n<");
            processedLink.appendTextUrl(url);
            processedLink.appendTextUrl(">");
            processedLink.appendTextUrl("\n");

        } else {
        	/* Create no URL Link html */
            String strMsg = label;	
            // When there is no label, the search path value names the link. The HTML copy encodes
            // that name before it goes into the message, but the text copy uses the unencoded
            // message.
            if (null == label || label.length() <= 0) {
                strMsg = searchPath.get_value();
            }
            String msg =  I18NUtil.getMessage(DlsI18NCode.MSG_DS_URL_LINK_NOT_AVAILABLE,
                                                strMsg, m_eod.getLocale());
            processedLink.appendHtmlUrl(I18NUtil.getMessage(DlsI18NCode.MSG_DS_URL_LINK_NOT_AVAILABLE,
                                                CAFLibrary.tpXSSEncode(strMsg), m_eod.getLocale()));
            processedLink.appendTextUrl(msg);
        }
        
        return processedLink;
    }

    /**
     * Attachments are not supported for URL links.
     *
     * {@inheritDoc}
     */
    @Override
    public MimePart buildAttachment(MimePart bp,
                                     MemoPartObject mpo,
                                     QueryRepliesHandler searchPathObj) throws MimeMessageBuilderException {
        //not supported
        return null;
    }

    /**
     * Queries the objects at the search path; returns null if the query fails.
     */
    private QueryRepliesHandler getReplies(SearchPathSingleObject searchPath) {
        QueryRepliesHandler replies = null;

        // Only MimeMessageBuilderException is caught; it is logged at INFO, and the exception
        // itself is written only when the runtime log is at DEBUG, so buildLink goes on with null.
        try {
            QueryReply[] repliesArray = getBaseObjects(searchPath);
            replies = new QueryRepliesHandler(repliesArray);
        } catch (MimeMessageBuilderException e) {
            SDSLogger.getLogger(DLSCategory.TRACE).
                log(SDSLevel.INFO, DlsI18NCode.MSG_DS_GENERATING_LABEL_ERROR_WILL_CONTINUE);
            if (SDSLogger.getLogger(DLSCategory.RUNTIME).isLoggingAt(SDSLevel.DEBUG)) {
                SDSLogger.getLogger(DLSCategory.RUNTIME).debug(e);
            }
        }
        return replies;
    }

    private String getLabel(QueryRepliesHandler replies) {
        String label = "";
        if (null != replies) {
            // The label comes from LabelGenerator, fed with the queried base object; with no
            // replies, the label stays empty.
            LabelGenerator generator = new LabelGenerator(m_eod);
            generator.generateURLLabel(replies.getBase());
            label = generator.getLinkLabel();
        }
        return label;
    }

    private String getUri(QueryRepliesHandler replies) {
        String uri = "";
        // Returns an empty string, never null, when replies, the base or its uri property is
        // missing, or the base is not a URL, so buildLink's length check treats all these cases as
        // no link.
        if (null != replies) {
            BaseClass base = replies.getBase();
            if (null != base && base instanceof URL) {
                URL url = (URL) base;
                AnyURIProp uriProp = url.getUri();
                if (null != uriProp) {
                    uri = uriProp.getValue();
                }
            }
        }

        return uri;
    }
    
    protected String getBuiltSearchPath(SearchPathSingleObject searchPath) {
        String searchPathString = "";

        // A null search path or a null value becomes an empty string before encodeURLText, so the
        // encoder never receives null from here.
        if (null != searchPath && null != searchPath.get_value()) {
            searchPathString = searchPath.get_value();
        }
        
        return encodeURLText(searchPathString);
    }

    @Override
    protected QueryRequest[] createObjectQueryRequests(String searchPath) {
        // One request for the object at the path; defaultName feeds m_name in Document links and
        // uri feeds getUri.
        PropEnum[] properties = new PropEnum[] {PropEnum.defaultName, PropEnum.uri,
                                            PropEnum.storeID, PropEnum.objectClass};
        QueryRequest baseRequest = new QueryRequest();
        baseRequest.setSearch(searchPath);
        baseRequest.setProperties(properties);

        return new QueryRequest[] { baseRequest };
    }
}
