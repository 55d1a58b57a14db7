/* Stand-in for the host web framework: not the real host. Loads a JS library definition file; a missing or malformed one fails. */
package com.obbenor.ui.web.framework.helpers;

import com.obbenor.ui.web.platform.helpers.SCUIWizardHelper;

import javax.servlet.ServletContext;

public class SCUIJSLibraryHelper {

	public static void loadJSLibraryXml(String path, ServletContext servletContext) {
		SCUIWizardHelper.readXml(path, servletContext);
	}
}
