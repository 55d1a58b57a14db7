/* Stand-in for the host web framework: not the real host. The default permission check: a signed-in user holds every resource. */
package com.obbenor.ui.web.platform.security;

import com.obbenor.ui.web.framework.context.SCUIContext;

public class SCUIAuthorizationProvider {

	public boolean hasPermission(SCUIContext uiContext, String resourceId) {
		return uiContext.getSecurityContext().getLoginId() != null;
	}
}
