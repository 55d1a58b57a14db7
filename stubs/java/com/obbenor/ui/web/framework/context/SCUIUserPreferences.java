/*
 * Stand-in for the host web framework: not the real host. The signed-in user's preferences; only
 * the locale is kept.
 */
package com.obbenor.ui.web.framework.context;

import com.obbenor.ui.web.framework.extensions.ISCUILocale;

public class SCUIUserPreferences implements java.io.Serializable {
	private final ISCUILocale locale;

	public SCUIUserPreferences(ISCUILocale locale) {
		this.locale = locale;
	}

	public ISCUILocale getLocale() {
		return locale;
	}
}
