/*
 * Stand-in for the host web framework: not the real host. The plain XAPI mashup: massageInput,
 * the API of the definition with the caller's input laid over the definition's Input, then
 * massageOutput.
 */
package com.obbenor.ui.web.platform.mashup;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.extensions.ISCUIMashup;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.ui.backend.util.APIManager;

import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SCUIXAPIMashup implements ISCUIMashup {

	public Object execute(Object input, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element in = massageInput((Element) input, mashupMetaData, uiContext);
		Element out = callApi(getApiInput(in, mashupMetaData, uiContext), mashupMetaData);
		return massageOutput(out, mashupMetaData, uiContext);
	}

	public Element massageInput(Element input, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		return input;
	}

	public Element massageOutput(Element output, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		return output;
	}

	/** The name of the definition's API. */
	public static String getApiName(SCUIMashupMetaData mashupMetaData) {
		return SCXmlUtils.getAttribute(SCXmlUtils.getChildElement(mashupMetaData.getMashupElement(), "API"), "Name");
	}

	/**
	 * The definition's Input with the caller's attributes and children laid over it. A definition
	 * attribute "session:Name@Attr" takes that attribute of the session's element Name, and
	 * "session:Name" the session's value Name.
	 */
	public static Document getApiInput(Element input, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element defInput = SCXmlUtils.getFirstChildElement(
				SCXmlUtils.getChildElement(SCXmlUtils.getChildElement(mashupMetaData.getMashupElement(), "API"), "Input"));
		if (defInput == null) {
			return input == null ? null : SCXmlUtils.getCopy(input).getOwnerDocument();
		}
		Element merged = SCXmlUtils.getCopy(defInput);
		NodeList all = merged.getElementsByTagName("*");
		for (int i = -1; i < all.getLength(); i++) {
			NamedNodeMap attrs = (i < 0 ? merged : all.item(i)).getAttributes();
			for (int j = 0; j < attrs.getLength(); j++) {
				if (attrs.item(j).getNodeValue().startsWith("session:")) {
					attrs.item(j).setNodeValue(fromSession(attrs.item(j).getNodeValue().substring(8), uiContext));
				}
			}
		}
		if (input != null) {
			NamedNodeMap attrs = input.getAttributes();
			for (int i = 0; i < attrs.getLength(); i++) {
				Node attr = attrs.item(i);
				merged.setAttribute(attr.getNodeName(), attr.getNodeValue());
			}
			for (Iterator<Element> it = SCXmlUtils.getChildren(input); it.hasNext();) {
				for (Element old : SCXmlUtils.getChildren(merged, it.next().getNodeName())) {
					merged.removeChild(old);
				}
			}
			for (Iterator<Element> it = SCXmlUtils.getChildren(input); it.hasNext();) {
				SCXmlUtils.importElement(merged, it.next());
			}
		}
		return merged.getOwnerDocument();
	}

	private static String fromSession(String ref, SCUIContext uiContext) {
		String[] parts = ref.split("@", 2);
		Object value = uiContext.getSession().getAttribute(parts[0]);
		if (value instanceof YFCElement) {
			value = ((YFCElement) value).getDOMNode();
		}
		if (value instanceof Element && parts.length == 2) {
			return ((Element) value).getAttribute(parts[1]);
		}
		return value == null ? "" : value.toString();
	}

	public static Element callApi(Document apiInput, SCUIMashupMetaData mashupMetaData) {
		return APIManager.getInstance().invoke(getApiName(mashupMetaData), apiInput).getDocumentElement();
	}
}
