/*
 * Stand-in for the host web framework: not the real host. Bundle lookups for the user's locale in
 * the SBCBundle resource bundle; a key without a text answers itself.
 */
package com.obbenor.ui.web.framework.helpers;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.context.SCUIUserPreferences;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class SCUILocalizationHelper {

	public static String getString(SCUIContext uiContext, String key) {
		if (key == null) {
			return null;
		}
		SCUIUserPreferences prefs = uiContext == null ? null : uiContext.getUserPreferences();
		Locale locale = prefs == null || prefs.getLocale() == null ? Locale.ROOT
				: new Locale(prefs.getLocale().getLanguage(), prefs.getLocale().getCountry());
		try {
			return ResourceBundle.getBundle("SBCBundle", locale).getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}

	public static String getDBString(SCUIContext uiContext, String value) {
		return getString(uiContext, value);
	}
}
