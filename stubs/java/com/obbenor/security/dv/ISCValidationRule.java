/* Stand-in for the host web framework: not the real host. One rule for a request parameter's value. */
package com.obbenor.security.dv;

public interface ISCValidationRule {
	boolean isValid(String value);
}
