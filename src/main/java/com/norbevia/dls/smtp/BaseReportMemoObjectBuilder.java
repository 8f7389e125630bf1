/*
 * Builds the email pieces for a base report: a link in both HTML and plain-text form, and an
 * attachment made from the report's output. buildLink picks one of two URL shapes. The older
 * viewer URL carries an encoded defaultOutput search expression, and the newer one carries the
 * store ID of the output plus, when known, the report's store ID. When a link or an attachment has
 * no name, LabelGenerator derives one from query replies; if that fails, an empty label is used.
 * The gateway, the URL postfix and the delivery options come from fields inherited from the
 * superclass.
 */
package com.norbevia.dls.smtp;

import com.norbevia.caf.CAFLibrary;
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

public class BaseReportMemoObjectBuilder extends AbstractMemoObjectbuilder
{
    public BaseReportMemoObjectBuilder(String emailEncoding, EmailOptionsDeliverable eod, MimeTextEncoder mimeTextEncoder) throws MimeMessageBuilderException
    {
        super(emailEncoding, eod, mimeTextEncoder);
    }

    @Override
    public ProcessedLinks buildLink(ObjectLink link) throws MimeMessageBuilderException
    {
        // Search paths that isPowerPlayReport accepts get the older viewer URL; every other path
        // gets the store-ID based URL.
        if(isPowerPlayReport(link.getSearchPath()))
        {
            return buildLinkForOldViewer(link);
        }
        else
        {
            return buildLinkForNewViewer(link);
        }
    }

    public ProcessedLinks buildLinkForOldViewer(ObjectLink link) throws MimeMessageBuilderException
    {
        String label = link.getLabel();
        SearchPathSingleObject searchPath = link.getSearchPath();
        // The encoded defaultOutput expression becomes the ui.object parameter; a null search path
        // or null value gives an empty expression before encoding (see getBuiltSearchPath).
        String urlID = getBuiltSearchPath(searchPath);

        if (null == label || label.length() <= 0)
        {
            SDSLogger.getLogger(DLSCategory.TRACE).log(SDSLevel.DEBUG, DlsI18NCode.MSG_DS_LABEL_NOT_AVAILABLE_GENERATING_ONE);
            // buildLinkLabel returns an empty string when label generation fails, and the check
            // below then sends the link to the error branch.
            label = buildLinkLabel(searchPath);
        }

        ProcessedLinks processedLink = new ProcessedLinks();
        // A label and a URL object are both required; without either one, the inherited error
        // links are returned instead.
        if (null != label && label.length() > 0 && urlID.length() > 0)
        {
            // Only the label is XSS-encoded in the HTML form, and the URL parts are appended as
            // they are; the plain-text form puts the raw label on one line and the URL in angle
            // brackets on the next.
            processedLink.appendHtmlUrl("<A href=\"" + m_gateway);
            processedLink.appendHtmlUrl("?b_action=norbeviaViewer&ui.action=view&ui.object=");
            processedLink.appendHtmlUrl(urlID);
            processedLink.appendHtmlUrl(m_postfix);
            processedLink.appendHtmlUrl("\">");

            processedLink.appendHtmlUrl(CAFLibrary.tpXSSEncode(label));
            processedLink.appendHtmlUrl("</A>");
            processedLink.appendHtmlUrl("<br>");

            processedLink.appendTextUrl(label);
            processedLink.appendTextUrl("\n" + "<");
            processedLink.appendTextUrl(m_gateway);
            processedLink.appendTextUrl("?b_action=norbeviaViewer&ui.action=view&ui.object=");
            processedLink.appendTextUrl(urlID);
            processedLink.appendTextUrl(m_postfix);
            processedLink.appendTextUrl(">");
            processedLink.appendTextUrl("\n");

        }
        else
        {
            processedLink = super.createErrorLinks(link);
        }

        return processedLink;
    }

    @Override
    public MimePart buildAttachment(MimePart bp, MemoPartObject mpo, QueryRepliesHandler replies) throws MimeMessageBuilderException
    {
        Output output;

        try
        {
            // try to get the output for creating the error or data attachment.
            String filename;
            // If the reply holds something other than an Output, this cast throws
            // ClassCastException, which is caught below and wrapped like the I/O and messaging
            // errors.
            output = (Output) replies.getOutput();
            filename = mpo.getName();


            if (null != output)
            {
                // A missing or empty part name is replaced by a label generated from the output
                // itself.
                if(filename==null || filename.equals(""))
                {
                    SDSLogger.getLogger(DLSCategory.TRACE).log(SDSLevel.DEBUG, DlsI18NCode.MSG_DS_LABEL_NOT_AVAILABLE_GENERATING_ONE);
                    LabelGenerator generator = new LabelGenerator(m_eod);
                    generator.generateOutputLabel(output);
                    filename = generator.getAttachmentLabel();
                }

                // On both the data branch and the error branch, the name passes through
                // addExtraParamToFilename before the part is built.
                filename = DLSFileNameUtil.addExtraParamToFilename(filename);
                bp= processData(bp, output, filename);
            }
            else
            {
                // Without an output, the attachment becomes an error part built from the replies,
                // and it keeps the part's own name even when that name is null or empty.
                filename = DLSFileNameUtil.addExtraParamToFilename(filename);
                bp=createErrorOutput(bp, replies, filename);
            }

            return bp;

        }
        catch (IOException e)
        {
            throw new MimeMessageBuilderException(DlsI18NCode.MSG_DS_OUTPUT_NOT_AVALABLE, e);
        }
        catch (MessagingException e)
        {
            throw new MimeMessageBuilderException(DlsI18NCode.MSG_DS_OUTPUT_NOT_AVALABLE, e);

        }
        catch (ClassCastException e)
        {
            throw new MimeMessageBuilderException(DlsI18NCode.MSG_DS_OUTPUT_NOT_AVALABLE, e);
        }

    }


    /**
     * Queries the base objects for the search path and lets LabelGenerator derive a link label. A
     * MimeMessageBuilderException is logged at INFO, with its stack trace only when runtime
     * logging is at DEBUG, and is then swallowed, leaving the empty default.
     */
    private String buildLinkLabel(SearchPathSingleObject searchPath)
    {
        String label = "";

        try
        {
            QueryReply[] repliesArray = getBaseObjects(searchPath);
            QueryRepliesHandler replies = new QueryRepliesHandler(repliesArray);

            LabelGenerator generator = new LabelGenerator(m_eod);
            generator.generateBaseReportLabel(replies);
            label = generator.getLinkLabel();

        }
        catch (MimeMessageBuilderException e)
        {
            SDSLogger.getLogger(DLSCategory.TRACE).log(SDSLevel.INFO, DlsI18NCode.MSG_DS_GENERATING_LABEL_ERROR_WILL_CONTINUE);
            if (SDSLogger.getLogger(DLSCategory.RUNTIME).isLoggingAt(SDSLevel.DEBUG))
            {
                SDSLogger.getLogger(DLSCategory.RUNTIME).debug(e);
            }
        }

        return label;

    }

    @Override
    protected QueryRequest[] createObjectQueryRequests(String searchPath) {
        // The same nine properties are requested for both the report and its default output.
        PropEnum[] properties = {PropEnum.defaultName, PropEnum.format, PropEnum.searchPath, PropEnum.ancestors, PropEnum.burstKey, PropEnum.locale,PropEnum.defaultOutputFormat,PropEnum.storeID, PropEnum.objectClass};
        QueryRequest reportRequest = new QueryRequest();
        reportRequest.setSearch(searchPath);
        reportRequest.setProperties(properties);

        QueryRequest outputRequest = new QueryRequest();
        // The second request wraps the path in a defaultOutput expression with two empty arguments
        // and a space-separated format list, the same expression getBuiltSearchPath builds for
        // links; the requests are returned report first, output second.
        outputRequest.setSearch("defaultOutput(" + searchPath + ",'','',"+"'"+"CSV HTML HTMLFragment MHT PDF singleXLS spreadsheetML XHTML XLS XLWA XML xlsxData"+"')");
        outputRequest.setProperties(properties);
        return new QueryRequest[] {reportRequest,outputRequest};

    }

    protected String getBuiltSearchPath(SearchPathSingleObject searchPath)
    {
        String searchPathString = "";
        // For a value such as /content/folder[@name='X'], the string becomes
        // defaultOutput(/content/folder[@name='X'],'','','CSV HTML ... xlsxData') and is then
        // URL-encoded.
        if(null != searchPath && null != searchPath.get_value())
            searchPathString = "defaultOutput(" + searchPath.get_value() + ",'','',"+"'"+"CSV HTML HTMLFragment MHT PDF singleXLS spreadsheetML XHTML XLS XLWA XML xlsxData"+"')";
        return  encodeURLText(searchPathString);
    }

    public ProcessedLinks buildLinkForNewViewer(ObjectLink link) throws MimeMessageBuilderException
    {
        String label = link.getLabel();
        if (null == label || label.length() <= 0){
            SDSLogger.getLogger(DLSCategory.TRACE).log(SDSLevel.DEBUG, DlsI18NCode.MSG_DS_LABEL_NOT_AVAILABLE_GENERATING_ONE);
            label = buildLinkLabel(link.getSearchPath());
        }
        // A label of exactly MHT makes this method return null instead of a ProcessedLinks.
        if(label.equals("MHT")){
            return null;
        }
        ProcessedLinks processedLink = new ProcessedLinks();
        // Only the output store ID decides between a real link and error links; the report store
        // ID is an optional extra parameter in both forms.
        String outputStoreId = getOutputStoreID(link.getSearchPath());
        String reportStoreId = getReportStoreID(link.getSearchPath());

        if (!outputStoreId.isEmpty())
        {
            processedLink.appendHtmlUrl("<A href=\"" + m_gateway);
            processedLink.appendHtmlUrl("?objRef=");
            processedLink.appendHtmlUrl(outputStoreId);
            if(!reportStoreId.isEmpty()){
                processedLink.appendHtmlUrl("&reportId=");
                processedLink.appendHtmlUrl(reportStoreId);
            }
            processedLink.appendHtmlUrl("\">");

            processedLink.appendHtmlUrl(CAFLibrary.tpXSSEncode(label));
            processedLink.appendHtmlUrl("</A>");
            processedLink.appendHtmlUrl("<br>");

            processedLink.appendTextUrl(label);
            processedLink.appendTextUrl("\n" + "<");
            processedLink.appendTextUrl(m_gateway);
            processedLink.appendTextUrl("?objRef=");
            processedLink.appendTextUrl(outputStoreId);
            if(!reportStoreId.isEmpty()){
                processedLink.appendTextUrl("&reportId=");
                processedLink.appendTextUrl(reportStoreId);
            }
            processedLink.appendTextUrl(">");
            processedLink.appendTextUrl("\n");
        }
        else
        {
            processedLink = super.createErrorLinks(link);
        }

        return processedLink;
    }

}
