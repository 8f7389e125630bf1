/*
 * Sends a notification about a job's outputs to a task service. notifyHTS resolves the
 * notificationList option to a notification list object and, when that list is enabled, passes all
 * its users to sendNotification. sendNotification reads the subject and memoPart options. For each
 * object-links part of a composite memo, it queries Content Manager for the store ID, ancestors
 * and format of every linked object. callHTS then fills XML templates loaded as classpath
 * resources and posts the result inside a SOAP envelope. The header and options given to the
 * constructor are shared by every step: the handler, the Content Manager client and the outgoing
 * envelope.
 */
package com.norbevia.dls.notification;

import com.norbevia.developer.schemas.bibus._3.AncestorInfo;
import com.norbevia.developer.schemas.bibus._3.AncestorInfoArrayProp;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.DeliveryOption;
import com.norbevia.developer.schemas.bibus._3.DeliveryOptionEnum;
import com.norbevia.developer.schemas.bibus._3.DeliveryOptionMemoPart;
import com.norbevia.developer.schemas.bibus._3.DeliveryOptionSearchPathSingleObject;
import com.norbevia.developer.schemas.bibus._3.DeliveryOptionString;
import com.norbevia.developer.schemas.bibus._3.MemoPart;
import com.norbevia.developer.schemas.bibus._3.MemoPartComposite;
import com.norbevia.developer.schemas.bibus._3.MemoPartObjectLinks;
import com.norbevia.developer.schemas.bibus._3.ObjectLink;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.Output;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryReply;
import com.norbevia.developer.schemas.bibus._3.QueryRequest;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.developer.schemas.bibus._3.SeverityEnum;
import com.norbevia.dls.DLSCategory;
import com.norbevia.dls.NotificationList;
import com.norbevia.dls.api.DeliveryServiceHandler;
import com.norbevia.dls.i18n.DlsI18NCode;
import com.norbevia.dls.util.CMStoreIDWrapper;
import com.norbevia.jsmcommon.http.HTTPRequest;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.util.BiBusUtilities;
import com.norbevia.jsmcommon.util.OptionUtils;
import com.norbevia.jsmcommon.util.XMLUtils;
import com.norbevia.pogo.pdk.BIBusEnvelope;

import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/**
 * Keeps no state beyond the constructor arguments, and no method changes them, so one instance can
 * run notifyHTS again with the same header and options.
 */
public class HTSConnector {
    /**
     * Used for debugging purposes.
     */
    private static final SDSLogger TRACE_LOGGER = SDSLogger
            .getLogger(DLSCategory.TRACE);
    /**
     * Receives the ERROR entries for failed Content Manager queries and failed SOAP calls; stack
     * details go to the trace logger instead.
     */
    private static final SDSLogger RUNTIME_LOGGER = SDSLogger
            .getLogger(DLSCategory.RUNTIME);
    /**
     * The same header is given to the DeliveryServiceHandler, to the Content Manager client
     * through JobBiBusHeaders and to the envelope built in sendSOAPRequest.
     */
    private BiBusHeader header = null;
    /**
     * Searched by name for notificationList, subject and memoPart. A missing notificationList or
     * memoPart option means nothing is sent; a missing subject leaves the subject null.
     */
    private Option[] options = null;

    public HTSConnector(BiBusHeader header, Option[] options) {
        this.header = header;
        this.options = options;
    }

    /**
     * Does nothing unless the notificationList option holds a search path, the object it names
     * exists and the list is enabled.
     */
    public void notifyHTS() throws LocalizableException {
        DeliveryServiceHandler handler = new DeliveryServiceHandler(header,
                true);
        @SuppressWarnings("unchecked")
        DeliveryOption notificationListOption = (DeliveryOption) OptionUtils
                .findFirstOptionWithNameEnum(options,
                        DeliveryOptionEnum.notificationList);
        // Only the single-object search path form is handled; a notificationList option of any
        // other DeliveryOption type sends nothing.
        if (notificationListOption != null
                && notificationListOption instanceof DeliveryOptionSearchPathSingleObject) {
            SearchPathSingleObject spso = ((DeliveryOptionSearchPathSingleObject) notificationListOption)
                    .getValue();
            if (spso != null) {
                BaseClass bcObj = handler.getNotificationObject(spso);
                if(bcObj != null)
                {
                    // Recipients come only from the list's getAllUsers, and only while the list
                    // reports itself enabled.
                    NotificationList nList = new NotificationList(bcObj);
                    if (nList.isEnabled()) {
                        sendNotification(nList.getAllUsers()); //all recipients
                    }
                }
            }
        }
    }

    /**
     * Sends a notification to HTS for all recipients
     * 
     * @param recipients
     *            - list of recipient users
     * @throws HTSNotificationException 
     */
    @SuppressWarnings("unchecked")
    private void sendNotification(List<String> recipients)
            throws HTSNotificationException {
        for (String recipient : recipients) {
            TRACE_LOGGER.debug("DLS sending notification to HTS for user: "
                    + recipient);
        }

        // When no subject option exists, subject stays null and is still passed on to callHTS.
        DeliveryOptionString subjectOption = (DeliveryOptionString) OptionUtils
                .findFirstOptionWithNameEnum(options, DeliveryOptionEnum.subject);
        String subject = subjectOption == null ? null : subjectOption.getValue();

        DeliveryOption option = (DeliveryOption) OptionUtils.findFirstOptionWithNameEnum(options,
                DeliveryOptionEnum.memoPart);
        // Only a composite memo part is inspected; a memoPart option holding a single,
        // non-composite part sends nothing.
        if (option != null && option instanceof DeliveryOptionMemoPart) {
            DeliveryOptionMemoPart memoPartOption = (DeliveryOptionMemoPart) option;
            MemoPart memoPart = memoPartOption.getValue();
            if (memoPart instanceof MemoPartComposite) {
                MemoPartComposite compMemoPart = (MemoPartComposite)memoPart;
                MemoPart[] parts = compMemoPart.getParts();
                // Each object-links part leads to its own callHTS. A memo with two such parts
                // sends two requests, with the same recipients and subject.
                for (MemoPart part : parts) {
                    if (part instanceof MemoPartObjectLinks) {
                        ObjectLink[] links = ((MemoPartObjectLinks)part).getLinks();
                        // getLinksInfoFromCM returns null for empty links, which send nothing, and
                        // when the Content Manager query failed, which ends the notification.
                        LinksInfo linksInfo = getLinksInfoFromCM(links);
                        if (linksInfo != null) {
                            callHTS(recipients, subject, linksInfo);
                        } else if (links != null && links.length > 0) {
                            // Only the first link's search path is named in the error, even when
                            // several links were queried.
                            throw new HTSNotificationException(DlsI18NCode.MSG_DS_CM_REQUEST_FAULT,
                                    new Object[] { links[0].getSearchPath().get_value() });
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the request from notificationTask.xml by replacing three placeholders: _RECIPIENTS_
     * with one filled recipient template per user, _SUBJECT_ with the escaped subject, and _LINKS_
     * with one filled link template per output.
     */
    private void callHTS(List<String> recipients, String subject, LinksInfo linksInfo) throws HTSNotificationException
    {
        ReportViewInfo reportViewInfo = linksInfo.getReportView();
        //send SOAP request to HTS
        TRACE_LOGGER.debug("DLS calling HTS with Subject: " + subject +
                "; Label: " + reportViewInfo.getName() + "; Number of links: " + linksInfo.getLinks().size());
        Scanner scanner = null;
        try {
            InputStream is = HTSConnector.class
                    .getResourceAsStream("notificationTask.xml");
            scanner = new Scanner(is, "UTF-8");
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // resource as one token; an empty resource makes next() throw NoSuchElementException.
            String htsRequest = scanner.useDelimiter("\\A").next();

            // Passed unchanged to the HTTPRequest constructor in sendSOAPRequest.
            final String soapAction = "http://www.ibm.com/xmlns/prod/norbevia/internal/hts/_1";

            htsRequest = htsRequest.replace("_RECIPIENTS_",
                    prepareRecipientsPart(recipients)).replace("_SUBJECT_",
                    XMLUtils.forceEscape(subject)).replace ("_LINKS_",prepareLinksPart(linksInfo));
                        
            sendSOAPRequest(soapAction, htsRequest);
        } finally {
            // Closing the scanner also closes the resource stream it wraps.
            if (scanner != null) {
                scanner.close();
            }
        }
    }

    /**
     * Loads notificationTaskRecipient.xml and appends one copy per recipient, with _RECIPIENT_
     * replaced by the escaped name. An empty recipient list yields an empty string, so the request
     * then names no recipients.
     */
    private String prepareRecipientsPart(List<String> recipients) {
        StringBuffer result = new StringBuffer();
        String template = null;
        Scanner scanner = null;
        try {
            InputStream is = HTSConnector.class
                    .getResourceAsStream("notificationTaskRecipient.xml");
            scanner = new Scanner(is, "UTF-8");
            template = scanner.useDelimiter("\\A").next();
        } finally {
            if (scanner != null) {
                scanner.close();
            }
        }

        for (String recipient : recipients) {
            TRACE_LOGGER.debug( "prepare recipient: " + recipient );
            result.append(template.replace("_RECIPIENT_",
                        XMLUtils.forceEscape(recipient)));
        }

        return result.toString();
    }

    /**
     * Turns each output into one copy of notificationTaskLink.xml. All copies share the report
     * view label and search path and differ only in output store ID and format.
     */
    private String prepareLinksPart(LinksInfo linksInfo) {
        StringBuffer result = new StringBuffer();
        String template = null;
        Scanner scanner = null;
        try {
            InputStream is = HTSConnector.class
                    .getResourceAsStream("notificationTaskLink.xml");
            scanner = new Scanner(is, "UTF-8");
            template = scanner.useDelimiter("\\A").next();
        } finally {
            if (scanner != null) {
                scanner.close();
            }
        }

        List<OutputInfo> links = linksInfo.getLinks();
        for (OutputInfo link : links) {
            // The link string has the form storeID('...') built in getLinksInfoFromCM. The
            // wrapper's getStoreId, not the raw string, fills _OUTPUTSEARCHPATH_.
            CMStoreIDWrapper outputStoreId = new CMStoreIDWrapper(link.getLink());
            ReportViewInfo reportView = linksInfo.getReportView();
            TRACE_LOGGER.debug("prepare link: " + reportView.getName() + " >" + outputStoreId.getSearchPath() + "<");
            // Only the label is escaped; the report view search path, store ID and format are
            // inserted as they are. replaceAll reads _CLASS_ as a regular expression, but it holds
            // no special characters, so it acts like replace.
            result.append(template.replace("_LABEL_",XMLUtils.forceEscape( reportView.getName()) )
                            .replaceAll("_CLASS_","output" )
                            .replace( "_REPORTVIEWSEARCHPATH_", reportView.getSearchPath())
                            .replace( "_OUTPUTSEARCHPATH_", outputStoreId.getStoreId() )
                            .replace( "_FORMAT_", link.getFormat()));
        }
        return result.toString();
    }

    /**
     * Wraps the body in a BIBus envelope headed with the stored header, serializes it, posts it
     * and reads the reply. A body that fails to parse, a reply carrying a SOAP fault, or any other
     * exception all end in an HTSNotificationException, logged at ERROR before it is thrown.
     */
    private void sendSOAPRequest(String soapAction, String body) throws HTSNotificationException {
        TRACE_LOGGER.debug("DLS sending SOAP request: " + body);
        HTTPRequest request = new HTTPRequest(soapAction);
        try {
            BIBusEnvelope envelope = BiBusUtilities.getHeadedEnvelope(this.header);
            // A null or empty body still sends an envelope, with an empty body element.
            if (body != null && body.length() > 0) {
                try {
                    Document document = DocumentHelper.parseText(body);
                    Element rootEl = document.getRootElement();
                    if (rootEl != null) {
                        // detach clears the element's parent so dom4j accepts it as a child of the
                        // envelope body.
                        envelope.getBody().add(rootEl.detach());
                    }
                } catch (DocumentException e) {
                    throw new HTSNotificationException(
                            DlsI18NCode.MSG_DS_HTS_REQUEST_FAULT, new Object[] { e.getMessage() });
                }
            }
            StringWriter aWriter = new StringWriter();
            OutputFormat format = new OutputFormat();
            format.setNewLineAfterDeclaration(false);
            XMLWriter xmlWriter = new XMLWriter(aWriter,format);
            xmlWriter.write(envelope.getAsDocument());
            xmlWriter.flush();
            request.setRequestBody(aWriter.toString());
            String response = request.retrieveContent();
            TRACE_LOGGER.debug("DLS Received HTS response: " + response);
            BIBusEnvelope responseEnvelope = null;
            responseEnvelope = new BIBusEnvelope(new StringReader(response));
            // Any non-null fault string counts as failure, whatever the rest of the reply holds.
            String faultDetail = responseEnvelope.getFaultString();
            if (faultDetail != null) {
                throw new HTSNotificationException(DlsI18NCode.MSG_DS_HTS_REQUEST_FAULT, new Object[] { faultDetail });
            }

        } catch (HTSNotificationException e) {
            RUNTIME_LOGGER.log(SDSLevel.ERROR, e);
            throw e;
        } catch (Exception ex) {
            RUNTIME_LOGGER.log(SDSLevel.ERROR, ex);
            throw new HTSNotificationException(DlsI18NCode.MSG_DS_HTS_REQUEST_FAULT,
                    new Object[] { ex.getMessage() }, ex, SeverityEnum.fatal);
        } 
    }

    /**
     * Builds a structure that stores the report view and the output links
     * found in CM for the given object links.
     * 
     * @param links
     *            the object links of the job outputs.
     * @return the structure containing the relevant links.
     */
    private LinksInfo getLinksInfoFromCM(ObjectLink[] links) {
        if (links == null || links.length == 0) {
            return null;
        }

        // The first link's label serves as the report view name when the ancestors name none.
        String label = links[0].getLabel();
        LinksInfo linksInfo = null;
        PropEnum[] properties = new PropEnum[] { PropEnum.storeID,
                PropEnum.ancestors, PropEnum.format };
        List<QueryRequest> requests = new ArrayList<QueryRequest>();
        for (ObjectLink link : links) {
            QueryRequest baseRequest = new QueryRequest();
            baseRequest.setSearch(link.getSearchPath().get_value());
            baseRequest.setProperties(properties);
            requests.add(baseRequest);
        }
        QueryReply[] replies = queryCM(requests);
        if (replies != null && replies.length > 0) {
            //first set the reportViewInfo
            ReportViewInfo reportViewInfo = extractReportViewFromAncestorInfo( replies[0], label );
            //now create the new LinksInfo object using the reportViewInfo
            linksInfo = new LinksInfo(reportViewInfo);

            OutputInfo output = null;
            for (QueryReply reply : replies) {
                BaseClass[] objects = reply.getQueryResult();
                // A reply that is anything other than exactly one Output object is skipped without
                // notice.
                if (objects != null && objects.length == 1
                        && objects[0] instanceof Output) {
                    Output obj = (Output) objects[0];
                    // For a store ID value abc, the link becomes storeID('abc').
                    output = new OutputInfo("storeID('" + obj.getStoreID().getValue().get_value() + "')", obj.getFormat()
                            .getValue());
                    // MHT and layoutDataXML outputs are dropped. If every output is dropped,
                    // linksInfo is still returned, and callHTS sends a request with an empty
                    // _LINKS_ part.
                    if(!output.format.equals("MHT") && !output.format.equals("layoutDataXML"))
                    {
                        linksInfo.addLink(output);
                    }
                }
            }
        }
        return linksInfo;
    }

    /**
     * Turns the list into an array and runs one batched query through a client built from the
     * stored header. The port is closed on every exit path.
     */
    private QueryReply[] queryCM(List<QueryRequest> requestList) {
        QueryRequest[] requests = requestList.toArray(new QueryRequest[0]);
        QueryReply[] replies = null;
        
        ContentManagerServiceClientPort cmPort = Client.instance()
                .getContentManagerServiceClient(new JobBiBusHeaders(header));
        try {
            replies = cmPort.queryMultiple(requests);
        } catch (SDKClientException e) {
            RUNTIME_LOGGER.log(SDSLevel.ERROR,
                    DlsI18NCode.MSG_DS_CM_REQUEST_FAULT, new Object[] { e.getFaultString() });
            TRACE_LOGGER.debug(e, true);
            // replies is still null here because queryMultiple threw before the assignment, so the
            // caller sees the failure as a null result.
            return replies;
        } catch (EMFSecurityException e) {
            RUNTIME_LOGGER.log(SDSLevel.ERROR,
                    DlsI18NCode.MSG_DS_CM_REQUEST_FAULT, new Object[] { e.getMessage() });
            TRACE_LOGGER.debug(e, true);
            return replies;
        } finally {
            if (cmPort != null) {
                cmPort.close();
            }
        }
        return replies;
    }
    
    /**
     * Extracts the reportViewInfo from the ancestorInfo property of the queryReply parameter found in CM.
     * If it could not be extracted, the returned reportViewInfo path will be empty and its name will be set to the defaultName parameter.
     * @param result the QueryReply with property ancestorInfo
     * @param defaultName the default name to use as name for reportviewinfo when it fails to determine the one from the queryresult.
     * @return the extracted ReportViewInfo object
     */
    private ReportViewInfo extractReportViewFromAncestorInfo(QueryReply result, String defaultName)
    {
        ReportViewInfo reportViewInfo = null;
        if (result != null) {
            BaseClass[] objects = result.getQueryResult();
            if (objects != null && objects.length == 1) {
                BaseClass objectBaseClass = objects[0];
                AncestorInfoArrayProp ancestorInfoArrayProp = objectBaseClass
                        .getAncestors();
                AncestorInfo[] ancestorInfoArray = ancestorInfoArrayProp
                        .getValue();
                for (AncestorInfo ancestorInfo : ancestorInfoArray) {
                    if (ancestorInfo.getObjectClass().getValue().equals("reportView") || ancestorInfo.getObjectClass().getValue().equals("report")) {
                        String name = ancestorInfo.getTitle();
                        String storeIDSearchPath = "storeID('" + ancestorInfo.getStoreID() + "')";
                        reportViewInfo = new ReportViewInfo(name, storeIDSearchPath);
                        break;
                    }
                }
            }
        }
        // The fallback search path is empty, so the links carry no report view.
        if( reportViewInfo == null) {
            TRACE_LOGGER.debug( "Failed to retrieve the reportView name from CM. Use the output format label instead.");
            reportViewInfo  = new ReportViewInfo(defaultName, "");
        }
        return reportViewInfo;
    }
    
    /**
     * Pairs one report view with the outputs that passed the format filter; getLinks returns the
     * live list, not a copy.
     */
    private static class LinksInfo{
        private ReportViewInfo reportViewInfo = null;
        private ArrayList<OutputInfo> links = new ArrayList<OutputInfo>();
        public LinksInfo(ReportViewInfo reportViewInfo)
        {
            super();
            this.reportViewInfo = reportViewInfo;
        }
        public ReportViewInfo getReportView()            {
            return reportViewInfo;
        }
        public List<OutputInfo> getLinks() {
            return links;
        }
        public void addLink(OutputInfo link) {
            links.add(link);
        }
    }
    
    /**
     * link holds a storeID('...') search path, and format holds the format string read from
     * Content Manager.
     */
    private static class OutputInfo{
        private String link = null;
        private String format = null;
        public OutputInfo(String link, String format) {
            super();
            this.link = link;
            this.format = format;
        }
        public String getLink() {
            return link;
        }
        public String getFormat() {
            return format;
        }      
    }
    
    /**
     * searchPath is either storeID('...') for the ancestor found, or an empty string when
     * extraction fell back to the default name.
     */
    private static class ReportViewInfo{
        private String name = null;
        private String searchPath = null;
        public ReportViewInfo(String name, String searchPath) {
            super();
            this.name = name;
            this.searchPath = searchPath;
        }
        public String getName() {
            return name;
        }
        public String getSearchPath() {
            return searchPath;
        }
    }
}
