/* Stand-in for the host platform: not the real host. JSON array: a thin, list-like layer over org.json.JSONArray. */
package org.apache.commons.json;

public class JSONArray {
	final org.json.JSONArray array;

	public JSONArray() {
		this(new org.json.JSONArray());
	}

	/** Parses JSON array text; JSONException when it is not an array. */
	public JSONArray(String text) throws JSONException {
		try {
			this.array = new org.json.JSONArray(text);
		} catch (RuntimeException e) {
			throw new JSONException(e.getMessage());
		}
	}

	JSONArray(org.json.JSONArray array) {
		this.array = array;
	}

	public boolean add(Object value) {
		array.put(value == null ? org.json.JSONObject.NULL : JSONObject.unwrap(value));
		return true;
	}

	/** Entry at index; nested objects and arrays come back as this package's types. */
	public Object get(int index) {
		if (index < 0 || index >= array.length()) {
			throw new IndexOutOfBoundsException("Index " + index + ", size " + array.length());
		}
		return JSONObject.wrap(array.get(index));
	}

	public int size() {
		return array.length();
	}

	@Override
	public String toString() {
		return array.toString();
	}
}
