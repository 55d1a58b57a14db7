/* Stand-in for the host platform: not the real host. Unchecked back-end error with a code, a description and named attributes. */
package com.yantra.yfc.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class YFCException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	private final String errorCode;
	private String errorDescription;
	private final Map<String, String> attributes = new LinkedHashMap<String, String>();

	public YFCException(String errorCode) {
		super(errorCode);
		this.errorCode = errorCode;
	}

	public void setErrorDescription(String description) {
		this.errorDescription = description;
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	@Override
	public String getMessage() {
		StringBuilder sb = new StringBuilder(String.valueOf(errorCode));
		if (errorDescription != null) {
			sb.append(": ").append(errorDescription);
		}
		if (!attributes.isEmpty()) {
			sb.append(' ').append(attributes);
		}
		return sb.toString();
	}
}
