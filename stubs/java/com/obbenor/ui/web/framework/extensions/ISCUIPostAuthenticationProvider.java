/* Stand-in for the host web framework: not the real host. The hook that runs after sign-in. */
package com.obbenor.ui.web.framework.extensions;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.security.SCUISecurityResponse;

import javax.servlet.http.HttpSessionEvent;

public interface ISCUIPostAuthenticationProvider {
	void init();

	SCUISecurityResponse postAuthenticate(SCUIContext uiContext);

	void sessionDestroyed(HttpSessionEvent sessionEvent);
}
