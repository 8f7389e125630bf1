/* Stand-in for the framework's own log categories. */
package com.norbevia.jsmcommon.util;

import com.norbevia.jsmcommon.logging.SDSCategory;

public class JSMCommonCategory extends SDSCategory
{
	public static final SDSCategory AUDIT = new JSMCommonCategory("JSMCommon.Audit");
	public static final SDSCategory TRACE = new JSMCommonCategory("JSMCommon.Trace");
	public static final SDSCategory RUNTIME = new JSMCommonCategory("JSMCommon.Runtime");

	protected JSMCommonCategory(String name) { super(name, null); }
}
