/* Stand-in for the framework's object-model helpers: search paths, links and property values of content objects. */
package com.norbevia.jsmcommon.util;

import com.norbevia.developer.schemas.bibus._3.AncestorInfo;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BaseClassArrayProp;
import com.norbevia.developer.schemas.bibus._3.BooleanProp;
import com.norbevia.developer.schemas.bibus._3.Guid;
import com.norbevia.developer.schemas.bibus._3.Nil;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.developer.schemas.bibus._3.StringProp;

public class ObjectModelUtil
{
	public static String getSearchPath(StringProp prop)
	{
		return prop == null ? null : prop.getValue();
	}

	/** storeID("id") */
	public static SearchPathSingleObject getSearchPath(Guid storeID)
	{
		return new SearchPathSingleObject("storeID(\"" + storeID.get_value() + "\")");
	}

	public static boolean getBoolean(BooleanProp prop)
	{
		return prop != null && prop.isValue();
	}

	public static SearchPathSingleObject makeSearPathSingleObject(String path)
	{
		return new SearchPathSingleObject(path);
	}

	/** A reference property holding the one object at the path. */
	public static BaseClassArrayProp makeLink(SearchPathSingleObject path)
	{
		Nil target = new Nil();
		StringProp sp = new StringProp();
		sp.setValue(path == null ? null : path.get_value());
		target.setSearchPath(sp);
		BaseClassArrayProp link = new BaseClassArrayProp();
		link.setValue(new BaseClass[] {target});
		return link;
	}

	/** The path of the nearest agent among the object's ancestors (ancestors must have been queried), or null. */
	public static SearchPathSingleObject getAgentAncestorSp(BaseClass object)
	{
		AncestorInfo[] ancestors = object == null || object.getAncestors() == null ? null : object.getAncestors().getValue();
		for (int i = ancestors == null ? -1 : ancestors.length - 1; i >= 0; i--) {
			String cls = ancestors[i].getObjectClass() == null ? "" : ancestors[i].getObjectClass().getValue();
			if (cls.equals("agent") || cls.endsWith("gentDefinition"))
				return ancestors[i].getSearchPath() != null ? new SearchPathSingleObject(ancestors[i].getSearchPath())
					: getSearchPath(ancestors[i].getStoreID());
		}
		return null;
	}

	/** The search for the latest output of the given format of a report or agent (or its outputs). */
	public static String changeAgentpathsToAgentOutputPaths(String path, String format)
	{
		return path == null ? null : "defaultOutput(" + path + ",'','','" + format + "')";
	}

	public static SearchPathSingleObject changeAgentpathsToAgentOutputPaths(SearchPathSingleObject path, String format)
	{
		return path == null ? null : new SearchPathSingleObject(changeAgentpathsToAgentOutputPaths(path.get_value(), format));
	}

	/** The first parameter value of that name, or null. */
	public static ParameterValue findParameter(ParameterValue[] values, String name)
	{
		for (int i = 0; values != null && i < values.length; i++)
			if (values[i] != null && name != null && name.equals(values[i].getName()))
				return values[i];
		return null;
	}
}
