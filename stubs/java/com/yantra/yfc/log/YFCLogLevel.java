/* Stand-in for the host platform: not the real host. Log level constants for YFCLogCategory.isEnabledFor. */
package com.yantra.yfc.log;

public final class YFCLogLevel {
	public static final YFCLogLevel ERROR = new YFCLogLevel("ERROR");
	public static final YFCLogLevel DEBUG = new YFCLogLevel("DEBUG");
	public static final YFCLogLevel VERBOSE = new YFCLogLevel("VERBOSE");

	private final String name;

	private YFCLogLevel(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
