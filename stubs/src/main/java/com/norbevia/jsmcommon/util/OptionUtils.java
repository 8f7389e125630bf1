/* Stand-in for the framework's option helper: filters and merges service options. */
package com.norbevia.jsmcommon.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

import com.norbevia.developer.schemas.bibus._3.AsynchOptionStringArray;
import com.norbevia.developer.schemas.bibus._3.DeliveryOption;
import com.norbevia.developer.schemas.bibus._3.DeliveryOptionEnum;
import com.norbevia.developer.schemas.bibus._3.Option;

public final class OptionUtils
{
	/**
	 * The options that are instances of type (subclasses included), in their order, as an array of
	 * that type; never null.
	 */
	public static Option[] findOptionsByType(Option[] options, Class type)
	{
		List found = new ArrayList();
		if (options != null)
			for (int i = 0; i < options.length; i++)
				if (type.isInstance(options[i]))
					found.add(options[i]);
		Class component = Option.class.isAssignableFrom(type) ? type : Option.class;
		return (Option[])found.toArray((Option[])Array.newInstance(component, found.size()));
	}

	/** The first delivery option with the given name, or null. */
	public static Option findFirstOptionWithNameEnum(Option[] options, DeliveryOptionEnum name)
	{
		if (options == null || name == null)
			return null;
		for (int i = 0; i < options.length; i++)
			if (options[i] instanceof DeliveryOption && name.equals(((DeliveryOption)options[i]).getName()))
				return options[i];
		return null;
	}

	/** Both arrays joined (nulls skipped); never null. */
	public static Option[] mergeOptions(Option[] first, Option[] second)
	{
		List all = new ArrayList();
		Option[][] both = { first, second };
		for (int k = 0; k < both.length; k++)
			if (both[k] != null)
				for (int i = 0; i < both[k].length; i++)
					if (both[k][i] != null)
						all.add(both[k][i]);
		return (Option[])all.toArray(new Option[all.size()]);
	}

	/**
	 * The event id of a request: the first non-empty string of the first run-context option
	 * (an AsynchOptionStringArray), or null when there is none.
	 */
	public static String extractEventIDfromOptions(Option[] options)
	{
		Option[] context = findOptionsByType(options, AsynchOptionStringArray.class);
		for (int i = 0; i < context.length; i++)
		{
			String[] values = ((AsynchOptionStringArray)context[i]).getValue();
			if (values != null)
				for (int j = 0; j < values.length; j++)
					if (values[j] != null && values[j].trim().length() > 0)
						return values[j].trim();
		}
		return null;
	}
}
