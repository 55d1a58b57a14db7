/*
 * Servlet filter that, for each request, sets the calling organization code on the UI context
 * before passing the request down the chain. A non-empty request parameter wins; otherwise the
 * organization element stored in the session supplies its code. The WUFConsole/BusinessCenter log
 * registry entry and an optional timer bracket the call. A finally block undoes both even when a
 * later filter or servlet throws.
 */
package com.obbenor.sbc.core.filters;

import com.obbenor.sbc.core.SBCConstants;
import com.obbenor.sbc.core.utils.SBCSessionUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.utils.SCUIContextHelper;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.log.YFCLogRegistry;
import com.yantra.yfc.util.YFCCommon;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Sets the calling organization on the UI context for each request, taken from the request parameter
 * or, failing that, from the current context organization kept in the session.
 */
public class SBCCoreFilter implements Filter{
	/**
	 * Shared by every request; used only for the optional timer around doFilter.
	 */
	private static YFCLogCategory logger = YFCLogCategory.instance(SBCCoreFilter.class);
	
	public void init(FilterConfig filterConfig) throws ServletException { }
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		if(logger.isTimerEnabled()){
			logger.beginTimer("SBC Core Filter: doFilter");
		}
		
		// Added before any work so logging from the rest of the chain runs under this entry; the
		// finally block removes it again.
		YFCLogRegistry.add("WUFConsole", "BusinessCenter");

		try {
			SCUIContext uiContext = SCUIContextHelper.getUIContext((HttpServletRequest) request, (HttpServletResponse) response);
			
			// The parameter takes precedence over the session; an empty or absent value counts as
			// not given.
			String contextCallOrg = request.getParameter(SBCConstants.CONTEXT_CALLING_ORGANIZATION_CODE);
			
			if (!YFCCommon.isVoid(contextCallOrg)) {
				uiContext.setCallingOrganizationCode(contextCallOrg);
			} else {
			// Fallback when the parameter is absent or empty; if the session holds no organization
			// either, the context's calling organization is left as it was.
			YFCElement yfcElemCurrentOrg = (YFCElement) SBCSessionUtils.getObjFromSession(uiContext.getSession(), SBCConstants.SESSION_CURRENT_CONTEXT_ORGANIZATION);
			
				if (!YFCCommon.isVoid(yfcElemCurrentOrg)) {
					uiContext.setCallingOrganizationCode(yfcElemCurrentOrg.getAttribute(SBCConstants.ORGANIZATION_CODE));
				}
			}
			
			// Called inside try so the registry entry and timer are cleaned up whether the chain
			// returns or throws.
			chain.doFilter(request, response);
		} finally {
			YFCLogRegistry.remove("WUFConsole", "BusinessCenter");
			if(logger.isTimerEnabled()){
				logger.endTimer("SBC Core Filter: doFilter");
			}
		}
	}

	public void destroy() {
	}

}
