/* Stand-in for the host web framework: not the real host. Serves the signed-in user's menu (session MenuData) as XML. */
package com.obbenor.ui.web.platform.servlets;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.utils.SCUIContextHelper;
import com.yantra.yfc.dom.YFCElement;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class SCUIIncludeMenuServlet extends HttpServlet {

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		SCUIContext uiContext = SCUIContextHelper.getUIContext(request, response);
		YFCElement menu = uiContext.getSecurityContext().getLoginId() == null ? null : (YFCElement) request.getSession().getAttribute("MenuData");
		if (menu == null) {
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "not signed in");
			return;
		}
		Element menuElement = getMenuElement(SCXmlUtils.getCopy((Element) menu.getDOMNode()), uiContext);
		response.setContentType("text/xml;charset=UTF-8");
		response.getWriter().write(SCXmlUtils.getString(menuElement));
	}

	/** A page includes the menu in its own request, whatever its method. */
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		doGet(request, response);
	}

	protected Element getMenuElement(Element menuElement, SCUIContext uiContext) {
		return menuElement;
	}
}
