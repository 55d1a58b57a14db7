/* Stand-in for the host web framework: not the real host. Registers the JS library definition files. */
package com.obbenor.ui.web.framework.helpers;

import com.obbenor.ui.web.platform.helpers.SCUIWizardHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.ServletContext;

public class SCUIJSLibraryHelper {
	private static final List<String> libraries = new CopyOnWriteArrayList<String>();

	public static void loadJSLibraryXml(String path, ServletContext servletContext) {
		SCUIWizardHelper.readXml(path, servletContext);
		libraries.add(path);
	}

	public static List<String> getLoadedLibraries() {
		return libraries;
	}
}
