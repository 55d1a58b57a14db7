/* Stand-in for the host platform: not the real host. UI locale over a back-end YFCLocale. */
package com.obbenor.ui.web.platform.localization;

import java.io.Serializable;

import com.obbenor.ui.web.framework.extensions.ISCUILocale;
import com.yantra.yfc.util.YFCLocale;

public class SCUILocale implements ISCUILocale, Serializable {
	private static final long serialVersionUID = 1L;
	private final YFCLocale locale;

	public SCUILocale(YFCLocale locale) {
		this.locale = locale;
	}

	public YFCLocale getYFCLocale() {
		return locale;
	}

	public String getCountry() {
		return locale.getCountry();
	}

	public String getLanguage() {
		return locale.getLanguage();
	}
}
