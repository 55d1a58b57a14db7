/* Stand-in for the host web framework: not the real host. The UI context of a servlet request. */
package com.obbenor.ui.web.framework.utils;

import com.obbenor.ui.web.framework.context.SCUIContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SCUIContextHelper {

	public static SCUIContext getUIContext(HttpServletRequest request, HttpServletResponse response) {
		return new SCUIContext(request, response, request.getServletContext());
	}
}
