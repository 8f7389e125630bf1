/* Stand-in for the framework's REST JSON object: a json-simple JSONObject (a HashMap) that
 * writes itself as JSON (toString) and parses JSON text; nested values come back as
 * JsonObject / JsonArray. */
package com.ibm.bi.json;

import java.io.IOException;

import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class JsonObject extends org.json.simple.JSONObject {

	private static final ContainerFactory FACTORY = new ContainerFactory() {
		public java.util.Map createObjectContainer() { return new JsonObject(); }
		public java.util.List creatArrayContainer() { return new JsonArray(); }
	};

	static Object parseAny(String text) throws IOException {
		if (text == null)
			throw new IOException("No JSON text");
		try {
			return new JSONParser().parse(text, FACTORY);
		} catch (ParseException e) {
			throw new IOException("Invalid JSON: " + e + " in: " + text);
		}
	}

	/**
	 * Parses a JSON object. With lenient, empty or blank text gives an empty object instead of
	 * an IOException.
	 */
	public static JsonObject parseString(String text, boolean lenient) throws IOException {
		if (lenient && (text == null || text.trim().length() == 0))
			return new JsonObject();
		Object o = parseAny(text);
		if (!(o instanceof JsonObject))
			throw new IOException("JSON text is not an object: " + text);
		return (JsonObject) o;
	}

	/** The value as text (non-string values by their JSON form), or null if absent. */
	public String getString(String key) {
		Object v = get(key);
		if (v == null || v instanceof String)
			return (String) v;
		return org.json.simple.JSONValue.toJSONString(v);
	}
}
