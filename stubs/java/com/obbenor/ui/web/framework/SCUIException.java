/* Stand-in for the host web framework: not the real host. A UI framework error with a message key and named details. */
package com.obbenor.ui.web.framework;

import java.util.LinkedHashMap;
import java.util.Map;

public class SCUIException extends RuntimeException {
	private final Map<String, String> attributes = new LinkedHashMap<String, String>();

	public SCUIException(String messageKey) {
		super(messageKey);
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	@Override
	public String getMessage() {
		return attributes.isEmpty() ? super.getMessage() : super.getMessage() + " " + attributes;
	}
}
