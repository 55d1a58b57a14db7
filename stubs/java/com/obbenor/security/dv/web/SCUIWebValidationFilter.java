/*
 * Stand-in for the host web framework: not the real host. Refuses a request whose parameter
 * breaks a rule of the adapter that the context-param scui-param-validation-adapter names.
 */
package com.obbenor.security.dv.web;

import com.obbenor.security.dv.SCValidator;
import com.obbenor.ui.web.framework.helpers.SCUIAuthorizationHelper;
import com.obbenor.ui.web.platform.security.SCUIImplParamValueValidationAdapter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SCUIWebValidationFilter implements Filter {

	public void init(FilterConfig filterConfig) {
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		if (!SCUIWebValidationUtils.suppressRequestValidation(request.getServletContext())) {
			SCUIImplParamValueValidationAdapter adapter = (SCUIImplParamValueValidationAdapter) SCUIAuthorizationHelper.provider(
					request.getServletContext(), "scui-param-validation-adapter", SCUIImplParamValueValidationAdapter.class.getName());
			String bad = new SCValidator().validate(adapter, (HttpServletRequest) request, (HttpServletResponse) response);
			if (bad != null) {
				((HttpServletResponse) response).sendError(HttpServletResponse.SC_BAD_REQUEST, "Invalid value of parameter " + bad);
				return;
			}
		}
		chain.doFilter(request, response);
	}

	public void destroy() {
	}
}
