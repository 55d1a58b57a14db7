/* Stand-in for the host web framework: not the real host. The rules for a request parameter's value. */
package com.obbenor.ui.web.platform.security;

import com.obbenor.security.dv.ISCValidationRule;
import com.obbenor.security.dv.SCValidator;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SCUIImplParamValueValidationAdapter {

	protected String getInputType() {
		return "HTTPParameterValue";
	}

	public ArrayList<ISCValidationRule> getValidationRules(String name, SCValidator validator, HttpServletRequest request,
			HttpServletResponse response) {
		return validator.getRules(name, getInputType());
	}
}
