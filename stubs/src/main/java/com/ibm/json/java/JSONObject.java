/* Stand-in for the framework's JSON object type: a json-simple JSONObject (a HashMap) with a
 * static parse; nested objects and arrays come back as this package's JSONObject / JSONArray. */
package com.ibm.json.java;

import java.io.IOException;
import java.util.Map;

import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class JSONObject extends org.json.simple.JSONObject {

	static final ContainerFactory FACTORY = new ContainerFactory() {
		public java.util.Map createObjectContainer() { return new JSONObject(); }
		public java.util.List creatArrayContainer() { return new JSONArray(); }
	};

	public static JSONObject parse(String text) throws IOException {
		return parse(text, FACTORY, JSONObject.class);
	}

	/**
	 * Parses JSON text whose objects and arrays the factory makes; the result must be of the given
	 * type. com.ibm.bi.json parses through here too.
	 */
	public static <T> T parse(String text, ContainerFactory factory, Class<T> type) throws IOException {
		if (text == null)
			throw new IOException("No JSON text");
		Object o;
		try {
			o = new JSONParser().parse(text, factory);
		} catch (ParseException e) {
			throw new IOException("Invalid JSON: " + e + " in: " + text);
		}
		if (!type.isInstance(o))
			throw new IOException("JSON text is not " + (Map.class.isAssignableFrom(type) ? "an object" : "an array")
				+ ": " + text);
		return type.cast(o);
	}
}
