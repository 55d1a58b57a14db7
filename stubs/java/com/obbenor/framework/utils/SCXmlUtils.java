/* Stand-in for the host platform: not the real host. The framework's DOM helpers: those of SCXmlUtil plus serialisation and Y/N flags. */
package com.obbenor.framework.utils;

import org.w3c.dom.Element;

import com.obbenor.baseutil.SCXmlUtil;

public class SCXmlUtils extends SCXmlUtil {
	private SCXmlUtils() {
	}

	/** The element as XML text, without the XML declaration; null for null. */
	public static String getString(Element e) {
		return serialize(e);
	}

	/** Writes the flag as "Y" or "N". */
	public static void setAttribute(Element e, String name, boolean value) {
		e.setAttribute(name, value ? "Y" : "N");
	}
}
