/* Stand-in for the framework's JSON array type: a json-simple JSONArray (an ArrayList) with a
 * static parse; elements that are objects are this package's JSONObject. */
package com.ibm.json.java;

import java.io.IOException;

public class JSONArray extends org.json.simple.JSONArray {

	public static JSONArray parse(String text) throws IOException {
		return JSONObject.parse(text, JSONObject.FACTORY, JSONArray.class);
	}
}
