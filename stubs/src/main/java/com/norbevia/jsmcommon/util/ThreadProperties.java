/* Stand-in for the framework's per-thread properties: a thread-local map of named strings and objects. */
package com.norbevia.jsmcommon.util;

import java.util.HashMap;
import java.util.Map;

public final class ThreadProperties
{
	private static final ThreadLocal<Map> VALUES = ThreadLocal.withInitial(HashMap::new);

	private static Map map() { return VALUES.get(); }

	public static void setProperty(String name, String value) { setObject(name, value); }

	public static String getProperty(String name)
	{
		Object o = map().get(name);
		return o == null ? null : o.toString();
	}

	public static void setObject(String name, Object value)
	{
		if (value == null)
			map().remove(name);
		else
			map().put(name, value);
	}

	public static Object getObject(String name) { return map().get(name); }

	/** Forgets every value of the current thread. */
	public static void clear() { map().clear(); }
}
