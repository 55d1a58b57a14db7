/* Stand-in for the host platform: not the real host. Void checks and locale-aware case-insensitive comparison. */
package com.yantra.yfc.util;

import com.ibm.icu.lang.UCharacter;
import com.ibm.icu.util.ULocale;
import com.yantra.yfc.core.YFCObject;

public class YFCCommon {
	private YFCCommon() {
	}

	public static boolean isVoid(Object o) {
		return YFCObject.isVoid(o);
	}

	public static boolean isVoid(String s) {
		return YFCObject.isVoid(s);
	}

	public static boolean isStringVoid(String s) {
		return YFCObject.isVoid(s);
	}

	public static boolean equalsIgnoreCase(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	/** Case-insensitive comparison under the casing rules of the locale (plain when it is null). */
	public static boolean equalsIgnoreCase(String a, String b, ULocale locale) {
		if (a == null || b == null || locale == null) {
			return equalsIgnoreCase(a, b);
		}
		return UCharacter.toUpperCase(locale, a).equals(UCharacter.toUpperCase(locale, b))
				|| UCharacter.toLowerCase(locale, a).equals(UCharacter.toLowerCase(locale, b));
	}
}
