/*
 * Converts XML elements and documents into JSON text or JSONObjects, mostly by passing them to
 * SCUIJSONUtils with an SCUIContext built from the servlet request and response. The
 * String-returning request/response overloads also set the response content type to HTML with the
 * API manager's default encoding before converting. getJSONFromElementMap writes a map of elements
 * as one JSON-like object, with each entry appended to a shared StringBuffer. formatForTree reads
 * a JSON list of namespace and path pairs from the request, follows each path into an element held
 * on the UI context, and returns the values it finds keyed by the last path segment.
 */
package com.obbenor.sbc.core.utils;

import com.obbenor.sbc.common.util.SBCUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.utils.SCUIContextHelper;
import com.obbenor.ui.web.framework.utils.SCUIJSONUtils;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.ui.backend.util.APIManager;
import com.yantra.yfc.util.YFCCommon;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SBCJSONUtils {
	private static YFCLogCategory log = YFCLogCategory.instance(SBCJSONUtils.class.getName());

	/**
	 * Map keys must be Strings and values Elements or null, or the casts in convertMapToJSON fail.
	 * The entries are wrapped in braces, so two entries A and B give "{ A : {...}, B : {...}}".
	 */
	public static String getJSONFromElementMap(HashMap map, SCUIContext uiContext) {
		StringBuffer sbuff = new StringBuffer();
		sbuff.append("{");
		convertMapToJSON(map, sbuff, uiContext);
		sbuff.append("}");
		return sbuff.toString();

	}

	/**
	 * Emits entries in the map's iteration order and puts a comma between the entries written, so
	 * an empty map leaves the braces empty.
	 */
	private static void convertMapToJSON(HashMap map, StringBuffer sb, SCUIContext uiContext) {

		Set keys = map.keySet();
		Iterator itr = keys.iterator();
		while (itr.hasNext()) {
			String key = (String) itr.next();
			Element elem = (Element) map.get(key);
			// last is worked out before the entry is written. A null value in the middle writes
			// nothing and leaves the commas balanced, while a null value at the end depends on the
			// trailing comma being trimmed.
			boolean last = !itr.hasNext();
			convertMapEntryToJSON(key, elem, uiContext, sb, last);
		}

	}

	/**
	 * A null element writes no key, value or comma; as the last entry it drops the comma that the
	 * entry written before it left.
	 */
	private static void convertMapEntryToJSON(String key, Element data, SCUIContext uiContext, StringBuffer sb, boolean last) {

		if (data != null) {
			String jsonStr = SCUIJSONUtils.getJSONFromXML(data, uiContext);
			// A non-empty ScreenUIID attribute on the element replaces the map key as the output
			// name.
			String screenUIId = data.getAttribute("ScreenUIID");
			if (SCUIUtils.isVoid(screenUIId)) {
				screenUIId = key;
			}
			// The name is written bare, without quotes, followed by the converted element.
			sb.append(" " + screenUIId + " : " + jsonStr);
			if (!last)
				sb.append(",");
		} else if (last && sb.charAt(sb.length() - 1) == ',')
			sb.setLength(sb.length() - 1);

	}

	/**
	 * Converts the whole element, then returns only the named child object as text. If that child
	 * is absent or is not an object, the JSONException is logged and an empty string is returned.
	 */
	public static String getChildJSONFromXML(Element elem, SCUIContext uiContext, String childName) {

		JSONObject jsonObject = SCUIJSONUtils.getJSONObjectFromXML(elem, uiContext);
		String jsonString = "";
		try {
			jsonString = jsonObject.getJSONObject(childName).toString();
		} catch (JSONException e) {
			log.error(e);

		}
		return jsonString;
	}

	/**
	 * Returns JSON representation of the element.
	 * 
	 * @param request
	 * @param response
	 * @param element
	 * @return String
	 */
	public static String getJSONFromXML(HttpServletRequest request, HttpServletResponse response, Element element) {
		SCUIContext uiContext = SCUIContextHelper.getUIContext(request, response);
		// The content type is set before conversion in every String-returning overload here, while
		// the JSONObject overloads leave the response untouched.
		uiContext.getResponse().setContentType("text/html;charset=" + APIManager.getInstance().getDefaultEncoding());
		return SCUIJSONUtils.getJSONFromXML(element, uiContext);

	}

	public static String getJSONFromXML(HttpServletRequest request, HttpServletResponse response, Element element, HashMap xPathMap) {
		SCUIContext uiContext = SCUIContextHelper.getUIContext(request, response);
		uiContext.getResponse().setContentType("text/html;charset=" + APIManager.getInstance().getDefaultEncoding());
		return SCUIJSONUtils.getJSONFromXML(element, uiContext, xPathMap);
	}

	/**
	 * Returns JSON representation of the document.
	 * 
	 * @param request
	 * @param response
	 * @param document
	 * @return String
	 */
	public static String getJSONFromXML(HttpServletRequest request, HttpServletResponse response, Document document) {
		SCUIContext uiContext = SCUIContextHelper.getUIContext(request, response);
		uiContext.getResponse().setContentType("text/html;charset=" + APIManager.getInstance().getDefaultEncoding());
		return SCUIJSONUtils.getJSONFromXML(document, uiContext);

	}

	public static String getJSONFromXML(HttpServletRequest request, HttpServletResponse response, Document document, HashMap xPathMap) {
		SCUIContext uiContext = SCUIContextHelper.getUIContext(request, response);
		uiContext.getResponse().setContentType("text/html;charset=" + APIManager.getInstance().getDefaultEncoding());
		return SCUIJSONUtils.getJSONFromXML(document, uiContext, xPathMap);

	}

	/**
	 * Returns JSONObject of the element.
	 * 
	 * @param request
	 * @param response
	 * @param element
	 * @return JSONObject
	 */
	public static JSONObject getJSONObjectFromXML(HttpServletRequest request, HttpServletResponse response, Element element) {
		SCUIContext uiContext = SCUIContextHelper.getUIContext(request, response);
		return SCUIJSONUtils.getJSONObjectFromXML(element, uiContext);
	}

	public static JSONObject getJSONObjectFromXML(HttpServletRequest request, HttpServletResponse response, Element element, HashMap xPathMap) {
		SCUIContext uiContext = SCUIContextHelper.getUIContext(request, response);
		return SCUIJSONUtils.getJSONObjectFromXML(element, uiContext, xPathMap);
	}

	/**
	 * Returns JSONObject of the document.
	 * 
	 * @param request
	 * @param response
	 * @param document
	 * @return JSONObject
	 */

	public static JSONObject getJSONObjectFromXML(HttpServletRequest request, HttpServletResponse response, Document document) {
		SCUIContext uiContext = SCUIContextHelper.getUIContext(request, response);
		return SCUIJSONUtils.getJSONObjectFromXML(document, uiContext);
	}

	/**
	 * The request parameter sbctreeloader must hold a JSON array of objects, each with OutputNS
	 * (the name of a UI context attribute holding an Element) and ElementPath (slash-separated
	 * keys). For example, ElementPath "Order/OrderLines/OrderLine" adds {"OrderLine":[...]}, taken
	 * from that element's JSON.
	 */
	public static String formatForTree(HttpServletRequest request, HttpServletResponse response) {

		SCUIContext uiContext = SCUIContextHelper.getUIContext(request, response);
		String stringToConvert = uiContext.getRequest().getParameter("sbctreeloader").toString();
		// The parameter is wrapped under an array key and round-tripped through XML so that it
		// comes back as a JSONObject. A one-item array comes back as a single object, which is
		// wrapped into an array below.
		Document tempDoc = SCUIJSONUtils.getXmlFromJSON("{'array':" + stringToConvert + "}");
		JSONObject json = SCUIJSONUtils.getJSONObjectFromXML(tempDoc, uiContext);
		Object arrayObj = null;
		try {
			arrayObj = json.getJSONObject("root-name").get("array");

		} catch (JSONException jsonEx) {

			// On failure arrayObj stays null, namespaces stays empty and the loop runs zero times,
			// so an empty tree is returned.
			log.error(jsonEx);

		} // end of try-catch

		JSONArray namespaces = new JSONArray();

		if (arrayObj instanceof JSONArray)
			namespaces = (JSONArray) arrayObj;
		else if (arrayObj instanceof JSONObject) {
			namespaces = new JSONArray();
			namespaces.add((JSONObject) arrayObj);
		} // end of if-else

		JSONObject treedata = new JSONObject();

		try {

			for (int i = 0; i < namespaces.size(); i++) {

				JSONObject returnData = (JSONObject) namespaces.get(i);
				Element outElem = (Element) uiContext.getAttribute((String) returnData.get("OutputNS"));
				String xpath = (String) returnData.get("ElementPath");
				String[] pathArr = xpath.split("/");

				Object currentElem = null;

				// Step 0 takes the first key from the element's JSON, and later steps descend one
				// key at a time. Once an empty object {} is reached it stays in place and is set
				// to null at the final step, so any empty object along a path of two or more
				// segments yields no entry.
				for (int j = 0; j < pathArr.length; j++) {
					if (j == 0)
						currentElem = getJSONObjectFromXML(request, response, outElem).getJSONObject(pathArr[j]);
					else {
						String empty = "{}";
						String currentString = currentElem.toString();
						// The value is compared case-insensitively with the literal "{}", using
						// the user's locale.
						if (!YFCCommon.equalsIgnoreCase(empty, currentString, SBCUtils.getULocale(uiContext)))
							currentElem = ((JSONObject) currentElem).get(pathArr[j]);
						else {
							if (j == pathArr.length - 1) {
								currentElem = null;
							}
						} // end of if-else

					} // end of if-else

				} // end of for

				if (currentElem != null) {
					// The value found is parsed as a JSON array; a single element comes back as an
					// object and is wrapped into a one-element array.
					treedata.put(pathArr[pathArr.length - 1], new JSONArray(currentElem instanceof JSONObject ? "[" + currentElem + "]" : currentElem.toString()));
				}
			}
		} catch (JSONException e) {

			// An exception stops the remaining entries, but entries already put into treedata are
			// still returned.
			log.error(e);
		}

		return SCUIJSONUtils.toString(treedata);

	}

}
