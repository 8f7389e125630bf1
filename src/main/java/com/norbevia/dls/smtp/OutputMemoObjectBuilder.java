package com.norbevia.dls.smtp;

import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.MemoPartObject;
import com.norbevia.developer.schemas.bibus._3.ObjectLink;
import com.norbevia.developer.schemas.bibus._3.Output;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryReply;
import com.norbevia.developer.schemas.bibus._3.QueryRequest;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.dls.DLSCategory;
import com.norbevia.dls.i18n.DlsI18NCode;
import com.norbevia.dls.util.DLSFileNameUtil;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;

import java.io.IOException;

import javax.mail.MessagingException;
import javax.mail.internet.MimePart;

/**
 * Class for building a mime message for Output object
 *
 */
public class OutputMemoObjectBuilder extends AbstractMemoObjectbuilder {

    public OutputMemoObjectBuilder(String emailEncoding,EmailOptionsDeliverable eod,
            MimeTextEncoder mimeTextEncoder) throws MimeMessageBuilderException {
        super(emailEncoding, eod, mimeTextEncoder);
    }

    /*
     * PowerPlay reports are linked through the old viewer, everything else through the new one.
     */
    @Override
    public ProcessedLinks buildLink(ObjectLink link) throws MimeMessageBuilderException {
        // PowerPlay reports go through the norbeviaViewer URL form; all other outputs use the objRef
        // form.
        if (isPowerPlayReport(link.getSearchPath())) {
            return buildLinkForOldViewer(link);
        } else {
            return buildLinkForNewViewer(link);
        }
    }

    /**
     * This method is used for building links for outputs that are not Powerplay reports
     */
    public ProcessedLinks buildLinkForNewViewer(ObjectLink link) throws MimeMessageBuilderException {
        String label = link.getLabel();
        if (null == label || label.length() <= 0) {
            SDSLogger.getLogger(DLSCategory.TRACE).log(SDSLevel.DEBUG,
                    DlsI18NCode.MSG_DS_LABEL_NOT_AVAILABLE_GENERATING_ONE);
            // buildLinkLabel returns an empty string on failure, so label is never null below.
            label = buildLinkLabel(link.getSearchPath());
        }

        // do not make link for MHT or layout XML outputs
        if (label.equals("MHT") || label.equals("layoutDataXML")) {
            return null;
        }
        ProcessedLinks processedLink = new ProcessedLinks();

        // retrieve the store ID for the output
        String outputStoreId = getOutputStoreID(link.getSearchPath());
        String reportStoreId = getReportStoreID(link.getSearchPath());

        // An empty output store ID is taken as an expired object and produces error links instead.
        if (!outputStoreId.isEmpty()) {
            // The gateway is written unescaped, while the label goes through toHtmlText to stay
            // valid inside the anchor.
            processedLink.appendHtmlUrl("<A href=\"" + m_gateway); //$NON-NLS-1$
            processedLink.appendHtmlUrl("?objRef="); //$NON-NLS-1$
            processedLink.appendHtmlUrl(outputStoreId);
            if (!reportStoreId.isEmpty()) {
                processedLink.appendHtmlUrl("&reportId="); //$NON-NLS-1$
                processedLink.appendHtmlUrl(reportStoreId);
            }
            processedLink.appendHtmlUrl("\">"); //$NON-NLS-1$
            processedLink.appendHtmlUrl(toHtmlText(label));
            processedLink.appendHtmlUrl("</A>"); //$NON-NLS-1$
            processedLink.appendHtmlUrl("<br>"); //$NON-NLS-1$

            // append text URL
            processedLink.appendTextUrl(label);
            processedLink.appendTextUrl("\n<"); //$NON-NLS-1$
            processedLink.appendTextUrl(m_gateway);
            processedLink.appendTextUrl("?objRef="); //$NON-NLS-1$
            processedLink.appendTextUrl(outputStoreId);
            if (!reportStoreId.isEmpty()) {
                processedLink.appendTextUrl("&reportId="); //$NON-NLS-1$
                processedLink.appendTextUrl(reportStoreId);
            }
            processedLink.appendTextUrl(">"); //$NON-NLS-1$
            processedLink.appendTextUrl("\n"); //$NON-NLS-1$
        } else {
            // Expired Object, create error message
            processedLink = super.createErrorLinks(link);
        }

        return processedLink;
    }

    /**
     * Creates a mime attachment for an output.
     *
     * @param bp The Mime Body part that the attachment will have as part of its content.
     * @param mpo The memo attachment request
     * @param repliesHandler The query replies holding the output
     *
     * @return A Mime Body part containing the mime attachment for this part,
     * or an error attachment if no output is available.
     *
     * @throws MimeMessageBuilderException If the mime attachement fails.
     */
    @Override
    public MimePart buildAttachment(MimePart bp, MemoPartObject mpo, QueryRepliesHandler repliesHandler)
        throws MimeMessageBuilderException
    {
        try {

            BaseClass base =repliesHandler.getBase();
            // Cast before the null check; a non-Output base turns into MimeMessageBuilderException
            // through the ClassCastException catch.
            Output output = (Output) base;
            String filename = mpo.getName();

            if (null != output) {
                // A missing part name is replaced by a generated attachment label.
                if(filename == null || filename.equals("")) {
                    SDSLogger.getLogger(DLSCategory.TRACE).log(SDSLevel.DEBUG,
                                DlsI18NCode.MSG_DS_LABEL_NOT_AVAILABLE_GENERATING_ONE);
                    // Try to get label
                    LabelGenerator generator = new LabelGenerator(m_eod);
                    generator.generateOutputLabel(output);
                    filename= generator.getAttachmentLabel();
                }
                filename = DLSFileNameUtil.addExtraParamToFilename(filename);

                bp = processData(bp, output, filename);
            } else {
            	// A null filename may reach here, since the label is only generated when output
            	// exists.
            	filename = DLSFileNameUtil.addExtraParamToFilename(filename);
                // With no output, an error attachment is built instead of failing.
                bp = createErrorOutput(bp, repliesHandler, filename);
            }
        } catch (IOException e) {
            throw new MimeMessageBuilderException(DlsI18NCode.MSG_DS_OUTPUT_ATTACHMENT_ERROR, e);
        } catch (ClassCastException e) {
            throw new MimeMessageBuilderException(DlsI18NCode.MSG_DS_OUTPUT_ATTACHMENT_ERROR, e);
        } catch (MessagingException e) {
            throw new MimeMessageBuilderException(DlsI18NCode.MSG_DS_OUTPUT_ATTACHMENT_ERROR, e);
        }



        return bp;
    }

    /**
     * Generates label for the link
     *
     * @param searchPath Path of the object to generate link label for
     *
     * @return Generated label, or empty string if an error occured
     */
    private String buildLinkLabel(SearchPathSingleObject searchPath) {
        String label = "";
        
        try {
            // look up the object to display in the link
            QueryReply[] repliesArray = getBaseObjects(searchPath);
            QueryRepliesHandler replies =  new QueryRepliesHandler(repliesArray);
            LabelGenerator generator = new LabelGenerator(m_eod);
            // If the base is not an Output the ClassCastException is not caught here and leaves
            // this method.
            generator.generateOutputLabel((Output) replies.getBase());
            label = generator.getLinkLabel();    
        } catch (MimeMessageBuilderException e) {
            // A failed lookup is only logged; the link then uses an empty label.
            SDSLogger.getLogger(DLSCategory.TRACE).log(SDSLevel.INFO, DlsI18NCode.MSG_DS_GENERATING_LABEL_ERROR_WILL_CONTINUE);
            if (SDSLogger.getLogger(DLSCategory.RUNTIME).isLoggingAt(SDSLevel.DEBUG)) {
                SDSLogger.getLogger(DLSCategory.RUNTIME).debug(e);
            }
        }
        
        return label;
    }

    @Override
    protected QueryRequest[] createObjectQueryRequests(String searchPath) {
        // These properties are what label generation and link building read from the returned
        // output.
        PropEnum[] props = new PropEnum[] {PropEnum.defaultName,
                                           PropEnum.burstKey,
                                           PropEnum.format,
                                           PropEnum.locale,
                                           PropEnum.searchPath,
                                           PropEnum.ancestors,
                                           PropEnum.storeID,
                                           PropEnum.objectClass
                                           };
        QueryRequest baseRequest = new QueryRequest();
        baseRequest.setSearch(searchPath);
        baseRequest.setProperties(props);
        return new QueryRequest[] { baseRequest };
    }

    /**
     * This method is used for building links for Powerplay reports
     */
    public ProcessedLinks buildLinkForOldViewer(ObjectLink link) throws MimeMessageBuilderException {
        String label = link.getLabel();
        SearchPathSingleObject searchPath = link.getSearchPath();
        // The search path is URL-encoded once here, before label handling, so an empty path still
        // yields the error link.
        String urlID = getBuiltSearchPath(searchPath);

        if (null == label || label.length() <= 0) {
            SDSLogger.getLogger(DLSCategory.TRACE).log(SDSLevel.DEBUG,
                    DlsI18NCode.MSG_DS_LABEL_NOT_AVAILABLE_GENERATING_ONE);
            label = buildLinkLabel(searchPath);
        }

        // Unlike the new viewer, layoutDataXML outputs still get a link here.
        if (label.equals("MHT")) {
            return null;
        }

        ProcessedLinks processedLink = new ProcessedLinks();

        if (urlID.length() > 0) {

            // append HTML URL
            processedLink.appendHtmlUrl("<A href=\"" + m_gateway); //$NON-NLS-1$
            processedLink.appendHtmlUrl("?b_action=norbeviaViewer&ui.action=view&ui.object="); //$NON-NLS-1$
            processedLink.appendHtmlUrl(urlID);
            // m_postfix is added after the object path in both the HTML and the text URL.
            processedLink.appendHtmlUrl(m_postfix);
            processedLink.appendHtmlUrl("\">"); //$NON-NLS-1$
            processedLink.appendHtmlUrl(toHtmlText(label));
            processedLink.appendHtmlUrl("</A>"); //$NON-NLS-1$
            processedLink.appendHtmlUrl("<br>"); //$NON-NLS-1$

            // append text URL
            processedLink.appendTextUrl(label);
            processedLink.appendTextUrl("\n<"); //$NON-NLS-1$
            processedLink.appendTextUrl(m_gateway);
            processedLink.appendTextUrl("?b_action=norbeviaViewer&ui.action=view&ui.object="); //$NON-NLS-1$
            processedLink.appendTextUrl(urlID);
            processedLink.appendTextUrl(m_postfix);
            processedLink.appendTextUrl(">"); //$NON-NLS-1$
            processedLink.appendTextUrl("\n"); //$NON-NLS-1$
        } else {
            // Expired Object, create error message
            processedLink = super.createErrorLinks(link);
        }

        return processedLink;
    }

    /**
     * Converts plain text into HTML text by replacing markup characters with entities.
     */
    private static String toHtmlText(String text) {
        // Null passes through as null; with the five replacements, "a<b" becomes "a&lt;b".
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break; //$NON-NLS-1$
                case '<': sb.append("&lt;"); break; //$NON-NLS-1$
                case '>': sb.append("&gt;"); break; //$NON-NLS-1$
                case '"': sb.append("&quot;"); break; //$NON-NLS-1$
                case '\'': sb.append("&#39;"); break; //$NON-NLS-1$
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    protected String getBuiltSearchPath(SearchPathSingleObject searchPath) {   
        String searchPathString = "";
        // Null path or null value both become an empty string before encoding.
        if (null != searchPath) {
            if (null != searchPath.get_value()) {
                searchPathString = searchPath.get_value();
            }
        }
        return encodeURLText(searchPathString);
    }
}
