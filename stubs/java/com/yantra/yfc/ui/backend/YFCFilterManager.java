/* Stand-in for the host back end: not the real host. The console's request filters: a signed-in user is required. */
package com.yantra.yfc.ui.backend;

import com.obbenor.ui.web.framework.utils.SCUIContextHelper;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class YFCFilterManager {
	private static final YFCFilterManager INSTANCE = new YFCFilterManager();

	public static YFCFilterManager getInstance(ServletContext servletContext) {
		return INSTANCE;
	}

	/** false when the request was refused and answered. */
	public boolean processRequest(HttpServletRequest request, HttpServletResponse response) throws IOException {
		if (SCUIContextHelper.getUIContext(request, response).getSecurityContext().getLoginId() == null) {
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "not signed in");
			return false;
		}
		return true;
	}
}
