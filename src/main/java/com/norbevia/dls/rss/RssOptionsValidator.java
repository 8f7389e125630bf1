/*
 * Checks the options for an RSS delivery job against a fixed table that maps each allowed option
 * name to the one option class it must carry. The static block fills that table once.
 * validateOption looks up an option's name in the table and asks the matching OptionDefinition to
 * compare classes, throwing RssException on an unknown name or a wrong class. validate runs this
 * check on every option and also requires exactly one create/delete choice and exactly one
 * target/URI choice. runTimeValidate applies only the per-option check, and only to the RSS
 * options it finds.
 */
package com.norbevia.dls.rss;

import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.RssOption;
import com.norbevia.developer.schemas.bibus._3.RssOptionAnyURI;
import com.norbevia.developer.schemas.bibus._3.RssOptionEnum;
import com.norbevia.developer.schemas.bibus._3.RssOptionSearchPathSingleObject;
import com.norbevia.developer.schemas.bibus._3.RssOptionString;
import com.norbevia.dls.OptionsValidator;
import com.norbevia.dls.i18n.DlsI18NCode;
import com.norbevia.jsmcommon.i18n.I18NMessage;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.util.OptionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RssOptionsValidator extends OptionsValidator {
	
	/**
	 * Keyed by the RssOptionEnum that an option reports from getName(), so lookups depend on that
	 * enum's equals and hashCode; the static block below fills it and nothing else writes to it.
	 */
	private static final Map m_option_definitions = new HashMap();	
	/**
	 * Each definition here accepts a single class, so an option whose name matches but which is
	 * another RssOption type is rejected by checkOption.
	 */
	private static OptionDefinition NAME 			= new OptionDefinition(RssOptionEnum.itemName, 			new Class [] {RssOptionString.class});
	private static OptionDefinition CREATE 			= new OptionDefinition(RssOptionEnum.createItem,		new Class [] {RssOptionString.class});
	private static OptionDefinition DELETE 			= new OptionDefinition(RssOptionEnum.deleteItem,		new Class [] {RssOptionString.class});
	private static OptionDefinition DESCRIPTION		= new OptionDefinition(RssOptionEnum.itemDescription,	new Class [] {RssOptionString.class});
	private static OptionDefinition SCREEN_TIP 		= new OptionDefinition(RssOptionEnum.itemScreenTip,		new Class [] {RssOptionString.class});
	private static OptionDefinition TARGET			= new OptionDefinition(RssOptionEnum.itemTarget, 		new Class [] {RssOptionSearchPathSingleObject.class});
	private static OptionDefinition URI				= new OptionDefinition(RssOptionEnum.itemURI, 			new Class [] {RssOptionAnyURI.class});
	
	static
	{
		m_option_definitions.put(NAME.getOptionName(), NAME);
		m_option_definitions.put(CREATE.getOptionName(), CREATE);
		m_option_definitions.put(DELETE.getOptionName(), DELETE);
		m_option_definitions.put(DESCRIPTION.getOptionName(), DESCRIPTION);
		m_option_definitions.put(SCREEN_TIP.getOptionName(), SCREEN_TIP);
		m_option_definitions.put(TARGET.getOptionName(), TARGET);
		m_option_definitions.put(URI.getOptionName(), URI);
	}

	public RssOptionsValidator()
	{		
	}
	
	/**
	 * Any option that is not an RssOption fails at once, before later options are looked at.
	 * Success returns an empty message array, and every failure is thrown instead. For example,
	 * itemName plus createItem plus itemURI passes. createItem plus deleteItem plus itemTarget
	 * fails because the create/delete list holds two entries, and an empty array fails because
	 * both lists stay empty.
	 */
	public I18NMessage[] validate(Option[] options) throws RssException
	{
		ArrayList create_delete_options = new ArrayList();
		ArrayList target_uri_options = new ArrayList();
		
		for (int i = 0 ; i < options.length; i++)
		{
			if (!(options[i] instanceof RssOption))
			{
				throw new RssException(DlsI18NCode.MSG_DS_INVALID_OPTIONS, new Object[0]);
			}
			RssOption rss_option = (RssOption)options[i];
			validateOption(rss_option);
			if (RssOptionEnum.createItem.equals(rss_option.getName()) || RssOptionEnum.deleteItem.equals(rss_option.getName()))
			{
				create_delete_options.add(rss_option);
			}
			if (RssOptionEnum.itemTarget.equals(rss_option.getName()) || RssOptionEnum.itemURI.equals(rss_option.getName()))
			{
				target_uri_options.add(rss_option);
			}
		}
		
		// Exactly one target/URI and exactly one create/delete option are required
		if (target_uri_options.size() != 1 || create_delete_options.size() != 1)
		{
			throw new RssException(DlsI18NCode.MSG_DS_INVALID_OPTIONS, new Object[0]);
		}		
		return new I18NMessage []{};
	}

	/**
	 * Unlike validate, this skips non-RSS options rather than rejecting them and does not count
	 * create/delete or target/URI options, so only names and classes are enforced.
	 */
	public void runTimeValidate(Option[] options) throws LocalizableException
	{
		 Option[] rssOptions = OptionUtils.findOptionsByType(options, RssOption.class);
		 for (int counter=0;counter<rssOptions.length;counter++)
		 {
			 RssOption oneRssOption = (RssOption)rssOptions[counter];
			 validateOption(oneRssOption);
		 }
	}

	private void validateOption(RssOption rss_option) throws RssException
	{
		// A name with no entry, including a null name, gets null here and falls to the exception
		// below.
		OptionDefinition def = (OptionDefinition)m_option_definitions.get(rss_option.getName());
		if (def != null)
		{
			def.checkOption(rss_option);
		}
		else
		{
			throw new RssException(DlsI18NCode.MSG_DS_INVALID_OPTIONS, new Object[0]);
		}
	}

	private static class OptionDefinition
	{
		private RssOptionEnum option_name;
		private Set option_classes = new HashSet();
		
		public OptionDefinition(RssOptionEnum name, Class [] classes)
		{
			this.option_name = name;
			for (int i = 0; i < classes.length; i++)
			{
				this.option_classes.add(classes[i]);
			}
		}
		
		public void checkOption(RssOption option) throws RssException
		{
			// Compares the exact runtime class, so a subclass of an accepted class does not pass;
			// the error carries the option name's value and the text of the accepted class set.
			if (!option_classes.contains(option.getClass()))
			{
				throw new RssException(DlsI18NCode.MSG_DS_INVALID_RSS_OPTION_ENUM, new Object[] {option_name.getValue(), option_classes.toString()});
			}
		}
		
		public RssOptionEnum getOptionName()
		{
			return option_name;
		}
	}
}
