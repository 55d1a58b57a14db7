/* Stand-in for the host platform: not the real host. Looks bundle keys up in the SBCBundle resource bundle. */
package com.yantra.yfc.util;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class YFCI18NUtils {
	static final String BUNDLE = "SBCBundle";

	private YFCI18NUtils() {
	}

	/** The text for key in the locale's SBCBundle (falling back to the base bundle); the key itself when missing. */
	public static String getString(String key, YFCLocale locale) {
		if (key == null) {
			return null;
		}
		Locale l = locale == null ? Locale.ROOT : locale.toLocale();
		try {
			ResourceBundle rb = ResourceBundle.getBundle(BUNDLE, l,
					ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_DEFAULT));
			return rb.containsKey(key) ? rb.getString(key) : key;
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
