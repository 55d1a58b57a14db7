/* Stand-in for the host platform: not the real host. Hands out slf4j loggers by name. */
package com.obbenor.ui.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SCUILoggerHelper {
	private SCUILoggerHelper() {
	}

	public static Logger getLogger(String name) {
		return LoggerFactory.getLogger(name);
	}
}
