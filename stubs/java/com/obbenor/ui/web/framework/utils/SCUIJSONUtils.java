/* Stand-in for the host platform: not the real host. XML <-> JSON: {"Tag": {attributes..., Child: {...} or [{...}, ...]}}. */
package com.obbenor.ui.web.framework.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

import com.obbenor.baseutil.SCXmlUtil;
import com.obbenor.ui.web.framework.context.SCUIContext;

public class SCUIJSONUtils {
	/** Root tag used when the JSON does not name a single root object. */
	private static final String DEFAULT_ROOT = "root-name";

	private SCUIJSONUtils() {
	}

	public static String getJSONFromXML(Document doc, SCUIContext ctx) {
		return getJSONObjectFromXML(doc, ctx).toString();
	}

	public static String getJSONFromXML(Document doc, SCUIContext ctx, HashMap xPathMap) {
		return getJSONFromXML(doc, ctx);
	}

	public static String getJSONFromXML(Element e, SCUIContext ctx) {
		return getJSONObjectFromXML(e, ctx).toString();
	}

	public static String getJSONFromXML(Element e, SCUIContext ctx, HashMap xPathMap) {
		return getJSONFromXML(e, ctx);
	}

	public static JSONObject getJSONObjectFromXML(Document doc, SCUIContext ctx) {
		return getJSONObjectFromXML(doc == null ? null : doc.getDocumentElement(), ctx);
	}

	public static JSONObject getJSONObjectFromXML(Element e, SCUIContext ctx, HashMap xPathMap) {
		return getJSONObjectFromXML(e, ctx);
	}

	/** {"<tag>": content}; an empty object for null. */
	public static JSONObject getJSONObjectFromXML(Element e, SCUIContext ctx) {
		JSONObject out = new JSONObject();
		if (e != null) {
			put(out, e.getNodeName(), toJSON(e));
		}
		return out;
	}

	public static String toString(JSONObject json) {
		return json == null ? null : json.toString();
	}

	/** Attributes as string properties; children by tag: one -> object, several -> array. */
	private static JSONObject toJSON(Element e) {
		JSONObject o = new JSONObject();
		NamedNodeMap attrs = e.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Attr a = (Attr) attrs.item(i);
			put(o, a.getName(), a.getValue());
		}
		Map<String, List<Element>> byTag = new LinkedHashMap<String, List<Element>>();
		for (Element c : SCXmlUtil.getChildrenList(e)) {
			List<Element> l = byTag.get(c.getNodeName());
			if (l == null) {
				l = new ArrayList<Element>();
				byTag.put(c.getNodeName(), l);
			}
			l.add(c);
		}
		for (Map.Entry<String, List<Element>> en : byTag.entrySet()) {
			if (en.getValue().size() == 1) {
				put(o, en.getKey(), toJSON(en.getValue().get(0)));
			} else {
				JSONArray arr = new JSONArray();
				for (Element c : en.getValue()) {
					arr.add(toJSON(c));
				}
				put(o, en.getKey(), arr);
			}
		}
		return o;
	}

	private static void put(JSONObject o, String key, Object value) {
		try {
			o.put(key, value);
		} catch (JSONException ex) {
			throw new IllegalStateException(ex);
		}
	}

	/**
	 * Parses (lenient) JSON into XML. A single key holding an object names the root; otherwise
	 * the root is "root-name" over the whole object. Null or blank text gives null.
	 */
	public static Document getXmlFromJSON(String text) {
		if (text == null || text.trim().isEmpty()) {
			return null;
		}
		org.json.JSONObject json;
		try {
			json = new org.json.JSONObject(text);
		} catch (RuntimeException ex) {
			throw new IllegalArgumentException("Not a JSON object: " + ex.getMessage(), ex);
		}
		String rootName = DEFAULT_ROOT;
		org.json.JSONObject content = json;
		if (json.length() == 1) {
			String key = json.keys().next();
			if (json.get(key) instanceof org.json.JSONObject) {
				rootName = key;
				content = json.getJSONObject(key);
			}
		}
		Document doc = SCXmlUtil.createDocument(rootName);
		fill(doc.getDocumentElement(), content);
		return doc;
	}

	/** Plain values become attributes, objects child elements, arrays one child element per entry. */
	private static void fill(Element el, org.json.JSONObject o) {
		for (String key : o.keySet()) {
			Object v = o.get(key);
			if (v instanceof org.json.JSONObject) {
				fill(SCXmlUtil.createChild(el, key), (org.json.JSONObject) v);
			} else if (v instanceof org.json.JSONArray) {
				for (Object entry : (org.json.JSONArray) v) {
					Element child = SCXmlUtil.createChild(el, key);
					if (entry instanceof org.json.JSONObject) {
						fill(child, (org.json.JSONObject) entry);
					} else {
						child.setAttribute("value", plain(entry));
					}
				}
			} else {
				el.setAttribute(key, plain(v));
			}
		}
	}

	private static String plain(Object v) {
		return v == null || v == org.json.JSONObject.NULL ? "" : String.valueOf(v);
	}
}
