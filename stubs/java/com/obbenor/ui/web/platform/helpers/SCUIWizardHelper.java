/* Stand-in for the host web framework: not the real host. Reads wizard definitions: a file that is missing or no XML fails. */
package com.obbenor.ui.web.platform.helpers;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.ui.web.framework.SCUIException;

import java.io.InputStream;

import javax.servlet.ServletContext;

import org.w3c.dom.Document;

public class SCUIWizardHelper {
	public static void loadWizardXml(String path, ServletContext servletContext) {
		readXml(path, servletContext);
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
