/*
 * Builds two display labels for delivered content, a link label and an attachment label, by
 * appending name, burst key, format and locale pieces to two buffers. Each generate method reads a
 * different source: a base report with the header's user preferences, an agent definition, a URL
 * or document, an output's ancestor chain, or a document content with its producer. Name, burst
 * and format pieces carry a trailing space and locale none, so with name "Sales", format "PDF" and
 * locale "en-us" the link label reads "Sales PDF en-us" and the attachment label "Sales
 * en-us.PDF". Resolving an output's name may query the content manager through the deliverable's
 * header.
 */
package com.norbevia.dls.smtp;

import com.norbevia.developer.schemas.bibus._3.AgentState;
import com.norbevia.developer.schemas.bibus._3.AncestorInfo;
import com.norbevia.developer.schemas.bibus._3.AncestorInfoArrayProp;
import com.norbevia.developer.schemas.bibus._3.BaseAgentDefinition;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BaseClassArrayProp;
import com.norbevia.developer.schemas.bibus._3.BasePowerPlay8Report;
import com.norbevia.developer.schemas.bibus._3.BaseReport;
import com.norbevia.developer.schemas.bibus._3.ClassEnum;
import com.norbevia.developer.schemas.bibus._3.Document;
import com.norbevia.developer.schemas.bibus._3.DocumentContent;
import com.norbevia.developer.schemas.bibus._3.LanguageProp;
import com.norbevia.developer.schemas.bibus._3.NmtokenArrayProp;
import com.norbevia.developer.schemas.bibus._3.NmtokenProp;
import com.norbevia.developer.schemas.bibus._3.Output;
import com.norbevia.developer.schemas.bibus._3.PowerPlay8OutputFormatEnumArrayProp;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryOptions;
import com.norbevia.developer.schemas.bibus._3.ReportView;
import com.norbevia.developer.schemas.bibus._3.Sort;
import com.norbevia.developer.schemas.bibus._3.StringProp;
import com.norbevia.developer.schemas.bibus._3.TokenProp;
import com.norbevia.developer.schemas.bibus._3.URL;
import com.norbevia.developer.schemas.bibus._3.UserPreferenceVar;
import com.norbevia.dls.DLSCategory;
import com.norbevia.dls.i18n.DlsI18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.util.ObjectModelClassEnum;

/**
 * This class is responsible for generating a report name based on the request's header and the base
 * and output objects found as a result of calling query().
 * 
 * 
 */
public class LabelGenerator {

    /**
     * Supplies the request header, both for the user preference variables and for the headers of
     * content manager queries.
     */
    private EmailOptionsDeliverable m_eod;

    /**
     * Both buffers are only appended to or trimmed in place, never cleared, so each generate call
     * adds to what earlier calls wrote and the getters return the accumulated text.
     */
    private StringBuffer m_linkLabel = new StringBuffer();

    private StringBuffer m_attachmentLabel = new StringBuffer();

    /**
     * Create a LabelGenerator.
     * 
     * @param eod
     */
    public LabelGenerator(EmailOptionsDeliverable eod) {
        m_eod = eod;
    }

    /**
     * Returns the link label to be used with the URL.
     */
    public String getLinkLabel() {
        return m_linkLabel.toString();
    }

    /**
     * Returns the attachment label to be used with the output attachment
     */
    public String getAttachmentLabel() {
        return m_attachmentLabel.toString();
    }

    /**
     * Based on an output handler and a base class, this method generates the name for the burst
     * report.
     * 
     * @param handler
     */
    public void generateBaseReportLabel(QueryRepliesHandler handler) {
        // The output may be null, in which case labels use only the preference or default format
        // and the user preference locale.
        BaseClass baseObject = handler.getBase();
        Output output = (Output) handler.getOutput();
        
        if (null != baseObject) {
            String reportName = getBaseReportName(baseObject.getDefaultName());
            // Preferences with a null name are skipped; when a name repeats, the last value read
            // wins.
            UserPreferenceVar[] preferences = m_eod.getHeader().getUserPreferenceVars();
            String locale = "";
            String format = "";
            for (int i = 0; i < preferences.length; i++) {
                String prefName = preferences[i].getName();
                if (null != prefName) {
                    if (prefName.equals("contentLocale")) { 
                        locale = preferences[i].getValue();
                    } else if (prefName.equals("format")) { 
                        // The format gets a trailing space so it can sit between the name and the
                        // locale in the link label.
                        format = preferences[i].getValue() + " ";
                    }
                }
            }
            // The report's default format applies only when the user preferences name none.
            if (format.length() == 0 && null != getDefaultOutputFormat(baseObject)) {
                format = getDefaultOutputFormat(baseObject) + " ";
            }
            // With an output present, its format and locale replace the preference values even
            // when they are empty, because getFormat and getLocale return "" for a missing value;
            // the inequality checks only skip assigning an identical value.
            if(null != output){  
                String outputFormat = getFormat(output.getFormat());
                if(!outputFormat.equals(format)){
                    format = outputFormat;
                }
                String outputLocale = getLocale(output.getLocale());
                if(!outputLocale.equals(locale)){
                    locale = outputLocale;
                }
            }
            // Link label is name, format, locale in that order, e.g. "Sales " + "PDF " + "en-us"
            // gives "Sales PDF en-us".
            m_linkLabel.append(reportName);
            m_linkLabel.append(format);
            m_linkLabel.append(locale);
            m_attachmentLabel.append(reportName);
            m_attachmentLabel.append(locale);
            // The format becomes an extension on the attachment label; the whole buffer is trimmed
            // first, so "Sales " with no locale becomes "Sales.PDF" rather than "Sales .PDF".
            if (format.length() > 0) {
                m_attachmentLabel.replace(0, m_attachmentLabel.length(), m_attachmentLabel.toString().trim());
                m_attachmentLabel.append(".");
                m_attachmentLabel.append(format.trim());
            }
        }
    }

    /**
     * Labels come from the agent's default name and the output's format and locale; a null agent
     * leaves the name empty, a null output leaves format and locale empty, and user preferences
     * are not read here.
     */
    public void generateAgentLabel(BaseAgentDefinition agent, Output output) {
        String actualName = "";
        String format = "";
        String locale = "";

        if (null != agent) {
            actualName = getBaseReportName(agent.getDefaultName());
        }
        if (null != output) {
            format = getFormat(output.getFormat());
            locale = getLocale(output.getLocale());
        }

        m_linkLabel.append(actualName);
        m_linkLabel.append(format);
        m_linkLabel.append(locale);
        m_attachmentLabel.append(actualName);
        m_attachmentLabel.append(locale);
        if (format.length() > 0) {
            m_attachmentLabel.replace(0, m_attachmentLabel.length(), m_attachmentLabel.toString().trim());
            m_attachmentLabel.append(".");
            m_attachmentLabel.append(format.trim());
        }
    }

    /**
     * Only URL and Document objects add to the labels, each with just its default name plus a
     * trailing space and no trimming; any other class, or null, leaves both labels unchanged.
     */
    public void generateURLLabel(BaseClass base) {
        if (null != base && base instanceof URL) {
            URL url = (URL) base;
            TokenProp nameProp = url.getDefaultName();
            String name = getBaseReportName(nameProp);
            m_linkLabel.append(name);
            m_attachmentLabel.append(name);
        }
        else if (null != base && base instanceof Document) {
            Document doc = (Document) base;
            TokenProp nameProp = doc.getDefaultName();
            String name = getBaseReportName(nameProp);
            m_linkLabel.append(name);
            m_attachmentLabel.append(name);
        }
    }
    
    /**
     * The argument must be an Output, since it is cast for burst key, format and locale; the name
     * comes from its ancestor chain, which may query the content manager.
     */
    public void generateOutputLabel(BaseClass output) {
        if (null != output) {
            String actualName = getOutputName(output.getAncestors());
            String burst = getBurstKey(((Output) output).getBurstKey());
            String format = getFormat(((Output) output).getFormat());
            String locale = getLocale(((Output) output).getLocale());

            m_linkLabel.append(actualName);
            // Burst key sits between name and format, e.g. name "Sales ", burst "West ", format
            // "PDF " and locale "en-us" give link "Sales West PDF en-us" and attachment "Sales
            // West en-us.PDF".
            m_linkLabel.append(burst);
            m_linkLabel.append(format);
            m_linkLabel.append(locale);
            m_attachmentLabel.append(actualName);
            m_attachmentLabel.append(burst);
            m_attachmentLabel.append(locale);
            
            if (format.length() > 0) {
                m_attachmentLabel.replace(0, m_attachmentLabel.length(), m_attachmentLabel.toString().trim());
                m_attachmentLabel.append(".");
                m_attachmentLabel.append(format.trim());
            }
        }
    }
    
    /**
     * Nothing is appended unless both objects are present; the name comes from the producer, while
     * burst key, format and locale come from the content, which must be a DocumentContent.
     */
    public void generateDocumentContentLabel(BaseClass documentContent, BaseClass periodicalProducer) {
        if (null != documentContent && null != periodicalProducer) {
            String actualName = getBaseReportName(periodicalProducer.getDefaultName());
            String burst = getBurstKey(((DocumentContent) documentContent).getBurstKey());
            String format = getFormat(((DocumentContent) documentContent).getFormat());
            String locale = getLocale(((DocumentContent) documentContent).getLocale());

            m_linkLabel.append(actualName);
            m_linkLabel.append(burst);
            m_linkLabel.append(format);
            m_linkLabel.append(locale);
            m_attachmentLabel.append(actualName);
            m_attachmentLabel.append(burst);
            m_attachmentLabel.append(locale);
            
            if (format.length() > 0) {
                m_attachmentLabel.replace(0, m_attachmentLabel.length(), m_attachmentLabel.toString().trim());
                m_attachmentLabel.append(".");
                m_attachmentLabel.append(format.trim());
            }
        }
    }

    /**
     * Returns the first listed default output format of a BaseReport or BasePowerPlay8Report, or
     * null for other classes or a missing or empty list; for the PowerPlay case the enum entry's
     * string value is used.
     */
    private String getDefaultOutputFormat(BaseClass baseObject) {
        String format = null;
        if (baseObject instanceof BaseReport) {
            BaseReport baseReport = (BaseReport) baseObject;
            NmtokenArrayProp defaultOutputFormat = baseReport.getDefaultOutputFormat();
            if (defaultOutputFormat != null && defaultOutputFormat.getValue() != null
                    && defaultOutputFormat.getValue().length > 0) {
                format = defaultOutputFormat.getValue()[0]; 
            }
        }
        else if (baseObject instanceof BasePowerPlay8Report) {
            BasePowerPlay8Report basePPReport = (BasePowerPlay8Report) baseObject;
            PowerPlay8OutputFormatEnumArrayProp defaultOutputFormat = basePPReport.getDefaultOutputFormat();
            if (defaultOutputFormat != null && defaultOutputFormat.getValue() != null
                    && defaultOutputFormat.getValue().length > 0) {
                format = defaultOutputFormat.getValue()[0].getValue();
            }
        }

        return format;

    }
    
    /**
     * Turns a default name into "name " with a trailing space, or "" when the property is null.
     */
    private String getBaseReportName(TokenProp defaultName) {
        String reportName = "";
        if (null != defaultName) {
            reportName = defaultName.getValue() + " ";
        }
        return reportName;
    }
    
    /**
     * The trailing space is added even when InfoProcessor finds no name, giving " " in that case.
     */
    private String getOutputName(AncestorInfoArrayProp infoProp) {
        String name = "";
        if (null != infoProp) {
            AncestorInfo[] info = infoProp.getValue();
            InfoProcessor infoProcessor = new InfoProcessor(info);
            name = infoProcessor.getName() + " ";
        }
        return name;
    }

    /**
     * Locale carries no trailing space, as it ends the link label and precedes the extension in
     * the attachment label.
     */
    private String getLocale(LanguageProp localeProp) {
        String locale = "";
        if (null != localeProp && null != localeProp.getValue() 
                && localeProp.getValue().length() > 0) {
            locale = localeProp.getValue();
        }
            
        return locale;
    }

    /**
     * Returns the format with a trailing space, or "" when the property or its value is null or
     * empty.
     */
    private String getFormat(NmtokenProp formatToken) {
        String format = "";
        if (null != formatToken && null != formatToken.getValue() 
                && formatToken.getValue().length() > 0) {
            format = formatToken.getValue() + " ";
        }
        return format;
    }

    /**
     * Returns the burst key with a trailing space, or "" when the property or its value is null or
     * empty.
     */
    private String getBurstKey(StringProp burstKey) {
        String value = "";
        
        if (null != burstKey && null != burstKey.getValue() 
                && burstKey.getValue().length() > 0) {
            value = burstKey.getValue() + " ";
        }
        return value;
    }

    /**
     * Derives a report name from an output's ancestor chain, reading only the entries third and
     * second from the end; the last entry is not read. The chain needs at least three entries, or
     * the constructor throws ArrayIndexOutOfBoundsException.
     */
    private class InfoProcessor {
    
        private AncestorInfo[] m_info;

        private AncestorInfo m_thirdAncestor;
        private AncestorInfo m_secondAncestor;
        private ClassEnum m_thirdAncestorType;
        private ClassEnum m_secondAncestorType;

        public InfoProcessor(AncestorInfo[] info) {
            m_info = info;
            // With five ancestors this reads index 2 as the third ancestor and index 3 as the
            // second.
            m_thirdAncestor = m_info[m_info.length - 3];
            m_secondAncestor = m_info[m_info.length - 2];
            m_thirdAncestorType = m_thirdAncestor.getObjectClass();
            m_secondAncestorType = m_secondAncestor.getObjectClass();
        }

        private boolean isSession() {
            return ObjectModelClassEnum.SESSION.equals(m_thirdAncestorType); 
        }
        
        private boolean isAgentState() {
            return ObjectModelClassEnum.AGENT_STATE.equals(m_secondAncestorType);
        }

        private boolean isBaseReport() {
            return ObjectModelClassEnum.REPORT.equals(m_secondAncestorType)
                    || ObjectModelClassEnum.REPORT_VIEW.equals(m_secondAncestorType)
                    || ObjectModelClassEnum.QUERY.equals(m_secondAncestorType)
                    || ObjectModelClassEnum.ANALYSIS.equals(m_secondAncestorType);
        }

        private String getSecondAncestorSearchPath() {
            return m_secondAncestor.getSearchPath();
        }
        
        /**
         * Checks in order: a Session third-from-last ancestor, an AgentState second-from-last,
         * then a report, report view, query or analysis second-from-last, whose title is used
         * directly without a query; any other chain gives "".
         */
        public String getName() {
            String name = "";
            
            //get the name
            //in the two interesting cases, i.e. Session and AgentState
            //the first step is to get the name of the base report
            if (isSession()) {
                name = getSessionBasedName();
            } else if (isAgentState()) {
                name = getAgentStateBasedName();
            } else if (isBaseReport()) {
                name = m_secondAncestor.getTitle();
            }
            return name;
        }

        /**
         * Queries the second ancestor's path for its base; only if that is a ReportView is the
         * name resolved through the object its base points to, which costs a second content
         * manager query.
         */
        private String getSessionBasedName() {
            String name = "";
            String viewPath = getSecondAncestorSearchPath();
            BaseClass baseClass = getBaseClass(viewPath, new PropEnum[]{PropEnum.base});
            if (baseClass instanceof ReportView) {
                ReportView view = (ReportView)baseClass;
                BaseClassArrayProp baseProp = view.getBase();
                name = getBaseClassName(baseProp);
            }
            return name;
        }
        
        /**
         * Same two-step lookup as the session case, but through the agent state's definition
         * property instead of a report view's base.
         */
        private String getAgentStateBasedName() {
            String name = "";
            String agentStatePath = getSecondAncestorSearchPath();
            BaseClass baseClass = getBaseClass(agentStatePath, new PropEnum[]{PropEnum.definition});
            if (baseClass instanceof AgentState) {
                AgentState state = (AgentState)baseClass;
                BaseClassArrayProp baseProp = state.getDefinition();
                name = getBaseClassName(baseProp);
            }            
            return name;
        }

        /**
         * Requires exactly one referenced object that has a search path; that object is queried
         * again for its default name, returned without a trailing space. Any missing piece leaves
         * "".
         */
        private String getBaseClassName(BaseClassArrayProp baseProp) {
            String name = "";
            if (null != baseProp && null != baseProp.getValue()
                    && baseProp.getValue().length == 1) {
                BaseClass baseClass = baseProp.getValue()[0];
                StringProp stringProp = baseClass.getSearchPath();
                if (null != stringProp && null != stringProp.getValue()) {
                    String basePath = stringProp.getValue();
                    BaseClass base = getBaseClass(basePath, new PropEnum[] {
                        PropEnum.defaultName});
                    if(null != base && null != base.getDefaultName() && null != base.getDefaultName().getValue()) {
                        TokenProp tokenName = base.getDefaultName();
                        name = tokenName.getValue();
                    }
                }
            }
            return name;
        }
        
        /**
         * Opens a content manager port with the deliverable's headers on each call and closes it
         * in finally. Only a result of exactly one object is returned; no match, several matches,
         * or an SDK or security exception give null, the exceptions being logged at debug level so
         * label generation carries on.
         */
        private BaseClass getBaseClass(String searchPath, PropEnum[] props) {
            BaseClass base = null;
            ContentManagerServiceClientPort cmPort = Client.instance()
            .getContentManagerServiceClient(new JobBiBusHeaders(m_eod.getHeader())); 
            try {
                BaseClass baseClasses[] = cmPort.query(searchPath, props, new Sort[0], new QueryOptions());
                if (baseClasses != null && baseClasses.length == 1) {
                    base = baseClasses[0];
                }
            } catch (SDKClientException e) {
                SDSLogger.getLogger(DLSCategory.TRACE).log(SDSLevel.DEBUG,
                        DlsI18NCode.MSG_DS_GENERATING_LABEL_ERROR_WILL_CONTINUE);
            } catch (EMFSecurityException e) {
                SDSLogger.getLogger(DLSCategory.TRACE).log(SDSLevel.DEBUG,
                        DlsI18NCode.MSG_DS_GENERATING_LABEL_ERROR_WILL_CONTINUE);
            } finally {
                if (cmPort != null) {
                    cmPort.close();
                }
            }
            return base;
        }
    }
}
