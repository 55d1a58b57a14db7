/* Stand-in for the host platform: not the real host. Diagnostic context for log lines, kept in the slf4j MDC. */
package com.yantra.yfc.log;

import org.slf4j.MDC;

public class YFCLogRegistry {
	private YFCLogRegistry() {
	}

	public static void add(String key, String value) {
		MDC.put(key, value);
	}

	/** Removes the key when it still holds value (or value is null). */
	public static void remove(String key, String value) {
		if (value == null || value.equals(MDC.get(key))) {
			MDC.remove(key);
		}
	}
}
