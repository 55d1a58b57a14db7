/*
 * Stand-in for the host back end: not the real host. A template element whose attribute values
 * of the form "request:name" are replaced by that request parameter.
 */
package com.yantra.yfc.ui.backend.util;

import com.obbenor.framework.utils.SCXmlUtils;
import com.yantra.yfc.dom.YFCElement;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

public class DynamicXML {
	private final YFCElement template;

	public DynamicXML(YFCElement template) {
		this.template = template;
	}

	public YFCElement getElement(HttpServletRequest request) {
		Element copy = SCXmlUtils.getCopy((Element) template.getDOMNode());
		NodeList all = copy.getElementsByTagName("*");
		for (int i = -1; i < all.getLength(); i++) {
			NamedNodeMap attrs = (i < 0 ? copy : all.item(i)).getAttributes();
			for (int j = 0; j < attrs.getLength(); j++) {
				Attr attr = (Attr) attrs.item(j);
				if (attr.getValue().startsWith("request:")) {
					String value = request.getParameter(attr.getValue().substring("request:".length()));
					attr.setValue(value == null ? "" : value);
				}
			}
		}
		return new YFCElement(copy);
	}
}
