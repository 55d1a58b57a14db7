/* Stand-in for the host platform: not the real host. Localises DB-stored text through the same SBCBundle look-up. */
package com.yantra.yfc.util;

public class YFCI18NDBUtils {
	private YFCI18NDBUtils() {
	}

	public static String getString(String key, YFCLocale locale) {
		return YFCI18NUtils.getString(key, locale);
	}
}
