/*
 * Stand-in for the host's sign-in service: not the real host, and no password store. Takes
 * UserId and EnterpriseCode, puts in the session what the host puts there (login id,
 * CurrentOrganization, MenuData, user preferences), sets SCUI_SECURITY_RESPONSE and runs the
 * post-authentication provider that the context-param scui-post-authentication-provider names.
 */
package com.obbenor.ui.web.framework.servlets;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.context.SCUIUserPreferences;
import com.obbenor.ui.web.framework.extensions.ISCUIPostAuthenticationProvider;
import com.obbenor.ui.web.framework.helpers.SCUIAuthorizationHelper;
import com.obbenor.ui.web.framework.security.SCUISecurityResponse;
import com.obbenor.ui.web.framework.utils.SCUIContextHelper;
import com.obbenor.ui.web.platform.localization.SCUILocale;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.ui.backend.util.APIManager;
import com.yantra.yfc.util.YFCLocale;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SCUISignInServlet extends HttpServlet {

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String userId = request.getParameter("UserId");
		Element org = find("Organization", "OrganizationCode", request.getParameter("EnterpriseCode"));
		Element menu = find("MenuData", null, null);
		if (userId == null || userId.trim().length() == 0 || org == null || menu == null) {
			answer(response, false, "Unknown user or enterprise");
			return;
		}
		HttpSession old = request.getSession(false);
		if (old != null) {
			old.invalidate();
		}
		HttpSession session = request.getSession(true);
		session.setAttribute(SCUIContext.LOGIN_ID, userId);
		session.setAttribute("CurrentOrganization", new YFCElement(org));
		session.setAttribute("MenuData", new YFCElement(menu));
		session.setAttribute(SCUIContext.USER_PREFERENCE, new SCUIUserPreferences(new SCUILocale(new YFCLocale("en", "US"))));
		SCUIContext uiContext = SCUIContextHelper.getUIContext(request, response);
		request.setAttribute("SCUI_SECURITY_RESPONSE", new SCUISecurityResponse());
		ISCUIPostAuthenticationProvider provider = (ISCUIPostAuthenticationProvider) SCUIAuthorizationHelper.provider(getServletContext(),
				"scui-post-authentication-provider", null);
		SCUISecurityResponse result = provider.postAuthenticate(uiContext);
		if (!result.getReturnStatus()) {
			session.invalidate();
		}
		answer(response, result.getReturnStatus(), result.getErrorMessage());
	}

	/** A copy of the first stored record whose attribute has the value (any record when attr is null). */
	private static Element find(String entity, String attr, String value) {
		for (Element record : APIManager.getInstance().records(entity)) {
			if (attr == null || record.getAttribute(attr).equals(value)) {
				return SCXmlUtils.getCopy(record);
			}
		}
		return null;
	}

	private static void answer(HttpServletResponse response, boolean ok, String error) throws IOException {
		Document doc = SCXmlUtils.createDocument("SignIn");
		doc.getDocumentElement().setAttribute("Status", ok ? "Success" : "Failure");
		if (!ok) {
			doc.getDocumentElement().setAttribute("ErrorMessage", error == null ? "" : error);
			response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
		}
		response.setContentType("text/xml;charset=UTF-8");
		response.getWriter().write(SCXmlUtils.getString(doc.getDocumentElement()));
	}
}
