/* Stand-in for the host web framework: not the real host. Loads wizard definitions by their root's id. */
package com.obbenor.ui.web.platform.helpers;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.ui.web.framework.SCUIException;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SCUIWizardHelper {
	private static final Map<String, Element> wizards = new ConcurrentHashMap<String, Element>();

	public static void loadWizardXml(String path, ServletContext servletContext) {
		wizards.put(path, readXml(path, servletContext).getDocumentElement());
	}

	public static Map<String, Element> getWizards() {
		return wizards;
	}

	/** The XML file of the web application; a missing or malformed one fails with filePath. */
	public static Document readXml(String path, ServletContext servletContext) {
		InputStream in = path == null ? null : servletContext.getResourceAsStream(path);
		Document doc = in == null ? null : SCXmlUtils.createFromStream(in);
		if (doc == null) {
			SCUIException ex = new SCUIException(in == null ? "file_not_found" : "file_wrong_format");
			ex.setAttribute("filePath", path);
			throw ex;
		}
		return doc;
	}
}
