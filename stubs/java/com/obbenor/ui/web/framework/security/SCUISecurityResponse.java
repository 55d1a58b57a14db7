/* Stand-in for the host web framework: not the real host. The outcome of sign-in. */
package com.obbenor.ui.web.framework.security;

public class SCUISecurityResponse {
	private boolean returnStatus;
	private String errorMessage;

	public boolean getReturnStatus() {
		return returnStatus;
	}

	public void setReturnStatus(boolean returnStatus) {
		this.returnStatus = returnStatus;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
