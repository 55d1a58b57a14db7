/* Stand-in for the host back end: not the real host. A console application: the user's locale from the session. */
package com.yantra.yfc.ui.backend.util;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.context.SCUIUserPreferences;
import com.obbenor.ui.web.framework.extensions.ISCUILocale;
import com.obbenor.ui.web.platform.localization.SCUILocale;
import com.yantra.yfc.util.YFCLocale;

import javax.servlet.http.HttpSession;

public class UIApplication {
	private static final UIApplication INSTANCE = new UIApplication();

	public static UIApplication getInstance(String applicationId) {
		return INSTANCE;
	}

	public YFCLocale getLocale(HttpSession session) {
		SCUIUserPreferences prefs = session == null ? null : (SCUIUserPreferences) session.getAttribute(SCUIContext.USER_PREFERENCE);
		ISCUILocale locale = prefs == null ? null : prefs.getLocale();
		if (locale instanceof SCUILocale) {
			return ((SCUILocale) locale).getYFCLocale();
		}
		return locale == null ? new YFCLocale("en", "US") : new YFCLocale(locale.getLanguage(), locale.getCountry());
	}
}
