/* Stand-in for the framework's REST JSON array: a json-simple JSONArray (an ArrayList) that
 * writes itself as JSON and hands out its elements typed. */
package com.ibm.bi.json;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.ibm.json.java.JSONObject;

public class JsonArray extends org.json.simple.JSONArray {

	public static JsonArray parseString(String text) throws IOException {
		return JSONObject.parse(text, JsonObject.FACTORY, JsonArray.class);
	}

	/** The elements as the given type; an element of another type throws ClassCastException. */
	public <T> Iterable<T> items(Class<T> type) {
		List<T> list = new ArrayList<T>();
		for (int i = 0; i < size(); i++)
			list.add(type.cast(get(i)));
		return list;
	}
}
