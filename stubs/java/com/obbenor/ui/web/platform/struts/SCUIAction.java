/*
 * Stand-in for the host web framework: not the real host. The Struts 2 action base: execute()
 * stays ActionSupport's; SCUIActionInterceptor builds the context and calls onExecute.
 */
package com.obbenor.ui.web.platform.struts;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.opensymphony.xwork2.ActionSupport;
import com.opensymphony.xwork2.interceptor.ParameterNameAware;
import com.yantra.yfc.log.YFCLogCategory;

import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.ServletActionContext;

public abstract class SCUIAction extends ActionSupport implements ParameterNameAware {
	public static final String MASHUPERROR = "MASHUPERROR";
	public static final String APIERROR = "APIERROR";
	protected static YFCLogCategory logger = YFCLogCategory.instance(SCUIAction.class);

	protected abstract String onExecute(SCUIContext uiContext);

	public boolean acceptableParameterName(String parameterName) {
		return true;
	}

	public HttpServletResponse getServletResponse() {
		return ServletActionContext.getResponse();
	}
}
