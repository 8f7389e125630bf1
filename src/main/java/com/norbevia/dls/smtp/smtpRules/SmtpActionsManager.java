package com.norbevia.dls.smtp.smtpRules;

import com.norbevia.dls.DLSCategory;
import com.norbevia.dls.i18n.DlsI18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.property.PropertiesException;
import com.norbevia.spec.smtpRules.castor.SmtpBehaviour;
import com.norbevia.spec.smtpRules.castor.SmtpError;
import com.norbevia.spec.smtpRules.castor.SmtpRule;
import com.norbevia.spec.smtpRules.castor.SmtpRules;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.InputSource;

public class SmtpActionsManager 
{
	
	private static SmtpActionsManager m_instance = null;
	
    public static SmtpActionsManager instance()
	{
		// When the reread property is true, every call builds a new manager and so reads and
		// parses the rules file again.
		if (m_instance == null || alwaysReadFile())
			m_instance = new SmtpActionsManager();
		return m_instance;
	}
    
    /**
     * Replaces the cached instance unconditionally, so the next call to instance() returns this
     * one unless rereading is switched on.
     */
    public static SmtpActionsManager resetInstance()
    {
        m_instance = new SmtpActionsManager();
        return m_instance;
    }
    
    /**
     * A test-only method.
     * Creates a new SmtpActionsManager where filePath is the name of the rules.xml file to be used.
     * @param   filePath The rules.xml file to use.
     * @return  The test SmtpActionsManager instance.
     */
    static SmtpActionsManager testInstance(String filePath)
    { 
        // Overwrites the shared instance, so later calls to instance() return the test rules until
        // a reread or reset replaces them.
        m_instance = new SmtpActionsManager(filePath);
        return m_instance;
    }
	 

	public SmtpRules getRules() { return m_smtpRules; }
	/**
	 * Returns a new array on each call, so callers can reorder it without touching the list kept
	 * here.
	 */
	public SmtpRuleAction[] getActions() 
	{ 	return (SmtpRuleAction[])m_actionList.toArray(new SmtpRuleAction[0]);  }
    
	/**
	 * Used when no rule matches the error.
	 * Builds the action from the default behaviour of the rules file, or from an
	 * empty behaviour if no default behaviour has been set.
	 * @return the default action
	 */
	public SmtpRuleAction getDefaultAction()
	{
	    SmtpRuleAction action = null;
	    // With no default behaviour the action carries an empty behaviour and an empty error, so
	    // it never matches and never reports transport.
	    if (m_default_behaviour == null)
	    {
	        SmtpBehaviour behaviour = new SmtpBehaviour();
	        action = new SmtpRuleAction(new SmtpError(), behaviour);
	    }
	    else
	    {
	        action = new SmtpRuleAction(new SmtpError(), m_default_behaviour);
	    }
	    return action;
	}
	
	/**
	 * If you get null when looking for a rule use this.
	 * @return the default action
	 */
	public SmtpRuleAction getNoMessageAction()
	{
		return getDefaultAction();
	}
	
	/**
	 * Used if the smtp send fails with a transport layer error.
	 * @return the default action if no transport rule exists
	 */
	public SmtpRuleAction getTransportFailAction()
	{
			SmtpRuleAction smtpAction = null;
			SmtpRuleAction [] actions = getActions();
			// Rules are checked in file order and the first transport rule wins, so rule order in
			// the file decides precedence.
			for ( int i=0; i<actions.length; i++ ) {
				if ( actions[i].getError().getTransport() ) {
					smtpAction = actions[i];
					break;
				}
			}
		
		return (smtpAction == null) ? getDefaultAction() : smtpAction;
	}
	
	/**
	 * Used when no mail is sent as there are no viable recipients listed.
	 * @return the default action if no rule matches
	 */
	public SmtpRuleAction getNoRecipientsAction(  Throwable me )
	{
		SmtpRuleAction smtpAction = null;
		SmtpRuleAction [] actions = getActions();
		for ( int i=0; i<actions.length; i++ ) {
			// A null throwable still matches any rule that sets invalidRecipients, because
			// matchesInvalidRecipients returns true on null.
			if ( actions[i].matches(me) ) {
				smtpAction = actions[i];
				break;
			}
		}
		return (smtpAction == null) ? getDefaultAction() : smtpAction;
	}
	
	/**
	 * Used with MessagingExceptions; takes the first rule, if any.
	 * @return the default action if there are no rules
	 */
	public SmtpRuleAction getNoMessagesAction(  Exception me )
	{
		SmtpRuleAction smtpAction = null;
		SmtpRuleAction [] actions = getActions();
		// Takes the first rule whatever its error, so the first rule in the file acts as the
		// catch-all for messaging failures.
		for ( int i=0; i<actions.length; i++ ) {

			smtpAction = actions[i];
			break;
		}
		
		return smtpAction == null ? getDefaultAction() : smtpAction;
	}
	
	/**
	 *  Used for SendFailed exceptions
	 * @return the default action if no rule matches
	 */
	public SmtpRuleAction getAction(  Throwable me )
	{
		SmtpRuleAction smtpAction = null;
		SmtpRuleAction [] actions = getActions();
		
		for ( int i=0; i<actions.length; i++ ) 
		{
			// First match wins; a rule listed earlier shadows any later rule that would also
			// match.
			if ( actions[i].matches(me) ) {
				smtpAction = actions[i];
				break;
			}
		}
		return (smtpAction == null) ? getDefaultAction() : smtpAction;
	}
    
    /**
     * Can be used to test non-default properties files
     * @param filePath the resource path of the rules file
     */
    private SmtpActionsManager(String filePath)
    {
        InputSource source;
        try {
            // The path is resolved against the classpath; a missing resource leaves the stream
            // null and the failure is only logged as a warning.
            InputStream stream = SmtpActionsManager.class.getResourceAsStream(filePath);
            source = new InputSource(stream);
            m_smtpRules = readRulesFile(source, filePath);
            processRules();
        } catch (Exception e) {
            SDSLogger.getLogger(DLSCategory.AUDIT).log(SDSLevel.WARN, DlsI18NCode.MSG_DS_BAD_SMTP_PROPS, new Object[] {filePath, "smtp.rules.properties.location"});
        }
    }

	private SmtpActionsManager()
	{
		String propsFile = null;
		
		try
		{
			propsFile = CRNProperties.getInstance().getProperty("smtp.rules.properties.location");
		} catch (PropertiesException e) {
			//The exception details are only written out in debug mode.
			SDSLogger.getLogger(DLSCategory.TRACE).debug(e);
			//Either properties file not found or NULL returned for propsFile name
			SDSLogger.getLogger(DLSCategory.AUDIT).log(SDSLevel.WARN, DlsI18NCode.MSG_DS_BAD_SMTP_PROPS, new Object[] {"", "smtp.rules.properties.location"});
		}
		InputSource source;
		try
		{
			
			// A null or empty location skips straight to the default rules resource below.
			if ( propsFile != null && !"".equals(propsFile) ) 
			{
				String configPath = getSMTPRulesConfigFolderPath(propsFile);
				source = new InputSource(new FileReader(configPath));
				m_smtpRules = readRulesFile(source, configPath);
			}
		}catch (FileNotFoundException e) {
			try
			{
				// When the file is not under the configuration folder, the configured name is tried
				// as a classpath resource.
				source = new InputSource(SmtpActionsManager.class.getResourceAsStream(propsFile));
				m_smtpRules = readRulesFile(source, propsFile);
			}catch (Throwable t) {
				//Unable to read the properties resource
				SDSLogger.getLogger(DLSCategory.AUDIT).log(SDSLevel.WARN, DlsI18NCode.MSG_DS_BAD_SMTP_PROPS, new Object[] {propsFile, "smtp.rules.properties.location"});
			}
		}
		// Any read or parse failure above leaves the rules null, so the bundled default rules are
		// used instead.
		if ( m_smtpRules == null )
		{
			//try again
			m_smtpRules = readDefaultRulesFile();
		}
		// A duplicate behaviour name rejects the whole file and falls back to the defaults;
		// actions added before the failure stay in the list, so the defaults are appended after
		// them.
		if (! processRules() )
		{
			//There was a problem with the mapping.
			SDSLogger.getLogger(DLSCategory.AUDIT).log(SDSLevel.WARN, DlsI18NCode.MSG_DS_BAD_SMTP_PROPS, new Object[] {propsFile, "smtp.rules.properties.location"});
			//Use the default instead
			m_smtpRules = readDefaultRulesFile();
			processRules();
		}

	}
	
	final String CONFIG_FOLDER = "configuration";
	private String getSMTPRulesConfigFolderPath(String propsFile)
	{
	    String binDir = CRNProperties.getInstance().getBinDir();
        String configDir="" ;
        // Without a bin directory the config dir stays empty, giving a path that starts with the
        // separator, e.g. "/rules.xml".
        if(null!= binDir && binDir.length() >0 )
        {
            File binFolder= new File(binDir);
            // The configuration folder is a sibling of the bin folder: bin "/opt/app/bin" gives
            // "/opt/app/configuration".
            configDir = binFolder.getParent() + File.separator + CONFIG_FOLDER; 
        }
        if(null != configDir)
        {
            propsFile=configDir +File.separator + propsFile;
            SDSLogger.getLogger(DLSCategory.AUDIT).debug("SMTP rules file location: " + propsFile);
        }
        
        
        return propsFile;
	}
	
	/**
	 * Creates the mapping structures.  We want to be sure there is only one SmtpBehaviour for
	 * any given name, including the default SmtpBehaviour.
	 * @return true on success, false on failure.
	 */
	private boolean processRules()
	{
		// Behaviour names share one namespace across inline rule behaviours, named behaviours and
		// the default; a clash anywhere makes processing fail.
		LinkedHashMap behaviourMap = new LinkedHashMap();
		
		Enumeration enumeration = m_smtpRules.enumerateSmtpRule();
		
		//Get all the Behaviours in a hash 
		//Protect against duplicate behavioursNames
		while( enumeration.hasMoreElements() )
		{
			SmtpRule rule = (SmtpRule)enumeration.nextElement();
			if ( rule.getSmtpRuleChoice().getSmtpBehaviour() != null )
			{
				SmtpBehaviour behave = rule.getSmtpRuleChoice().getSmtpBehaviour();
				if ( !addToMap(behaviourMap, behave.getName(), behave) )
				{
					return false;
				}
			}
		}
		//Now the Behaviours
		enumeration = m_smtpRules.enumerateSmtpBehaviour();
		while(enumeration.hasMoreElements())
		{
			SmtpBehaviour behave = (SmtpBehaviour)enumeration.nextElement();
			if ( ! addToMap(behaviourMap, behave.getName(), behave) )
			{
				return false;
			}
		}
		
		//Now the defaultBehaviour
		m_default_behaviour = m_smtpRules.getDefaultSmtpBehaviour().getSmtpBehaviour();
		 if (!addToMap(behaviourMap, m_default_behaviour.getName(), m_default_behaviour))
		 {
		     return false;
		 }
		
		//Now iterate through the rules and assign any SmtpBehaviours that go with a SmtpError
		//If a behaviour has been referenced by name, then assign it.  If not, use the 
		//behaviour
		SmtpBehaviour behave = null;
		enumeration = m_smtpRules.enumerateSmtpRule();
		while(enumeration.hasMoreElements())
		{
			SmtpRule rule = (SmtpRule)enumeration.nextElement();
			behave = null;
			if ( rule.getSmtpRuleChoice().getSmtpBehaviour() != null )
			{
				behave = rule.getSmtpRuleChoice().getSmtpBehaviour();	
			}else
			if ( rule.getSmtpRuleChoice().getSmtpBehaviourName() != null)
			{
				// An unknown behaviour name leaves the action with a null behaviour, so recover()
				// and similar calls on it will throw.
				behave = (SmtpBehaviour)behaviourMap.get( rule.getSmtpRuleChoice().getSmtpBehaviourName());
			}
			
			//If the key is not in the map, then the behaviour will be null
			
			m_actionList.add(new SmtpRuleAction(rule.getSmtpError(), behave));	
		}
		
		return true;
	}
	
	/**
	 * addToMap  --  all new things should be added through here.
	 * @param map
	 * @param name
	 * @param value
	 * @return false if the map already has this details stored under that name, true if it does not.
	 */
	private boolean addToMap(Map map, String name, Object value)
	{
		// The first entry under a name is kept; a second one is a failure, not an overwrite.
		if ( map.containsKey(name) )
		{
			return false;
		}else
		{
			map.put(name,value);
		}
		return true;
	}
	
	private static String DEFAULT_PROPERTIES_RESOURCE_LOCATION = "/com/norbevia/dls/smtp/smtpRules/smtpRules-default.xml";
	private SmtpRules readDefaultRulesFile()
	{
		String propsFile = DEFAULT_PROPERTIES_RESOURCE_LOCATION;
		InputSource source;
		// The default rules come from this classpath resource; if it fails to parse, null is
		// returned and processRules will throw.
		source = new InputSource(SmtpActionsManager.class.getResourceAsStream(DEFAULT_PROPERTIES_RESOURCE_LOCATION));
		return readRulesFile(source, propsFile);
	}
	
	/**
	 * readRulesFile creates a new SmtpRules from the source contents
	 * @param source the rules XML
	 * @param propsFilePath the path reported in warnings
	 * @return the rules, or null if the file could not be read
	 */

	private SmtpRules readRulesFile(InputSource source, String propsFilePath )
	{
		SmtpRules smtpRules = null;
		try
		{
			//Try and create the properties - RulesFile
			smtpRules = (SmtpRules)Unmarshaller.unmarshal(SmtpRules.class , source);
		}catch (MarshalException e) {
			//The file has some errors
			SDSLogger.getLogger(DLSCategory.AUDIT).log(SDSLevel.WARN, DlsI18NCode.MSG_DS_BAD_SMTP_PROPS, new Object[] {propsFilePath, "smtp.rules.properties.location"});
		} catch (ValidationException e) {
			SDSLogger.getLogger(DLSCategory.AUDIT).log(SDSLevel.WARN, DlsI18NCode.MSG_DS_BAD_SMTP_PROPS, new Object[] {propsFilePath, "smtp.rules.properties.location"});
		}
		return smtpRules;
		
	}
	
	private static boolean alwaysReadFile()
	{
	    boolean alwaysRead = false;
	    String readProp = null;
	    try
	    {
	        readProp = CRNProperties.getInstance().getProperty("smtp.rules.properties.reread");    
	    }catch (PropertiesException e) {}
	    if ( readProp != null )
	    {
	        // Only "true", in any letter case, turns rereading on; any other value, or a missing
	        // property, keeps the cached instance.
	        alwaysRead = Boolean.valueOf(readProp).booleanValue();
	    }
	    return alwaysRead;
	}
	
	//Instance Data Members
	private SmtpRules m_smtpRules;
	private ArrayList m_actionList = new ArrayList();
	
	private SmtpBehaviour m_default_behaviour;
}
