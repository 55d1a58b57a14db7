/*
 * Stand-in for the host web framework: not the real host. The display convertors: by attribute
 * name, or by element path ("/Root/Child/..."), applied to an output before it is rendered.
 */
package com.obbenor.ui.web.framework.helpers;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.presentation.data.ISCUIDataConvertor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SCUIPresentationDataConversionHelper {
	private static final Map<String, ISCUIDataConvertor> attributeConvertors = new ConcurrentHashMap<String, ISCUIDataConvertor>();
	private static final Map<String, ISCUIDataConvertor> elementConvertors = new ConcurrentHashMap<String, ISCUIDataConvertor>();

	public static void registerConvertor(String attrName, ISCUIDataConvertor convertor, int priority, ServletContext servletContext) {
		attributeConvertors.put(attrName, convertor);
	}

	public static void registerElementConvertor(String path, ISCUIDataConvertor convertor, int priority, ServletContext servletContext) {
		elementConvertors.put(path, convertor);
	}

	@SuppressWarnings("unchecked")
	public static void applyConvertors(Element output, SCUIContext uiContext) {
		if (output == null) {
			return;
		}
		for (Map.Entry<String, ISCUIDataConvertor> e : elementConvertors.entrySet()) {
			String path = e.getKey().startsWith("/") ? e.getKey().substring(1) : e.getKey();
			int slash = path.indexOf('/');
			if (path.equals(output.getNodeName())) {
				e.getValue().convertValue(output.getNodeName(), output, uiContext);
			} else if (slash > 0 && path.substring(0, slash).equals(output.getNodeName())) {
				for (Element el : SCXmlUtils.getElements(output, path.substring(slash + 1))) {
					e.getValue().convertValue(el.getNodeName(), el, uiContext);
				}
			}
		}
		NodeList all = output.getElementsByTagName("*");
		for (int i = -1; i < all.getLength(); i++) {
			Element el = i < 0 ? output : (Element) all.item(i);
			for (Map.Entry<String, ISCUIDataConvertor> e : attributeConvertors.entrySet()) {
				if (el.hasAttribute(e.getKey())) {
					el.setAttribute(e.getKey(), (String) e.getValue().convertValue(e.getKey(), el.getAttribute(e.getKey()), uiContext));
				}
			}
		}
	}
}
