/* Stand-in for the host web framework: not the real host. Raised when a mashup cannot be run. */
package com.obbenor.ui.web.framework;

public class SCUIMashupException extends RuntimeException {
	public SCUIMashupException(String message) {
		super(message);
	}
}
