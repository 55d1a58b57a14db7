/* Stand-in for the host platform: not the real host. The user's UI locale. */
package com.obbenor.ui.web.framework.extensions;

public interface ISCUILocale {
	String getCountry();

	String getLanguage();
}
