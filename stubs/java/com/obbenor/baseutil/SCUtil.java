/* Stand-in for the host platform: not the real host. Null-safe equality and void checks. */
package com.obbenor.baseutil;

import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.core.YFCObject;

public class SCUtil {
	private SCUtil() {
	}

	public static boolean equals(String a, String b) {
		return SCUIUtils.equals(a, b);
	}

	public static boolean isVoid(Object o) {
		return YFCObject.isVoid(o);
	}
}
