/*
 * Stand-in for the host web framework: not the real host. The host's entry for an SCUIAction:
 * refuses a request without a signed-in user, builds the UI context and runs onExecute, whose
 * answer is the result name.
 */
package com.obbenor.ui.web.platform.struts;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.utils.SCUIContextHelper;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.AbstractInterceptor;

import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.ServletActionContext;

public class SCUIActionInterceptor extends AbstractInterceptor {
	@Override
	public String intercept(ActionInvocation invocation) throws Exception {
		SCUIContext uiContext = SCUIContextHelper.getUIContext(ServletActionContext.getRequest(), ServletActionContext.getResponse());
		if (uiContext.getSecurityContext().getLoginId() == null) {
			uiContext.getResponse().sendError(HttpServletResponse.SC_UNAUTHORIZED, "not signed in");
			return null;
		}
		Object action = invocation.getAction();
		return action instanceof SCUIAction ? ((SCUIAction) action).onExecute(uiContext) : invocation.invoke();
	}
}
