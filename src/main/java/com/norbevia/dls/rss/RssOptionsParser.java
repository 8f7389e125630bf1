/*
 * Resolves the name, description, screen tip, create/delete flag, target or URL, and channel for
 * an RSS task's output once, at construction. Values given as RSS options take precedence.
 * Otherwise each value falls back to the task's own properties, and the target or URL comes from
 * the link of the task's concrete type. When parameter values are supplied, the name, description
 * and screen tip strings pass through a HistoryTopicsProcessor before they are stored. Callers
 * read the results through plain getters, and the public setters let them overwrite any value
 * afterwards.
 */
package com.norbevia.dls.rss;

import com.norbevia.developer.schemas.bibus._3.AgentOutputEnum;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BaseRSSTask;
import com.norbevia.developer.schemas.bibus._3.MultilingualStringProp;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.RssOption;
import com.norbevia.developer.schemas.bibus._3.RssOptionAnyURI;
import com.norbevia.developer.schemas.bibus._3.RssOptionEnum;
import com.norbevia.developer.schemas.bibus._3.RssOptionSearchPathSingleObject;
import com.norbevia.developer.schemas.bibus._3.RssOptionString;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.developer.schemas.bibus._3.ShortcutAgentRSSTask;
import com.norbevia.developer.schemas.bibus._3.ShortcutRSSTask;
import com.norbevia.developer.schemas.bibus._3.UrlRSSTask;
import com.norbevia.dls.HistoryTopicsProcessor;
import com.norbevia.jsmcommon.util.ObjectModelUtil;

import java.util.HashMap;
import java.util.Map;

public class RssOptionsParser {
	private String m_name;
	private String m_description;
	private String m_screenTip;
	private String m_channel;
	private String m_url;
	private SearchPathSingleObject m_target;
	
	/**
	 * Tri-state: TRUE for a createItem option, FALSE for deleteItem, and null when the options
	 * carry neither.
	 */
	private Boolean m_createObject;

	/**
	 * Set only when parameter values are given; while it is null, extracted strings are stored
	 * without replacement.
	 */
	private HistoryTopicsProcessor m_historyTopicProcessor = null;
	
	/**
	 * Length passed with the item name to the history-topic replacement; the description and
	 * screen tip pass -1 instead.
	 */
	private static int NAME_LENGTH = 255;

	/**
	 * No options and no replacement processor, so every value comes from the task itself.
	 */
	public RssOptionsParser(BaseRSSTask task) {
		process( null, task );
	}
	
	public RssOptionsParser(RssOption[] rssOptions, BaseRSSTask task, ParameterValue[] parameterValues ){
		if (parameterValues!=null)
		{
			m_historyTopicProcessor = new HistoryTopicsProcessor(parameterValues);
		}
		process( rssOptions, task );
	}
	
	private void process( RssOption[] options, BaseRSSTask task ) {
		// Options are keyed by their name, so when two options share a name the later one wins,
		// and a null array leaves the map empty.
		HashMap option_map = new HashMap();

		for (int i = 0; options != null && i < options.length ; i++) {
			option_map.put( options[i].getName(), options[i]);	
		}
		
		// The option's presence decides, not its value: an itemName option whose value is null
		// gives a null name instead of falling back to the title.
		if (option_map.containsKey( RssOptionEnum.itemName ) ) {
			setName( extractOptionString(option_map, RssOptionEnum.itemName, NAME_LENGTH) );
		}
		else {
			setName( extractMultiLingualString(task.getTitle(), NAME_LENGTH) );
		}

		if (option_map.containsKey( RssOptionEnum.itemDescription ) ) {
			setDescription( extractOptionString(option_map, RssOptionEnum.itemDescription, -1) );
		}
		else {
			setDescription( extractMultiLingualString(task.getDescription(), -1) );
		}

		if (option_map.containsKey( RssOptionEnum.itemScreenTip ) ) {
			setScreenTip( extractOptionString(option_map, RssOptionEnum.itemScreenTip, -1) );
		}
		else {
			setScreenTip( extractMultiLingualString(task.getScreenTip(), -1) );
		}

		// createItem is checked first, so when both createItem and deleteItem are present the flag
		// is TRUE.
		if (option_map.containsKey( RssOptionEnum.createItem ) ) {
			setCreateObject( Boolean.TRUE );
		}
		else if (option_map.containsKey( RssOptionEnum.deleteItem ) ) {
			setCreateObject( Boolean.FALSE );
		}
		
		// Target and URL are resolved by priority: an itemTarget option, then an itemURI option,
		// then the task's own link by its concrete type; at most one of the two fields is set
		// here.
		if (option_map.containsKey( RssOptionEnum.itemTarget ) ) {
			// The option with this name must be the search-path subtype; any other subtype makes
			// the cast throw ClassCastException.
			RssOptionSearchPathSingleObject spOption = (RssOptionSearchPathSingleObject)option_map.get( RssOptionEnum.itemTarget );
			setTarget( spOption.getValue() );
		}
		else if (option_map.containsKey( RssOptionEnum.itemURI ) ) {
			RssOptionAnyURI uriOption = (RssOptionAnyURI)option_map.get( RssOptionEnum.itemURI );
			setUrl( uriOption.getValue() );
		}
		else if(task instanceof ShortcutRSSTask) {
			BaseClass[] link = ((ShortcutRSSTask)task).getLink().getValue();
			if( link != null && link.length > 0 ) {
				// Only the first linked object is used, through its search path.
				setTarget( ObjectModelUtil.makeSearPathSingleObject( link[0].getSearchPath().getValue() ) );
			}
		}
		else if(task instanceof ShortcutAgentRSSTask) {
			AgentOutputEnum link_type =((ShortcutAgentRSSTask)task).getLink().getValue();
			// Only a hotList output link yields a target; for any other link type the target stays
			// null.
			if( AgentOutputEnum.hotList.equals( link_type ) ) {
				SearchPathSingleObject asp = ObjectModelUtil.getAgentAncestorSp(task);
				// The target is the agent ancestor's search path, rewritten by
				// changeAgentpathsToAgentOutputPaths with the "HTML" argument.
				SearchPathSingleObject aosp = ObjectModelUtil.changeAgentpathsToAgentOutputPaths( asp, "HTML" );
				setTarget(aosp);
			}
		}
		else if(task instanceof UrlRSSTask) {
			String link = ((UrlRSSTask)task).getLink().getValue();
			setUrl( link );
		}
		
		// The channel is the search path of the first channel object; with none it stays null,
		// which RssOptionsRunnable.createOutputObject reports as a failed target.
		BaseClass[] channel =task.getChannel().getValue();
		if( channel != null && channel.length > 0 ) {
			setChannel( channel[0].getSearchPath().getValue() );
		}
	}

	public String getChannel() {
		return m_channel;
	}
	
	public void setChannel( String channel ) {
		m_channel = channel;
	}
	
	public Boolean isCreateObject() {
		return m_createObject;
	}
	
	public void setCreateObject( Boolean createObject ) {
		m_createObject = createObject;
	}
	
	public String getDescription() {
		return m_description;
	}
	
	public void setDescription( String description ) {
		m_description = description;
	}
	
	public String getName() {
		return m_name;
	}
	
	public void setName( String name ) {
		m_name = name;
	}
	
	public String getScreenTip() {
		return m_screenTip;
	}
	
	public void setScreenTip( String screenTip ) {
		m_screenTip = screenTip;
	}
	
	public SearchPathSingleObject getTarget() {
		return m_target;
	}
	
	public void setTarget( SearchPathSingleObject target ) {
		m_target = target;
	}

	public String getUrl() {
		return m_url;
	}
	
	public void setUrl( String url ) {
		m_url = url;
	}
	
	/**
	 * Takes only the first localized value, and a null prop, a null or empty array, or a null
	 * first entry gives null; unlike extractOptionString, replace is called even when that value
	 * is null.
	 */
	private String extractMultiLingualString( MultilingualStringProp stringsProp, int name_length ){
		String the_extracted = null;
		if (stringsProp != null && stringsProp.getValue() != null && stringsProp.getValue().length > 0 &&
				stringsProp.getValue()[0] != null)
		{
			the_extracted = stringsProp.getValue()[0].getValue();

		}
		if (m_historyTopicProcessor!=null)
			the_extracted = m_historyTopicProcessor.replace(the_extracted,name_length);

		return the_extracted;
	}

	/**
	 * Returns null when no option has this name; the cast requires the string subtype, and
	 * replacement runs only on a non-null value when a processor exists.
	 */
	private String extractOptionString( Map option_map, RssOptionEnum name, int name_length ){
		RssOptionString ros = (RssOptionString) option_map.get( name);
		String value = ros != null ? ros.getValue() : null;
		if (m_historyTopicProcessor != null && value != null) {
	        value = m_historyTopicProcessor.replace(value, name_length);
	    }
		return value;
	}
}
