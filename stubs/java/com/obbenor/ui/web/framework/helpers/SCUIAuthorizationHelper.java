/*
 * Stand-in for the host web framework: not the real host. Asks the authorization provider that
 * the context-param scui-authorization-provider names.
 */
package com.obbenor.ui.web.framework.helpers;

import com.obbenor.ui.web.framework.SCUIException;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.platform.security.SCUIAuthorizationProvider;

public class SCUIAuthorizationHelper {

	public static boolean hasPermission(SCUIContext uiContext, String resourceId) {
		return ((SCUIAuthorizationProvider) provider(uiContext.getServletContext(), "scui-authorization-provider",
				SCUIAuthorizationProvider.class.getName())).hasPermission(uiContext, resourceId);
	}

	/** One instance per servlet context of the class that the context-param names. */
	public static Object provider(javax.servlet.ServletContext servletContext, String param, String defaultClass) {
		Object provider = servletContext.getAttribute(param);
		if (provider == null) {
			String className = servletContext.getInitParameter(param);
			try {
				provider = Class.forName(className == null ? defaultClass : className).newInstance();
			} catch (Exception e) {
				SCUIException ex = new SCUIException("provider_not_found");
				ex.setAttribute(param, className);
				throw ex;
			}
			servletContext.setAttribute(param, provider);
		}
		return provider;
	}
}
