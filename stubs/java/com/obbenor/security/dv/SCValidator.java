/*
 * Stand-in for the host web framework: not the real host. Checks every request parameter against
 * the rules that the validation adapter gives; the stand-in configures no rules of its own.
 */
package com.obbenor.security.dv;

import com.obbenor.ui.web.platform.security.SCUIImplParamValueValidationAdapter;

import java.util.ArrayList;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SCValidator {

	public ArrayList<ISCValidationRule> getRules(String name, String inputType) {
		return new ArrayList<ISCValidationRule>();
	}

	/** The name of the first parameter whose value breaks a rule, or null. */
	public String validate(SCUIImplParamValueValidationAdapter adapter, HttpServletRequest request, HttpServletResponse response) {
		for (Enumeration<String> names = request.getParameterNames(); names.hasMoreElements();) {
			String name = names.nextElement();
			for (ISCValidationRule rule : adapter.getValidationRules(name, this, request, response)) {
				for (String value : request.getParameterValues(name)) {
					if (!rule.isValid(value)) {
						return name;
					}
				}
			}
		}
		return null;
	}
}
