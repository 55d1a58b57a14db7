/*
 * Stand-in for the host web framework: not the real host. The per-request UI context over the
 * request, response, session and servlet context; attributes live on the request.
 */
package com.obbenor.ui.web.framework.context;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SCUIContext {
	/** Session attribute that holds the signed-in login id. */
	public static final String LOGIN_ID = "SCUI_LOGIN_ID";
	/** Session attribute that holds the user's preferences. */
	public static final String USER_PREFERENCE = "SCUI_USER_PREFERENCE";
	/** Request attribute that holds the calling organization code. */
	public static final String CALLING_ORG = "SCUI_CALLING_ORGANIZATION_CODE";

	private final HttpServletRequest request;
	private final HttpServletResponse response;
	private final ServletContext servletContext;

	public SCUIContext(HttpServletRequest request, HttpServletResponse response, ServletContext servletContext) {
		this.request = request;
		this.response = response;
		this.servletContext = servletContext;
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public HttpServletResponse getResponse() {
		return response;
	}

	public ServletContext getServletContext() {
		return servletContext;
	}

	public HttpSession getSession() {
		return request.getSession();
	}

	public HttpSession getLocalSession() {
		return request.getSession();
	}

	public Object getAttribute(String name) {
		return request.getAttribute(name);
	}

	public void setAttribute(String name, Object value) {
		request.setAttribute(name, value);
	}

	public void replaceAttribute(String name, Object value) {
		request.setAttribute(name, value);
	}

	public void setCallingOrganizationCode(String orgCode) {
		request.setAttribute(CALLING_ORG, orgCode);
	}

	public SCUIUserPreferences getUserPreferences() {
		HttpSession session = request.getSession(false);
		return session == null ? null : (SCUIUserPreferences) session.getAttribute(USER_PREFERENCE);
	}

	public SecurityContext getSecurityContext() {
		return new SecurityContext();
	}

	public WebContext getWebContext() {
		return new WebContext();
	}

	/** The signed-in user, as the sign-in put it in the session. */
	public class SecurityContext {
		public String getLoginId() {
			HttpSession session = request.getSession(false);
			return session == null ? null : (String) session.getAttribute(LOGIN_ID);
		}
	}

	public class WebContext {
		public HttpServletRequest getRequest() {
			return request;
		}
	}
}
