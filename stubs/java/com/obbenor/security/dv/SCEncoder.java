/* Stand-in for the host platform: not the real host. Output encoder; JavaScript encoding is the OWASP encoder's. */
package com.obbenor.security.dv;

import org.owasp.encoder.Encode;

public class SCEncoder {
	private static final SCEncoder INSTANCE = new SCEncoder();

	private SCEncoder() {
	}

	public static SCEncoder getEncoder() {
		return INSTANCE;
	}

	public String encodeForJavaScript(String s) {
		return s == null ? null : Encode.forJavaScript(s);
	}
}
