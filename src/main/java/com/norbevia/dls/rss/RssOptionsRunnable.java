/*
 * Applies RSS options to an RSS task held in the content store, either creating an output object
 * in the task's channel or deleting the objects it produced before. getRunnable queries the task
 * and picks the concrete subclass from its type. run then chooses create or delete from the
 * deleteItem option. Creating removes the recorded earlier outputs, adds the object built by the
 * subclass's getCreateObject, and records the new objects in the agent task output state; deleting
 * removes the recorded outputs and clears that state. Names, description, screen tip and channel
 * come from a lazily built RssOptionsParser that these steps share.
 */
package com.norbevia.dls.rss;

import com.norbevia.developer.schemas.bibus._3.AddOptions;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BaseRSSTask;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.DeleteOptions;
import com.norbevia.developer.schemas.bibus._3.MultilingualString;
import com.norbevia.developer.schemas.bibus._3.MultilingualStringProp;
import com.norbevia.developer.schemas.bibus._3.MultilingualToken;
import com.norbevia.developer.schemas.bibus._3.MultilingualTokenProp;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.OptionArrayProp;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryRequest;
import com.norbevia.developer.schemas.bibus._3.RssOption;
import com.norbevia.developer.schemas.bibus._3.RssOptionEnum;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.developer.schemas.bibus._3.ShortcutAgentRSSTask;
import com.norbevia.developer.schemas.bibus._3.ShortcutRSSTask;
import com.norbevia.developer.schemas.bibus._3.StringProp;
import com.norbevia.developer.schemas.bibus._3.UiClass;
import com.norbevia.developer.schemas.bibus._3.UpdateActionEnum;
import com.norbevia.developer.schemas.bibus._3.UrlRSSTask;
import com.norbevia.dls.DLSCategory;
import com.norbevia.dls.OptionsRunnable;
import com.norbevia.dls.OptionsRunnableFactoryException;
import com.norbevia.dls.OptionsValidator;
import com.norbevia.dls.i18n.DlsI18NCode;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.tasks.AgentTaskOutputState;
import com.norbevia.jsmcommon.tasks.AgentTaskOutputStateService;
import com.norbevia.jsmcommon.util.LocaleUtil;
import com.norbevia.jsmcommon.util.OptionUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;

import org.apache.axis.AxisFault;

public abstract class RssOptionsRunnable extends OptionsRunnable {
	private BaseRSSTask m_baseRss;
	
	/**
	 * Built on first use by getOptionsParser and reused from then on.
	 */
	private RssOptionsParser m_options_parser;

	/**
	 * Returns null when the queried object is none of the three RSS task types.
	 */
	public static RssOptionsRunnable getRunnable( SearchPathSingleObject objectPath,
			ParameterValue[] parameterValues, Option[] options, 
			BiBusHeader header ) 
	throws LocalizableException
	{
		RssOptionsRunnable rssRunnable = null;
		
		QueryRequest rssRequest = new QueryRequest();
		rssRequest.setSearch( objectPath.get_value() );
		// Fetches the properties that the parser and the subclasses read, such as channel, link,
		// title, description, screenTip and storeID.
		rssRequest.setProperties( new PropEnum[]{ PropEnum.ancestors, PropEnum.searchPath, PropEnum.channel, PropEnum.defaultName, 
				  											  PropEnum.description, PropEnum.link,
				  											  PropEnum.screenTip, PropEnum.title, PropEnum.uri, PropEnum.storeID} );
		JobBiBusHeaders jobHeader = new JobBiBusHeaders(header);
		// Obtained outside the try block, so a failure here propagates as thrown, is not logged or
		// wrapped below, and leaves nothing for the finally to close.
		ContentManagerServiceClientPort cmscp = Client.instance().getContentManagerServiceClient(jobHeader);
		try {
			BaseClass base = cmscp.query(rssRequest);
			if( base instanceof UrlRSSTask ) {
				rssRunnable = new UrlRssOptionsRunnable( (UrlRSSTask)base, 
					parameterValues, options, jobHeader );
			}
			else if( base instanceof ShortcutRSSTask ) {
				rssRunnable = new ShortcutRssOptionsRunnable( (ShortcutRSSTask)base, 
					parameterValues, options, jobHeader );
			}
			else if( base instanceof ShortcutAgentRSSTask ) {
				// A ShortcutAgentRSSTask is handled by the same ShortcutRssOptionsRunnable as a
				// plain shortcut task, passed as a BaseRSSTask.
				rssRunnable = new ShortcutRssOptionsRunnable( (BaseRSSTask)base, 
					parameterValues, options, jobHeader );
			}
		}
	    catch(Throwable t){
	    	// Localizable errors are logged and rethrown as they are; any other error is logged
	    	// with its message, or with its class name and a debug stack trace when it has no
	    	// message, and then replaced by an OptionsRunnableFactoryException with a general
	    	// error code.
	    	if(t instanceof LocalizableException)
	    	{
	         	SDSLogger.getLogger(DLSCategory.TRACE).log(SDSLevel.ERROR, (LocalizableException) t);
	         	throw (LocalizableException) t;
	    	}
	    	else
	    	{
	    		String msg = t.getLocalizedMessage();
	    		if (msg==null)
	    		{
	    			msg = t.getClass().getName();
	    			StringWriter sw = new StringWriter();
	    			PrintWriter pw = new PrintWriter(sw);
	    			t.printStackTrace(pw);
	    			pw.close();
	    			String debugMsg = sw.toString();
	    			SDSLogger.getLogger(DLSCategory.TRACE).debug(debugMsg);
	    		}

	    		SDSLogger.getLogger(DLSCategory.TRACE).log(SDSLevel.ERROR, I18NCode.GEN_3RD_PARTY_FAULT, new Object[]{msg});
	    	}
	    	throw new OptionsRunnableFactoryException(DlsI18NCode.MSG_DS_GENERAL_ERROR);
	    }
	    finally{
	    	cmscp.close();
	    }

		return rssRunnable;
	}

	public RssOptionsRunnable( BaseRSSTask baseRss, ParameterValue[] parameterValues, Option[] options ) 
		throws LocalizableException {
		super(OptionsValidator.RSS_VALIDATOR, baseRss.getStoreID(), parameterValues, options);
		setBaseRss( baseRss );
	}
	
	public RssOption[] getRSSOptions() {
		Option[] options = getOptions();
		// Filters the generic options down to RssOption instances, returned as the typed array
		// that run and the parser read.
		List listOptions = Arrays.asList(OptionUtils.findOptionsByType(options, RssOption.class));
		return (RssOption[])listOptions.toArray( new RssOption[listOptions.size()]);
	}
	
	public void run() throws LocalizableException, AxisFault {
		// Create is the default; one deleteItem option anywhere in the list switches to delete,
		// even when a createItem option is also present.
		boolean runCreate = true;
		RssOption[] options = getRSSOptions();
		
		for (int i = 0; i < options.length; i++) {
			if( RssOptionEnum.deleteItem.equals( options[i].getName() ) ) {
				runCreate = false;
			}
		}
		try{
			if(runCreate) {
				runCreate();
			}
			else {
				runDelete();
			}
		}
		catch(LocalizableException e)
		{
	         // Localizable failures from create or delete are logged and rethrown unchanged.
	         SDSLogger.getLogger(DLSCategory.TRACE).log(SDSLevel.ERROR, e);
	         throw e;
		}
		catch (Exception e)
		{
			// Other exceptions are logged as in getRunnable and wrapped in an RssException whose
			// single parameter is the exception itself.
			String msg = e.getLocalizedMessage();
			if (msg==null)
			{
				msg = e.getClass().getName();
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);
				pw.close();
				String debugMsg = sw.toString();
				SDSLogger.getLogger(DLSCategory.TRACE).debug(debugMsg);
			}
			
			SDSLogger.getLogger(DLSCategory.TRACE).log(SDSLevel.ERROR, I18NCode.GEN_3RD_PARTY_FAULT, new Object[]{msg});
			throw new RssException(I18NCode.GEN_3RD_PARTY_FAULT, new Object[]{e});
		}
	}
	
	private void runCreate() throws Exception {
		// Update the base rss shortcut with the options being sent in
		BaseRSSTask baseRss = getBaseRss();
		Option[] options = getOptions();
		
		OptionArrayProp optionArrayProp = new OptionArrayProp();
		optionArrayProp.setValue(options);
		// The options are attached to the task before its output state is read and updated, and
		// reset to null as the last step.
		baseRss.setOptions(optionArrayProp);
		
		// get all the state we have saved in the associated agent
		AgentTaskOutputState state = AgentTaskOutputStateService.getAgentTaskOutputState( baseRss, getJobHeaders() );
		
		// clear out the old items
		removeOutputObject(state);

		// add the output items
		BaseClass[] creates = null;
		
		// Old outputs are removed before the new one is added; after a successful delete,
		// removeOutputObject calls state.clear(), so the update below starts from that cleared
		// state.
		creates = createOutputObject();
		
		// store the state we have collected
		AgentTaskOutputStateService.updateAgentTaskOutputState( creates, state, baseRss, getJobHeaders() );
		
		// clean-up
		baseRss.setOptions(null);
	}

	/**
	 * Reads the recorded outputs, deletes them, and then clears the stored state; when nothing is
	 * recorded, only the clearing runs.
	 */
	private void runDelete() throws Exception {
		// remove the previous output objects
		AgentTaskOutputState state = AgentTaskOutputStateService.getAgentTaskOutputState( m_baseRss, getJobHeaders() );
		removeOutputObject(state);
		
		// clear the stored output state
		AgentTaskOutputStateService.clearAgentTaskOutputState( state, m_baseRss, getJobHeaders() );
	}
	
	/**
	 * Adds the subclass's object under the channel path with UpdateActionEnum.replace. Each
	 * failure becomes an RssException carrying the parsed item name: FAILED_TARGET when there is
	 * no channel, FAILED_CREATE when the add returns no objects, and FAILED_LINK when the client
	 * throws SDKClientException.
	 */
	protected BaseClass[] createOutputObject() throws Exception {
		BaseClass to_save = getCreateObject();
		
		AddOptions aop = new AddOptions();
		aop.setUpdateAction(UpdateActionEnum.replace);
		
		BaseClass[] the_created = null;
		
		// create the objects
		ContentManagerServiceClientPort cmsp = Client.instance().getContentManagerServiceClient(getJobHeaders());
		try {
			// get the rss channel path
			String path = getOptionsParser().getChannel();

			// A null channel means the task had no channel object, so creation stops before any
			// call to the content store.
			if( path == null ) {
				SDSLogger.getLogger(DLSCategory.TRACE).log(SDSLevel.ERROR, I18NCode.AGENT_RUN_ERROR, new Object[0]);
				String name = getOptionsParser().getName();
				throw new RssException( DlsI18NCode.MSG_DS_RSS_FAILED_TARGET, new Object[]{name} );
			}
			
			the_created = cmsp.add( new SearchPathSingleObject(path), new BaseClass[]{to_save}, aop );

			if( the_created.length == 0 ) {
				SDSLogger.getLogger(DLSCategory.TRACE).log(SDSLevel.ERROR, I18NCode.AGENT_RUN_ERROR, new Object[0]);
				String name = getOptionsParser().getName();
				throw new RssException( DlsI18NCode.MSG_DS_RSS_FAILED_CREATE, new Object[]{name} );
			}
		}
		catch( SDKClientException sdke ) {
			String name = getOptionsParser().getName();
			throw new RssException( DlsI18NCode.MSG_DS_RSS_FAILED_LINK, new Object[]{name},sdke );

		}
		finally {
			// Closed on every path, including the RssException cases thrown above.
			cmsp.close();
		}

		return the_created;
	}
	
	/**
	 * Does nothing when there is no state or no recorded path; otherwise the subclass's
	 * getDeleteObjects turns the recorded paths into the objects to delete.
	 */
	protected void removeOutputObject(AgentTaskOutputState state) throws Exception {
		if ( state == null || state.getObjectPaths().length == 0) {
			// nothing to do
			return;
		}

		// delete the objects
		BaseClass[] searchPaths = getDeleteObjects(state.getObjectPaths());

		// setup the delete options
	    DeleteOptions dop = new DeleteOptions();
	    // Deletion is forced and recursive and raises no fault when another object references an
	    // output, so references do not block removal of earlier outputs.
	    dop.setForce(true);
	    dop.setRecursive(true);
	    dop.setFaultIfObjectReferenced(false);

	    ContentManagerServiceClientPort cmsp = Client.instance().getContentManagerServiceClient(getJobHeaders());
	    try {
	        cmsp.delete(searchPaths, dop);
	        // The state is cleared only after the delete call returns; if the call throws, the
	        // recorded paths are kept.
	        state.clear();
	    } 
	    finally {
	    	cmsp.close();
	    }
	}
	
	/**
	 * This method will create and initialize the base object model type to save back to content store.
	 * Each concrete class has its own method for doing this.
	 * 
	 * @return the CM Object Model type for the particular rss shortcut.
	 * @throws AxisFault 
	 */
	protected abstract BaseClass getCreateObject() throws AxisFault;
	
	/**
	 * Get a list of SearchPathSingleObject(s) of all the objects to explicitly delete from
	 * the Content Store.
	 * 
	 * @param previousOutput- required for computing object "path".
	 * @return list of serach paths to delete from Content Store.
	 */
	protected abstract BaseClass[] getDeleteObjects(String[] previousOutput);
	
	protected void setBaseRss( BaseRSSTask baseRss ) {
		m_baseRss = baseRss;
	}
	
	protected BaseRSSTask getBaseRss() {
		return m_baseRss;
	}

	/**
	 * Lazily builds the parser from the RSS options, the task and the parameter values; calling
	 * setBaseRss after the first call does not rebuild it.
	 */
	protected RssOptionsParser getOptionsParser() {
		if( m_options_parser == null) {
			m_options_parser = new RssOptionsParser( getRSSOptions(), getBaseRss(), getParameterValues() );
		}
		return m_options_parser;
	}

	/**
	 * Copies the parsed values onto the new object: the channel path becomes its search path, and
	 * the description, name and screen tip become single-entry localized props, each null when the
	 * parsed value is null.
	 */
	protected void setBaseStrings( UiClass obj ) throws AxisFault {
		RssOptionsParser optionsParser = getOptionsParser();

		StringProp sp = new StringProp();
		sp.setValue( optionsParser.getChannel() );
		obj.setSearchPath( sp );
		obj.setDescription( makeStringProp( optionsParser.getDescription() ) );
		String s = optionsParser.getName();
		// When the name contains an apostrophe, each double quote becomes an apostrophe, so She
		// said "it's" turns into She said 'it's'; otherwise the name keeps its characters.
		if(s!=null && s.indexOf('\'')!=-1){
            s = s.replace('\"', '\'');
        }
        else if(s!=null && s.indexOf('\"')!=-1){
            s = s.replace('\'', '\"');
        }
		
		obj.setName(makeTokenProp(s) );
		obj.setScreenTip( makeStringProp(optionsParser.getScreenTip()) );
	}
	
	/**
	 * Returns null for a null value; otherwise one entry tagged with the product locale of the
	 * request headers, in that locale's toString form.
	 */
	private MultilingualStringProp makeStringProp( String value ) throws AxisFault {
		if( value == null ) return null;
		MultilingualString[] mls = new MultilingualString[1];
		mls[0] = new MultilingualString();
		mls[0].setValue( value );
		mls[0].setLocale( LocaleUtil.getRequestProductLocale(getHeaders()).toString() );
	
		MultilingualStringProp mlsp = new MultilingualStringProp();
		mlsp.setValue( mls );
		return mlsp;
	}
	
	/**
	 * Same shape as makeStringProp, but builds the token type that setName takes.
	 */
	private MultilingualTokenProp makeTokenProp( String value ) throws AxisFault {
		if( value == null ) return null;

		MultilingualToken[] mlt = new MultilingualToken[1];
		mlt[0] = new MultilingualToken();
		mlt[0].setValue( value );
		mlt[0].setLocale( LocaleUtil.getRequestProductLocale(getHeaders()).toString() );
		
		MultilingualTokenProp mltp = new MultilingualTokenProp();
		mltp.setValue( mlt );
		return mltp;
	}
}
