/*
 * Stand-in for the host web framework's browser call: not the real host. Runs the mashup that
 * mashupId names with the input parameter (XML or JSON) and answers its output as XML, with the
 * display convertors applied.
 */
package com.obbenor.ui.web.framework.servlets;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.ui.web.framework.SCUIException;
import com.obbenor.ui.web.framework.SCUIMashupException;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.ui.web.framework.helpers.SCUIPresentationDataConversionHelper;
import com.obbenor.ui.web.framework.utils.SCUIContextHelper;
import com.obbenor.ui.web.platform.utils.SCUIXAPIActionUtils;
import com.yantra.yfc.ui.backend.util.APIManager;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class SCUIMashupServlet extends HttpServlet {

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
		SCUIContext uiContext = SCUIContextHelper.getUIContext(request, response);
		if (uiContext.getSecurityContext().getLoginId() == null) {
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "not signed in");
			return;
		}
		response.setContentType("text/xml;charset=UTF-8");
		try {
			Object output = SCUIMashupHelper.invokeMashup(request.getParameter("mashupId"),
					SCUIXAPIActionUtils.getInputElement(uiContext, "input"), uiContext);
			if (output instanceof Element) {
				SCUIPresentationDataConversionHelper.applyConvertors((Element) output, uiContext);
				response.getWriter().write(SCXmlUtils.getString((Element) output));
			}
		} catch (APIManager.XMLExceptionWrapper e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			response.getWriter().write(e.getMessage());
		} catch (SCUIMashupException | SCUIException | IllegalArgumentException e) {
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			response.getWriter().write("<Error Message=\"" + org.owasp.encoder.Encode.forXmlAttribute(String.valueOf(e.getMessage())) + "\"/>");
		}
	}
}
