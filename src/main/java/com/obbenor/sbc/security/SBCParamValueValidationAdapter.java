/*
 * Chooses validation rules for an HTTP parameter. When the trimmed value looks like a JSON object
 * or array, it adds a regex whitelist rule, built from the configured request-parameter character
 * list, to the validator's rules for that name. Every other value, including a null or blank one,
 * is handled by the parent adapter.
 */
package com.obbenor.sbc.security;

import com.obbenor.sbc.helpers.SBCUIValidationDataHelper;
import com.obbenor.security.dv.ISCValidationRule;
import com.obbenor.security.dv.SCRegexValidationRule;
import com.obbenor.security.dv.SCValidator;
import com.obbenor.ui.web.platform.security.SCUIImplParamValueValidationAdapter;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SBCParamValueValidationAdapter  extends SCUIImplParamValueValidationAdapter {
	 
	
	protected String getInputType() {
	        return "HTTPParameterValue";  
	    }
	
	    
	    public ArrayList<ISCValidationRule> getValidationRules(String name, SCValidator validator, HttpServletRequest request, HttpServletResponse response) {
		    ArrayList<ISCValidationRule> rules = validator.getRules(name,  getInputType());
		    
		    // Get the parameter value
		    String sValue = request.getParameter(name);
			
		    // A missing or whitespace-only value never reaches the JSON check.
		    if (sValue == null || sValue.trim().equals("")){
		    	return super.getValidationRules(name, validator, request, response);
		    }
		   
		    // Trim it and check whether it is a JSON object or array
		    sValue = sValue.trim();
		    // The test looks only at the outer characters: {"a":1} and [1,2] take this branch,
		    // while abc, or a value that opens with { but ends with ], does not.
		    if ((sValue.startsWith("{")&& sValue.endsWith("}")) || (sValue.startsWith("[")&& sValue.endsWith("]"))){
		    
		    	SBCUIValidationDataHelper validationHelper = SBCUIValidationDataHelper.getSBCUIValidationDataHelper();
		    	String requestParamCharList = validationHelper.getRequestParamCharList();
			    
		    	SCRegexValidationRule rule = null;
		 
		        rule  = new SCRegexValidationRule();
		        rule.addWhitelistPattern(requestParamCharList); 
		        
		        // The rule is named after the parameter and accepts a null value.
		        rule.setAllowNull(true);
		        rule.setName(name);
		  
		        rules.add(rule);
			
	            return rules;
	        }
		    else {
		    	return super.getValidationRules(name, validator, request, response);
		    }
	}
}
