package com.obbenor.sbc.pricing.common;

import com.obbenor.baseutil.SCXmlUtil;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.framework.mashup.SCUIMashupRegistry;
import com.obbenor.ui.web.platform.struts.SCUIAction;
import com.yantra.yfc.util.YFCCommon;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Runs the check mashup and, when it yields a non-empty PricingRuleKey, fetches that rule's
 * details. Exactly one of EXISTING_RULE or NEW_RULE is set to "true" on the request.
 */
public class VerifyGlobalPricingExclusion extends SCUIAction {

	private static final long serialVersionUID = 1L;

	//inner API call
	private static final String GET_GLOBAL_PRICING_EXCLUSION_RULE = "checkIfGlobalPricingExclusionRuleExists";
	private static final String GET_GLOBAL_PRICING_EXCLUSION_RULE_MASHUP = "getGlobalPricingExclusionMashupID";
	private static final String GET_GLOBAL_PRICING_EXCLUSION_RULE_DETAILS = "getGlobalPricingExclusionOutput";
	
	//Request attribute flags
	private static final String NEW_RULE = "NEW_RULE"; //if the global pricing rule exclusion does not exist.
	private static final String EXISTING_RULE = "EXISTING_RULE"; //if the global pricing rule exclusion exists.

	//output from first API call.
	private String pricingRuleKey = "";

	protected String onExecute(SCUIContext uiContext) {
	        	Element outEl = invokeMashup(GET_GLOBAL_PRICING_EXCLUSION_RULE, null , uiContext);
	    		
	    		// isExistingRule stores pricingRuleKey as a side effect, so it must run before
	    		// that key is set on the second call's input.
	    		if (isExistingRule(outEl)) {
	    			
	    	    	SCUIMashupRegistry mashupRegistry = SCUIMashupHelper.getMashupRegistry(uiContext);
	    	    	
	    	    	//get the second API call metadata from the mashup id.
	    	    	SCUIMashupMetaData mashupMetaData = mashupRegistry.getMashupMetaData(GET_GLOBAL_PRICING_EXCLUSION_RULE_MASHUP);
	    	    	
	    	    	//get the mashup element
	    	    	Element eMashup = mashupMetaData.getMashupElement();
	    	    	
	    	    	//Get a copy of the Input element: the mashup definition is shared by all requests.
	    	    	Element eInput = SCXmlUtil.getCopy(SCXmlUtil.getXpathElement(eMashup, "/mashup/API/Input/PricingRule"));
	    	    	
	    	    	//Update the pricingRuleKey value at runtime. 
	    	    	eInput.setAttribute("PricingRuleKey", pricingRuleKey);
	    	    	
	    	    	//Second call with the pricingRuleKey output from the first API call.
	    	    	outEl = invokeMashup( GET_GLOBAL_PRICING_EXCLUSION_RULE_MASHUP, eInput, uiContext);
	    	    	
	    	    	//Setting the getGlobalPricingExclusionOutput in request.
		    		uiContext.getRequest().setAttribute(GET_GLOBAL_PRICING_EXCLUSION_RULE_DETAILS, outEl);
		    		uiContext.getRequest().setAttribute(EXISTING_RULE, "true");
	    		
	    		} else {
	    			uiContext.getRequest().setAttribute(NEW_RULE, "true");
	    		}
      
        // Both branches return the same result; JSPs tell them apart only by the request flags.
        return"success";
        
	}

	protected Element invokeMashup(String mashupID, Element inputEl, SCUIContext uiContext) { 
	    return (Element)SCUIMashupHelper.invokeMashup(mashupID, inputEl, uiContext); 
	} 

	/**
	 * Checks the output from the first API call for a pricing rule key.
	 */
	private Boolean isExistingRule(Element outEl){
    		
		// Only the first PricingRule in the output is looked at, wherever it is nested.
		NodeList pricingRule  = outEl.getElementsByTagName("PricingRule"); 
		Element pricingRuleEle = (Element)pricingRule.item(0);
		
		if (!YFCCommon.isVoid(pricingRuleEle)) {
			pricingRuleKey = pricingRuleEle.getAttribute("PricingRuleKey");

			// DOM getAttribute returns "" for a missing attribute, so a rule without a key counts
			// as new.
			if (!YFCCommon.isStringVoid(pricingRuleKey)) {
				return true;
			}
		}
	
		return false;

	}
	
}
