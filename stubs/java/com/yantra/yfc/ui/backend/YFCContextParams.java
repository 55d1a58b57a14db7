/* Stand-in for the host back end: not the real host. The console parameters of a request. */
package com.yantra.yfc.ui.backend;

import javax.servlet.http.HttpServletRequest;

public class YFCContextParams {
	private final HttpServletRequest request;

	private YFCContextParams(HttpServletRequest request) {
		this.request = request;
	}

	public static YFCContextParams getInstance(HttpServletRequest request) {
		return new YFCContextParams(request);
	}

	/** The application of the web application: its context path without the slash, else "sbc". */
	public String getConsoleApplicationId() {
		String path = request.getContextPath();
		return path == null || path.length() <= 1 ? "sbc" : path.substring(1);
	}
}
