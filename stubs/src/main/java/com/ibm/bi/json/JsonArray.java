/* Stand-in for the framework's REST JSON array: a json-simple JSONArray (an ArrayList) that
 * writes itself as JSON and hands out its elements typed. */
package com.ibm.bi.json;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class JsonArray extends org.json.simple.JSONArray {

	public static JsonArray parseString(String text) throws IOException {
		Object o = JsonObject.parseAny(text);
		if (!(o instanceof JsonArray))
			throw new IOException("JSON text is not an array: " + text);
		return (JsonArray) o;
	}

	/** The elements as the given type; an element of another type throws ClassCastException. */
	public <T> Iterable<T> items(Class<T> type) {
		List<T> list = new ArrayList<T>();
		for (int i = 0; i < size(); i++)
			list.add(type.cast(get(i)));
		return list;
	}
}
