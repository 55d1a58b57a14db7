/* Stand-in for the host platform: not the real host. Null/void checks, null-safe equality, flag parsing and stack-trace text. */
package com.obbenor.ui.web.framework.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

import com.yantra.yfc.core.YFCObject;

public class SCUIUtils {
	private SCUIUtils() {
	}

	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public static boolean isVoid(Object o) {
		return YFCObject.isVoid(o);
	}

	public static boolean isVoid(String s) {
		return YFCObject.isVoid(s);
	}

	/** "Y", "true" and "yes" (any case) are true. */
	public static boolean isTrue(String s) {
		if (s == null) {
			return false;
		}
		s = s.trim();
		return "Y".equalsIgnoreCase(s) || "true".equalsIgnoreCase(s) || "yes".equalsIgnoreCase(s);
	}

	public static String getExceptionAsString(Throwable t) {
		if (t == null) {
			return "";
		}
		StringWriter w = new StringWriter();
		t.printStackTrace(new PrintWriter(w));
		return w.toString();
	}
}
