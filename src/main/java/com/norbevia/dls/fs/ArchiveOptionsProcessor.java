/*
 * Turns the delivery and archive options of a scheduled request into one OutputPropertiesBean.
 * process starts a fresh bean and applies delivery options first: the channel, and the single
 * report attachment read from the current Axis request message. It then applies archive options:
 * location, conflict resolution, descriptor, file name stub and extension. The archive location
 * needs a root URL and an alias, each taken from a value set through setRoot or setAlias, else
 * from configuration or a Content Manager query; aliases are cached per search path in a static
 * map that is emptied whenever the DLS configuration changes. Any unexpected option shape or
 * missing setting raises ArchiveOptionsException.
 */
package com.norbevia.dls.fs;

import com.norbevia.developer.schemas.bibus._3.AnyURIProp;
import com.norbevia.developer.schemas.bibus._3.ArchiveConflictResolutionEnum;
import com.norbevia.developer.schemas.bibus._3.ArchiveDescriptor;
import com.norbevia.developer.schemas.bibus._3.ArchiveLocation;
import com.norbevia.developer.schemas.bibus._3.ArchiveOption;
import com.norbevia.developer.schemas.bibus._3.ArchiveOptionConflictResolution;
import com.norbevia.developer.schemas.bibus._3.ArchiveOptionDescriptor;
import com.norbevia.developer.schemas.bibus._3.ArchiveOptionEnum;
import com.norbevia.developer.schemas.bibus._3.ArchiveOptionSearchPathSingleObject;
import com.norbevia.developer.schemas.bibus._3.ArchiveOptionString;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.DeliveryOption;
import com.norbevia.developer.schemas.bibus._3.DeliveryOptionChannel;
import com.norbevia.developer.schemas.bibus._3.DeliveryOptionEnum;
import com.norbevia.developer.schemas.bibus._3.DeliveryOptionMemoPart;
import com.norbevia.developer.schemas.bibus._3.Guid;
import com.norbevia.developer.schemas.bibus._3.MemoPart;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.ParmValueItem;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryRequest;
import com.norbevia.developer.schemas.bibus._3.RunOptionEnum;
import com.norbevia.developer.schemas.bibus._3.RunOptionLanguageArray;
import com.norbevia.developer.schemas.bibus._3.RunOptionStringArray;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.developer.schemas.bibus._3.SimpleParmValueItem;
import com.norbevia.dls.DLSCategory;
import com.norbevia.dls.i18n.DlsI18NCode;
import com.norbevia.dls.service.DLSConfiguration;
import com.norbevia.dls.service.DLSConfigurationListener;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.property.PropertiesException;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Attachment;
import com.norbevia.jsmcommon.soap.client.AttachmentException;
import com.norbevia.jsmcommon.soap.client.AttachmentFactory;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.util.OptionUtils;
import com.norbevia.jsmcommon.util.XMLUtils;
import com.norbevia.pogo.pdk.Configuration;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.axis.Message;
import org.apache.axis.MessageContext;

public class ArchiveOptionsProcessor {

    /**
     * Fixed markup for the parameter XML, which setParameters and renderSimpleParmAsXML build by
     * hand; only names and item text are escaped.
     */
    private final static String TAG_START_PARAMETER_VALUES = "<parameterValues>";
    private final static String TAG_END_PARAMETER_VALUES = "</parameterValues>";
    private final static String TAG_EMPTY_PARAMETER_VALUES = "<parameterValues/>";
    private final static String TAG_START_ITEM = "<item>";
    private final static String TAG_END_ITEM = "</item>";
    private final static String TAG_START_VALUE = "<value>";
    private final static String TAG_END_VALUE = "</value>";
    private final static String TAG_START_USE = "<use>";
    private final static String TAG_END_USE = "</use>";
    private final static String TAG_START_DISPLAY = "<display>";
    private final static String TAG_END_DISPLAY = "</display>";
    private final static String TAG_START_INCLUSIVE = "<inclusive>";
    private final static String TAG_END_INCLUSIVE = "</inclusive>";
    private final static String TAG_START_NAME = "<name>";
    private final static String TAG_END_NAME = "</name>";


    /**
     * Registered by the static initializer below; whatever the new configuration holds, it only
     * empties the shared alias cache, so later getAlias calls without an alias already set query
     * Content Manager again.
     */
    private static class ArchiveConfigurationListener implements
            DLSConfigurationListener {
        public void configure(Configuration config) {
            s_aliases.clear();
        }

    }

    //The aliases are cached
    private final static Map s_aliases = Collections.synchronizedMap(new HashMap());

    // these variables are set through the API
    private URL m_root;
    /**
     * Replaced with a new bean on every process call, so results of an earlier call are not merged
     * in; null on an instance made with the no-argument constructor until process runs.
     */
    private OutputPropertiesBean m_props;
    /**
     * Set by setAlias or by the first successful Content Manager lookup; once non-null, getAlias
     * returns it for any later search path on this instance.
     */
    private String m_alias;

    /**
     * Leaves all state empty so setRoot and setAlias can be called before process; the public
     * constructor runs process at once and so cannot take those overrides.
     */
    ArchiveOptionsProcessor() {
    }

    /**
     * Reads the delivery and archive options into the output properties.
     * 
     * @param options Option list received from the schedule service.
     * @throws ArchiveOptionsException
     */
    void process(Option[] options, BiBusHeader header )
        throws ArchiveOptionsException {
        m_props = new OutputPropertiesBean();
        // Delivery Options
        List deliveryOptionList = java.util.Arrays.asList(OptionUtils.findOptionsByType(options,
                DeliveryOption.class));
        // The asList and toArray round trip only retypes the matched options into a
        // DeliveryOption[]; the archive options below get the same treatment.
        DeliveryOption[] deliveryOption = (DeliveryOption[]) deliveryOptionList
                .toArray(new DeliveryOption[deliveryOptionList.size()]);
        // The two option groups write disjoint bean setters, so this order matters only for which
        // error surfaces when both groups hold a bad option.
        handleDeliveryOptions(deliveryOption);

        // Archive Options
        List archiveOptionList = java.util.Arrays.asList(OptionUtils.findOptionsByType(options,
                ArchiveOption.class));
        ArchiveOption[] archiveOption = (ArchiveOption[]) archiveOptionList
                .toArray(new ArchiveOption[archiveOptionList.size()]);
        handleArchiveOptions(archiveOption, header);
    }

    /**
     * Allows the root value to be overridden.
     * @param root the new root value.
     */
    void setRoot(URL root)
    {
        // Takes precedence over the archiveLocationFileSchemeRoot property, but only if set before
        // process reaches an archive location option.
        m_root = root;
    }

    /**
     * Allows the alias value to be overridden.
     * @param alias the new alias value
     */
    void setAlias(String alias)
    {
    	// Takes precedence over both the alias cache and Content Manager, and is used for every
    	// archive location search path.
    	m_alias  = alias;
    }

    /**
     * 
     * @param options Option list received from the schedule service.
     * @throws ArchiveOptionsException If the options are incorrect or 
     * the configuration is missing.
     */
    public ArchiveOptionsProcessor(Option[] options, BiBusHeader header)
        throws ArchiveOptionsException {

        // All options are read here, so a bad option makes construction fail with
        // ArchiveOptionsException.
        process(options, header);
    }

    /**
     * 
     * @return The archive output properties based on the schedule options.
     */
    public OutputPropertiesBean getProperties() {

        return m_props;
    }

    /**
     * Options are applied in array order, so when a name repeats, the last one wins for the fields
     * it sets; names not tested below are ignored.
     */
    private void handleArchiveOptions(ArchiveOption[] options, BiBusHeader header)
        throws ArchiveOptionsException {

        // Loop through options and set the property fields
        for (int i = 0; i < options.length; i++) {
            ArchiveOption option = options[i];
            ArchiveOptionEnum archiveOptionEnum = option.getName();

            if (archiveOptionEnum.equals(ArchiveOptionEnum.archiveLocation)) {
                setArchiveLocation(option, header);

            } else if (archiveOptionEnum.equals(ArchiveOptionEnum.conflictResolution)) {
                setConflictResolution(option);

            } else if (archiveOptionEnum.equals(ArchiveOptionEnum.descriptor)) {
                setDescriptor(option);

            } else if (archiveOptionEnum.equals(ArchiveOptionEnum.filenameExtension)) {
                setFilenameExtension(option);

            } else if (archiveOptionEnum.equals(ArchiveOptionEnum.filenameStub)) {
                setFilenameStub(option);
            }
        }
    }

    /**
     * Only channel and memoPart delivery options are used; any other name is skipped, and a later
     * duplicate overwrites the earlier value.
     */
    private void handleDeliveryOptions(DeliveryOption[] options)
        throws ArchiveOptionsException {

        // Loop through the options and set the property fields
        for (int i = 0; i < options.length; i++) {
            DeliveryOption option = options[i];
            DeliveryOptionEnum deliveryOptionEnum = option.getName();
            if (deliveryOptionEnum.equals(DeliveryOptionEnum.channel)) {
                setChannel(option);
            } else if (deliveryOptionEnum.equals(DeliveryOptionEnum.memoPart)) {
                setAttachment(option);
            }
        }
    }

    /**
     * Builds the parameter XML stored on the bean. Each SimpleParmValueItem of each parameter
     * becomes its own item holding the parameter name and that value, and items of other types are
     * dropped. For a parameter p with one item that has inclusive true, display One and use 1, the
     * result is
     * <parameterValues><item><name>p</name><value><item><inclusive>true</inclusive><display>One</display><use>1</use></item></value></item></parameterValues>.
     */
    private void setParameters(ParameterValue[] parameters) {

        StringBuffer buf = new StringBuffer();
        // An empty array gives the self-closing tag, while a non-empty array whose items are all
        // non-simple still gives an open and close pair with nothing between them.
        if (parameters.length == 0) {
            buf.append(TAG_EMPTY_PARAMETER_VALUES);
        } else {
            buf.append(TAG_START_PARAMETER_VALUES);
            for (int i = 0; i < parameters.length; i++) {
                ParameterValue p = parameters[ i ];
                String name = p.getName();
                ParmValueItem []items = p.getValue();
                for(int j = 0; j < items.length; j++)
                {
                	if( items[j] instanceof SimpleParmValueItem )
                	{
                		SimpleParmValueItem item= (SimpleParmValueItem) items[j];
                		buf.append(TAG_START_ITEM);
                		String xml = renderSimpleParmAsXML(name, item);
                		buf.append(xml);
                		buf.append(TAG_END_ITEM);
                	}
                }
            }
            buf.append(TAG_END_PARAMETER_VALUES);
        }
        
        m_props.setParameters(buf.toString());
    }

    /**
     * Stores the one attachment of the incoming request as the report output; the option's own
     * value is not read.
     */
    private void setAttachment(DeliveryOption option) throws ArchiveOptionsException {

        // throwIncorrectOption always throws, so the code after this check runs only for a
        // DeliveryOptionMemoPart; the same pattern guards the other setters.
        if (!(option instanceof DeliveryOptionMemoPart)) {
            throwIncorrectOption(option.getName().getValue(), option.getClass().getName(),
                    MemoPart.class.getName());
        }
        // Reads from the Axis message context of the current request, so this works only while a
        // SOAP request is being handled.
        Message currentMessage = MessageContext.getCurrentContext().getRequestMessage();
        try {
            Attachment[] attachments = AttachmentFactory.getAttachments(currentMessage);
            // Exactly one attachment is accepted; zero, or two or more, fail with the same
            // invalid-options code.
            if (attachments.length == 0 || attachments.length > 1) {
                SDSLogger
                        .getLogger(DLSCategory.RUNTIME)
                        .debug(
                                "Either the report output attachment is missing or more than one exists. Only one is expected");
                throw new ArchiveOptionsException(DlsI18NCode.MSG_DS_INVALID_OPTIONS);
            }
            m_props.setAttachment(attachments[0]);
        } catch (AttachmentException ex) {
            SDSLogger.getLogger(DLSCategory.RUNTIME).debug(
                    "Error reading that attachments from the message");
            SDSLogger.getLogger(DLSCategory.RUNTIME).log(SDSLevel.ERROR, ex);
            throw new ArchiveOptionsException(DlsI18NCode.MSG_DS_INVALID_OPTIONS);
        }
    }

    private void setChannel(DeliveryOption option) throws ArchiveOptionsException {

        if (!(option instanceof DeliveryOptionChannel)) {
            throwIncorrectOption(option.getName().getValue(), option.getClass().getName(),
                    DeliveryOptionChannel.class.getName());
        }
        // Reached only for a DeliveryOptionChannel, because the check above throws for anything
        // else; the bean receives the inner value of the channel.
        DeliveryOptionChannel channel = (DeliveryOptionChannel) option;
        m_props.setChannel(channel.getValue().getValue());
    }

    /**
     * Kept as a field so the catch blocks in getRoot can log the property value, which the local
     * variable declared inside the try cannot supply there; it holds the last value read, possibly
     * null.
     */
    String root_value = null;

    // clear the alias cache whenever the configuration changes
    static {
        // Runs once when the class is initialized, so one listener serves every instance and the
        // static cache they share.
        ArchiveConfigurationListener al = new ArchiveConfigurationListener();
        DLSConfiguration.getInstance().addListener(al);
    }

    /**
     * Resolves the archive root once per instance. A value from setRoot or an earlier call is
     * returned directly; otherwise the archiveLocationFileSchemeRoot property is read, checked and
     * parsed, and the URL is kept in m_root.
     */
    private URL getRoot(BiBusHeader header) throws ArchiveOptionsException {
        if (m_root != null)
        {
            return m_root;
        }

        try {
            String root = CRNProperties.getInstance().getProperty( "archiveLocationFileSchemeRoot" );
            root_value = root;
            // Null, empty and one-character values are rejected, so a root of just / fails with
            // the invalid-root code and the value as its parameter.
            if (root == null || root.length() <= 1) {
                SDSLogger
                        .getLogger(DLSCategory.RUNTIME)
                        .error(
                                "The root location has not been defined in Norbevia configuration or is invalid. Found archive root value: "
                                        + root);
                throw new ArchiveOptionsException(DlsI18NCode.MSG_DS_INVALID_ROOT, new Object[] { root });
            }

            SDSLogger.getLogger(DLSCategory.RUNTIME).debug(
                    "The archive directory for report output in Norbevia configuration '" + root + "'");

            // java.net.URL needs a scheme, so a plain path such as /data/archive goes to the
            // MalformedURLException branch instead.
            m_root = new URL(root);

        } catch (MalformedURLException ex) {
            SDSLogger.getLogger(DLSCategory.RUNTIME).error(
                    "The archive root location is not a valid URL. Found archive root value: "
                            + root_value);
            SDSLogger.getLogger(DLSCategory.RUNTIME).log(SDSLevel.ERROR, ex);
            throw new ArchiveOptionsException(DlsI18NCode.MSG_DS_INVALID_ROOT);
        } catch (PropertiesException ex) {
            SDSLogger
                    .getLogger(DLSCategory.RUNTIME)
                    .error(
                            "The root location has not been defined in Norbevia configuration or is invalid. Found archive root value: "
                                    + root_value);
            SDSLogger.getLogger(DLSCategory.RUNTIME).log(SDSLevel.ERROR, ex);
            throw new ArchiveOptionsException(DlsI18NCode.MSG_DS_INVALID_ROOT);
        }
        return m_root;
    }

    /**
     * Finds the URI of the archive location at searchPath, checking in order the instance alias,
     * the shared cache and then Content Manager, and stores a found URI in both the instance field
     * and the cache.
     */
    private String getAlias( String searchPath, BiBusHeader header ) throws ArchiveOptionsException {
        if( m_alias != null )
        {
            return m_alias;
        }

        //see if this search has been cached before
        String val = (String)s_aliases.get(searchPath);
        if( val != null )
        {
            return val;
        }
        QueryRequest locationRequest = new QueryRequest();
        locationRequest.setSearch(searchPath);
        // Only the uri property is requested, because that is the one value read from the result.
        locationRequest.setProperties(new PropEnum[] { PropEnum.uri });

        //cmscp has to be closed when it is a single query
        JobBiBusHeaders jobHeader = new JobBiBusHeaders(header);
        // A client port is opened for this single query and closed in the finally block on every
        // path, failures included.
        ContentManagerServiceClientPort cmscp = Client.instance().getContentManagerServiceClient(jobHeader);

        try {
        	cmscp.signNextRequest("DLS");
            BaseClass base = cmscp.query(locationRequest);
            // A missing object, or an object of another class, means no archive location exists at
            // that path.
            if ( base == null ||  !(base instanceof ArchiveLocation) )
            {
                SDSLogger.getLogger(DLSCategory.RUNTIME).debug(
                        "The alias location has not been defined in CM");
                // ArchiveOptionsException is itself a LocalizableException, so the catch below
                // logs this and replaces it with a new exception that has the same code and
                // parameter.
                throw new  ArchiveOptionsException(DlsI18NCode.MSG_DS_MISSING_ALIAS, new Object[]{searchPath} );
            }
            
            ArchiveLocation archiveLocation = (ArchiveLocation) base;
            AnyURIProp uriProp = archiveLocation.getUri();
            m_alias = uriProp.getValue();
            // m_alias is assigned before this check, so a null URI leaves it null and nothing is
            // cached.
            if( m_alias == null)
            {
                SDSLogger.getLogger(DLSCategory.RUNTIME).debug(
                        "The alias location has not been defined in CM");
                throw new  ArchiveOptionsException(DlsI18NCode.MSG_DS_MISSING_ALIAS, new Object[]{searchPath} );
            }
            //put the alias into the cache
            s_aliases.put(searchPath, m_alias);
        } catch (LocalizableException ex) {
            SDSLogger.getLogger(DLSCategory.RUNTIME).debug(
                    "Cannot retrieve the alias location from CM");
            SDSLogger.getLogger(DLSCategory.RUNTIME).log(SDSLevel.ERROR, ex);
            // The cause is logged at ERROR but not nested, so callers get only the missing-alias
            // code and the search path.
            throw new  ArchiveOptionsException(DlsI18NCode.MSG_DS_MISSING_ALIAS, new Object[]{searchPath} );
        } catch (EMFSecurityException ex) {
            SDSLogger
                    .getLogger(DLSCategory.RUNTIME)
                    .debug(
                            "Cannot retrieve the alias location from CM due to a security problem");
            SDSLogger.getLogger(DLSCategory.RUNTIME).log(SDSLevel.ERROR, ex);
            throw new  ArchiveOptionsException(DlsI18NCode.MSG_DS_MISSING_ALIAS, new Object[]{searchPath} );
        } finally
        {
            if( cmscp != null )
            {
                cmscp.close();
            }
        }

        return m_alias;
    }

    /**
     * An option that is not an ArchiveOptionString gives an empty stub, because getValue returns
     * an empty string for it.
     */
    private void setFilenameStub(ArchiveOption option) {
        String reportName = getValue(option);

        m_props.setFileNameStub(reportName);
    }

    private void setFilenameExtension(ArchiveOption option) {
        String extension = getValue(option);

        m_props.setExtension(extension);
    }

    /**
     * Copies the archive descriptor into the bean: its plain fields, the output format and locale
     * from its run options, the parameter XML, and the report id together with either the report
     * view path or the report path.
     */
    private void setDescriptor(ArchiveOption option) throws ArchiveOptionsException {

        if (!(option instanceof ArchiveOptionDescriptor)) {
            throwIncorrectOption(option.getName().getValue(), option.getClass().getName(),
                    ArchiveOptionDescriptor.class.getName());
        }
        ArchiveOptionDescriptor archiveOptionDescriptor = (ArchiveOptionDescriptor) option;
        ArchiveDescriptor archiveDescriptor = archiveOptionDescriptor.getValue();

        m_props.setBurstKey(archiveDescriptor.getBurstKey());
        m_props.setAsOfTime(archiveDescriptor.getAsOfTime());
        m_props.setDefaultDescription(archiveDescriptor.getDefaultDescription());
        m_props.setDefaultName(archiveDescriptor.getDefaultName());
        m_props.setFileName(archiveDescriptor.getFilename());
        m_props.setExecutionTime(archiveDescriptor.getExecutionTime());

        // Only outputFormat string arrays and outputLocale language arrays are read; other run
        // options are skipped, and a repeated one overwrites the earlier value.
        Option[] options = archiveDescriptor.getOptions();
        for (int i = 0; i < options.length; i++) {
            // options are set for descriptor
            if (options[i] instanceof RunOptionStringArray) {
                RunOptionStringArray stringArr = (RunOptionStringArray) options[i];
                if (stringArr.getName().equals(RunOptionEnum.outputFormat)) {
                    String format = getFormat((RunOptionStringArray) options[i]);
                    m_props.setFormat(format);
                }
            } else if (options[i] instanceof RunOptionLanguageArray) {
                RunOptionLanguageArray langArr = (RunOptionLanguageArray) options[i];
                if (langArr.getName().equals(RunOptionEnum.outputLocale)) {
                    String locale = getLocale((RunOptionLanguageArray) options[i]);
                    m_props.setLocale(locale);
                }
            }
        }
        ParameterValue[] parameters = archiveDescriptor.getParameters();
        setParameters(parameters);

        SearchPathSingleObject reportViewSearchPath = archiveDescriptor.getReportViewSearchPath();
        SearchPathSingleObject reportsearchPath = archiveDescriptor.getReportSearchPath();

        // A report view path takes precedence: its view store id becomes the report id and the
        // report path is not stored. Only when there is no view path are the report store id and
        // report path used.
        if (reportViewSearchPath != null) {
            Guid viewGuid = archiveDescriptor.getReportViewStoreID();
            m_props.setReportId(viewGuid.get_value());
            m_props.setReportViewSearchPath(reportViewSearchPath.get_value());
        } else {

            Guid guid = archiveDescriptor.getReportStoreID();
            m_props.setReportId(guid.get_value());
            m_props.setReportSearchPath(reportsearchPath.get_value());
        }
    }

    /**
     * Accepts exactly one format, so [PDF] gives PDF, while an empty array or [PDF, HTML] fails
     * with the invalid-options code.
     */
    private String getFormat(RunOptionStringArray runOptionArray) throws ArchiveOptionsException {
        String format = "";

        String[] formats = runOptionArray.getValue();
        if (formats.length == 0 || formats.length > 1) {
            SDSLogger.getLogger(DLSCategory.RUNTIME).debug("Only one archive format is allowed");
            throw new ArchiveOptionsException(DlsI18NCode.MSG_DS_INVALID_OPTIONS);
        }

        format = formats[0];
        return format;
    }

    /**
     * Follows the same rule as getFormat: exactly one locale is returned, and any other count
     * throws.
     */
    private String getLocale(RunOptionLanguageArray languageArray) throws ArchiveOptionsException {
        String locale = "";

        String[] locales = languageArray.getValue();
        if (locales.length == 0 || locales.length > 1) {
            SDSLogger.getLogger(DLSCategory.RUNTIME).debug("Only one archive locale is allowed");
            throw new ArchiveOptionsException(DlsI18NCode.MSG_DS_INVALID_OPTIONS);
        }

        locale = locales[0];
        return locale;
    }

    private void setConflictResolution(ArchiveOption option) throws ArchiveOptionsException {

        if (!(option instanceof ArchiveOptionConflictResolution)) {
            throwIncorrectOption(option.getName().getValue(), option.getClass().getName(),
                    ArchiveOptionConflictResolution.class.getName());
        }
        ArchiveOptionConflictResolution resolution = (ArchiveOptionConflictResolution) option;
        ArchiveConflictResolutionEnum resolutionEnum = resolution.getValue();

        // Replace is the default, so any enum value other than the three tested below, replace
        // included, ends up as REPLACE.
        ResolutionType resolutionType = ResolutionType.CONFLICT_RESOLUTION_REPLACE;

        if (resolutionEnum.equals(ArchiveConflictResolutionEnum.appendDateTime)) {
            resolutionType = ResolutionType.CONFLICT_RESOLUTION_UNIQUE_TIMESTAMP;

        } else if (resolutionEnum.equals(ArchiveConflictResolutionEnum.appendSequenceNumber)) {
            resolutionType = ResolutionType.CONFLICT_RESOLUTION_UNIQUE_SEQUENCE;

        } else if (resolutionEnum.equals(ArchiveConflictResolutionEnum.fail)) {
            resolutionType = ResolutionType.CONFLICT_RESOLUTION_FAIL;
        }

        m_props.setType(resolutionType);
    }

    /**
     * Sets the root for every archive location option, even one without a search path; the alias
     * is looked up and set only when a path is present.
     */
    private void setArchiveLocation(ArchiveOption option, BiBusHeader header)
        throws ArchiveOptionsException {

        if (!(option instanceof ArchiveOptionSearchPathSingleObject)) {
            throwIncorrectOption(option.getName().getValue(), option.getClass().getName(),
                    ArchiveOptionSearchPathSingleObject.class.getName());
        }

        // The root is resolved before the alias, so a missing or invalid root fails the option
        // before Content Manager is queried.
        URL root = getRoot(header);
        m_props.setRoot(root);

        ArchiveOptionSearchPathSingleObject searchPath = (ArchiveOptionSearchPathSingleObject) option;

        SearchPathSingleObject path = searchPath.getValue();

        if (path != null) {
            String location = getAlias( path.get_value(), header);
            m_props.setAlias(location);
        }
    }

    // always throws; reports an option whose class is not the expected one
    private String throwIncorrectOption(String name,
            String clazzName, String expectedClazzName) throws ArchiveOptionsException {
        // The message parameters are, in order, the option name, the class received and the class
        // expected.
        throw new ArchiveOptionsException(DlsI18NCode.MSG_DS_INVALID_ARCHIVE_OPTION, new Object[] { name, clazzName,
                expectedClazzName });
    }

    /**
     * Returns the string of an ArchiveOptionString and an empty string for any other option type;
     * a null string value comes back as null.
     */
    private String getValue(ArchiveOption option) {
        String value = "";
        if (option instanceof ArchiveOptionString) {
            ArchiveOptionString archiveOptionString = (ArchiveOptionString) option;
            value = archiveOptionString.getValue();
        }
        return value;
    }

	/**
	 * Renders one simple value under the parameter name. The name, display and use are
	 * XML-escaped, while inclusive is written as true or false; the caller wraps the result in
	 * item tags.
	 */
	private String renderSimpleParmAsXML(String name,
			SimpleParmValueItem item) {
		
		StringBuffer buffer = new StringBuffer();
		
		String display = item.getDisplay();
		String use = item.getUse();
		boolean inclusive = item.isInclusive();
			
		buffer.append(TAG_START_NAME);
		buffer.append(XMLUtils.forceEscape(name));
		buffer.append(TAG_END_NAME);
	
		buffer.append(TAG_START_VALUE);
		buffer.append(TAG_START_ITEM);
		buffer.append(TAG_START_INCLUSIVE);
        buffer.append(inclusive);
        buffer.append(TAG_END_INCLUSIVE);
        buffer.append(TAG_START_DISPLAY);
        buffer.append(XMLUtils.forceEscape(display));
        buffer.append(TAG_END_DISPLAY);
    	buffer.append(TAG_START_USE);
        buffer.append(XMLUtils.forceEscape(use));
        buffer.append(TAG_END_USE);
        buffer.append(TAG_END_ITEM);
		buffer.append(TAG_END_VALUE);
	
		return buffer.toString();
	}



}
