/* Stand-in for the framework's JSON object type: a json-simple JSONObject (a HashMap) with a
 * static parse; nested objects and arrays come back as this package's JSONObject / JSONArray. */
package com.ibm.json.java;

import java.io.IOException;

import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class JSONObject extends org.json.simple.JSONObject {

	private static final ContainerFactory FACTORY = new ContainerFactory() {
		public java.util.Map createObjectContainer() { return new JSONObject(); }
		public java.util.List creatArrayContainer() { return new JSONArray(); }
	};

	/** Parses any JSON text into JSONObject / JSONArray / String / Long / Double / Boolean / null. */
	static Object parseAny(String text) throws IOException {
		if (text == null)
			throw new IOException("No JSON text");
		try {
			return new JSONParser().parse(text, FACTORY);
		} catch (ParseException e) {
			throw new IOException("Invalid JSON: " + e + " in: " + text);
		}
	}

	public static JSONObject parse(String text) throws IOException {
		Object o = parseAny(text);
		if (!(o instanceof JSONObject))
			throw new IOException("JSON text is not an object: " + text);
		return (JSONObject) o;
	}

}
