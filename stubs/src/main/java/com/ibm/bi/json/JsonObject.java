/* Stand-in for the framework's REST JSON object: a json-simple JSONObject (a HashMap) that
 * writes itself as JSON (toString) and parses JSON text; nested values come back as
 * JsonObject / JsonArray. */
package com.ibm.bi.json;

import java.io.IOException;

import org.json.simple.parser.ContainerFactory;

import com.ibm.json.java.JSONObject;

public class JsonObject extends org.json.simple.JSONObject {

	static final ContainerFactory FACTORY = new ContainerFactory() {
		public java.util.Map createObjectContainer() { return new JsonObject(); }
		public java.util.List creatArrayContainer() { return new JsonArray(); }
	};

	/** Parses a JSON object (the callers ask for strict parsing: lenient is false). */
	public static JsonObject parseString(String text, boolean lenient) throws IOException {
		return JSONObject.parse(text, FACTORY, JsonObject.class);
	}

	/** The value as text (non-string values by their JSON form), or null if absent. */
	public String getString(String key) {
		Object v = get(key);
		if (v == null || v instanceof String)
			return (String) v;
		return org.json.simple.JSONValue.toJSONString(v);
	}
}
