/* Stand-in for the host platform: not the real host. Checks that a request value is a plain file name before it becomes part of a path. */
package com.obbenor.appcommon.helper;

public class AppcommonDataValidationHelper {
	private AppcommonDataValidationHelper() {
	}

	/** True only for a non-empty plain file name: no directory separator, NUL or "..". */
	public static boolean isPathAFile(String name) {
		return name != null && !name.trim().isEmpty() && name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& name.indexOf('\0') < 0 && !name.equals(".") && !name.contains("..");
	}
}
