/* Stand-in for the host web framework: not the real host. Request validation switch of the web application. */
package com.obbenor.security.dv.web;

import javax.servlet.ServletContext;

public class SCUIWebValidationUtils {

	public static boolean suppressRequestValidation(ServletContext servletContext) {
		return "true".equalsIgnoreCase(servletContext.getInitParameter("scui-suppress-request-validation"));
	}
}
