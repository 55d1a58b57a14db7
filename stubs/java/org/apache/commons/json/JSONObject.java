/* Stand-in for the host platform: not the real host. JSON object: a thin layer over org.json.JSONObject. */
package org.apache.commons.json;

public class JSONObject {
	final org.json.JSONObject json;

	public JSONObject() {
		this(new org.json.JSONObject());
	}

	JSONObject(org.json.JSONObject json) {
		this.json = json;
	}

	/** The value of key; nested objects and arrays come back as this package's JSONObject/JSONArray. */
	public Object get(String key) throws JSONException {
		Object v = json.opt(key);
		if (v == null) {
			throw new JSONException("JSONObject[\"" + key + "\"] not found.");
		}
		return wrap(v);
	}

	public JSONObject getJSONObject(String key) throws JSONException {
		Object v = get(key);
		if (!(v instanceof JSONObject)) {
			throw new JSONException("JSONObject[\"" + key + "\"] is not a JSONObject.");
		}
		return (JSONObject) v;
	}

	/** Sets key to value (null removes it); returns the previous value or null. */
	public Object put(String key, Object value) throws JSONException {
		try {
			Object old = json.opt(key);
			json.put(key, unwrap(value));
			return old == null ? null : wrap(old);
		} catch (RuntimeException e) {
			throw new JSONException(e.getMessage());
		}
	}

	@Override
	public String toString() {
		return json.toString();
	}

	static Object wrap(Object v) {
		if (v instanceof org.json.JSONObject) {
			return new JSONObject((org.json.JSONObject) v);
		}
		if (v instanceof org.json.JSONArray) {
			return new JSONArray((org.json.JSONArray) v);
		}
		return v == org.json.JSONObject.NULL ? null : v;
	}

	static Object unwrap(Object v) {
		if (v instanceof JSONObject) {
			return ((JSONObject) v).json;
		}
		return v instanceof JSONArray ? ((JSONArray) v).array : v;
	}
}
