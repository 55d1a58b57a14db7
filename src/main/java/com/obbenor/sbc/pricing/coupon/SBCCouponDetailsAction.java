/*
 * Struts action that loads the data a coupon screen needs into the request and picks the result
 * name. It reads the optional CouponData JSON parameter: for a Create action the rule type and
 * category come from it, otherwise the pricing rule is fetched by the getPricingRuleDetails mashup
 * and type and category are read from its output. The pair is mapped to a rule-set field name
 * whose rule details go under DiscountChargeCategory, and the non-billable rule is then fetched as
 * well. Every mashup output passes through the massageOutput hook, and mashup or API failures
 * become error result names.
 */
package com.obbenor.sbc.pricing.coupon;

import com.ibm.icu.util.ULocale;
import com.obbenor.sbc.common.util.SBCUtils;
import com.obbenor.ui.web.framework.SCUIException;
import com.obbenor.ui.web.framework.SCUIMashupException;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.ui.web.framework.utils.SCUIJSONUtils;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.obbenor.ui.web.platform.struts.SCUIAction;
import com.opensymphony.xwork2.ActionContext;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.ui.backend.util.APIManager;
import com.yantra.yfc.util.YFCCommon;

import org.w3c.dom.Element;

public class SBCCouponDetailsAction extends SCUIAction {

	public static final String MASHUPERROR = "MASHUPERROR";
	public static final long serialVersionUID = -9168476287032205925L;

	//Error codes..
	public static final String APIERROR = "APIERROR";
	
    /**
     * Read only by validateMashup, processOutput and the accessors; onExecute uses fixed mashup
     * IDs and ignores these.
     */
    public String mashupId = null;

    public String inputNs = null;

    public String outputNs = null;

    
	
	protected String onExecute(SCUIContext uiContext) {
		
		ULocale uLocale = SBCUtils.getULocale( uiContext );
		
		try {
			String couponData = uiContext.getRequest()
						.getParameter("CouponData");
	    	
	    	String type = "";
	    	String category = "";
	    	Element couponInfo = null;
	    	String action= "";
	    	
	    	// Without CouponData, action stays empty, so the non-Create branch runs and the null
	    	// couponInfo is never read.
	    	if (couponData != null){
	    		couponInfo = SCUIJSONUtils.getXmlFromJSON(couponData).getDocumentElement();
	    		action = couponInfo.getAttribute("Action");
	    	}
	    	
	    	// Case-insensitive, so "create" also takes this branch.
	    	if(YFCCommon.equalsIgnoreCase(action,"Create", uLocale )){
	    		String ruleType = couponInfo.getAttribute("RuleType");
	
	        	String ruleCategory = couponInfo.getAttribute("RuleCategory");
	        	type = ruleType;
	        	category = ruleCategory;
	        	
	            String ruleName = getRequiredRuleType(ruleType, ruleCategory, uLocale);
	            
	        	if ( ruleName != null ) {
	        		callGetRulesDetails(ruleName, uiContext);
	        	}
	    	}else{
	        	// Here the rule to show is identified by the getPricingRuleDetails JSON parameter,
	        	// not by CouponData.
	        	Element getPricingRuleDetailsInput = SCUIJSONUtils.getXmlFromJSON(uiContext.getRequest()
	        						.getParameter("getPricingRuleDetails")).getDocumentElement(); 
	        	
	        	//set the org code when the input has none.
				String inputOrgCode = getPricingRuleDetailsInput.getAttribute("OrganizationCode" );
	        	// The session's CurrentContextOrg must be a YFCElement; its OrganizationCode is
	        	// read even when the input already has one.
	        	String orgCode = ((YFCElement)uiContext.getSession().getAttribute("CurrentContextOrg")).getAttribute("OrganizationCode");
	        	if(SCUIUtils.isVoid(inputOrgCode)){
	           		getPricingRuleDetailsInput.setAttribute("OrganizationCode", orgCode);
	        	}
	        	
	        	Element outEl = invokeMashup( "pricing-getPricingRuleDetails" ,getPricingRuleDetailsInput,uiContext);
	    		
	        	// Type and category are read after this hook, so an override can change which
	        	// result name is returned.
	        	outEl = massageOutput(outEl, uiContext);
	
	    		uiContext.getRequest().setAttribute("getPricingRuleDetailsOutput", outEl);
	    		String ruleType = outEl.getAttribute("RuleType");
	    
	    		String ruleCategory = outEl.getAttribute("RuleCategory");
	    		
	    		
	    		type = ruleType;
	    		category = ruleCategory;
	    		String ruleName = getRequiredRuleType(ruleType, ruleCategory, uLocale);
	    		
	        	if ( ruleName != null ) {
	        		callGetRulesDetails(ruleName, uiContext);
	        	}
	    	}
	    		
        	// Runs after either branch, before the result name is chosen.
        	getNonBillableRuleValue( uiContext );
        	// Example: RuleType ORDER_TOTAL with RuleCategory SHIPPING returns ShipOrder;
        	// ORDER_TOTAL with PRICING, or COMBINATION, returns success.
        	if ( YFCCommon.equalsIgnoreCase(type, "ORDER_TOTAL", uLocale) && YFCCommon.equalsIgnoreCase(category, "SHIPPING", uLocale) ) {
        		return "ShipOrder";
        	}
        	else {
        		return "success";
        	}
       } 
       catch (SCUIMashupException me) {    
            // The caught exception replaces any value already stored under SCUI_EXCEPTION_ATTR.
            uiContext.replaceAttribute("SCUI_EXCEPTION_ATTR", me);
            return MASHUPERROR; 
        } 
        catch(APIManager.XMLExceptionWrapper xme){ 
            uiContext.replaceAttribute("SCUI_EXCEPTION_ATTR", xme);
            return APIERROR;    
       } 
		
	}
	
	/**
	 * Queries with the context org's PricingOrganizationCode rather than its OrganizationCode, and
	 * stores the result as getNonBillableRuleValue.
	 */
	private void getNonBillableRuleValue ( SCUIContext uiContext ){
		Element ruleDetail = YFCDocument.createDocument( "Rules" ).getDocument().getDocumentElement();
		String pricingOrgCode = ( (YFCElement)uiContext.getSession().getAttribute("CurrentContextOrg") ).getAttribute("PricingOrganizationCode");
		ruleDetail.setAttribute( "OrganizationCode", pricingOrgCode );
		
		Element outEl = invokeMashup( "getNonBillableRule", ruleDetail, uiContext );
		
    	outEl = massageOutput(outEl, uiContext);

		uiContext.getRequest().setAttribute("getNonBillableRuleValue", outEl);
	}
	
	
	private void callGetRulesDetails( String ruleName, SCUIContext uiContext ){
		// Input is a bare Rules element carrying only RuleSetFieldName.
		Element ruleDetail = YFCDocument.createDocument( "Rules" ).getDocument().getDocumentElement();
		ruleDetail.setAttribute( "RuleSetFieldName", ruleName );
		
		Element outEl = invokeMashup( "ruleForRulesDetails",ruleDetail,uiContext);
		
    	outEl = massageOutput(outEl, uiContext);

		uiContext.getRequest().setAttribute("DiscountChargeCategory", outEl);
	}
	
	/**
	 * COMBINATION and ITEM_QUANTITY share one field name; ORDER_TOTAL depends on the category. Any
	 * other type, or ORDER_TOTAL with a category other than PRICING or SHIPPING, yields null, and
	 * callers then skip the rules lookup.
	 */
	private String getRequiredRuleType( String ruleType, String ruleCategory, ULocale uLocale ){
		if ( YFCCommon.equalsIgnoreCase(ruleType, "COMBINATION", uLocale) ) 
			return "COUPON_DISCOUNT_CHARGE_CATEGORY_FOR_COMBINATION_TYPE";
		else if ( YFCCommon.equalsIgnoreCase( ruleType, "ITEM_QUANTITY", uLocale ) )
			return "COUPON_DISCOUNT_CHARGE_CATEGORY_FOR_COMBINATION_TYPE";
		else if ( YFCCommon.equalsIgnoreCase( ruleType, "ORDER_TOTAL", uLocale ) ) {
			if ( YFCCommon.equalsIgnoreCase( ruleCategory, "PRICING" , uLocale) )
				return "COUPON_DISCOUNT_CHARGE_CATEGORY_FOR_ORDER_TOTAL_TYPE";
				
			else if ( YFCCommon.equalsIgnoreCase( ruleCategory, "SHIPPING" , uLocale) )
				return "COUPON_DISCOUNT_CHARGE_CATEGORY_FOR_SHIP_ORDER_TOTAL_TYPE";
		}
		return null;
	}
	
	protected Element invokeMashup( String mashupID, Element input,SCUIContext uiContext ){
		return (Element)SCUIMashupHelper.invokeMashup(mashupID, input, uiContext);
	}

	/**
	 * Not called anywhere in this class; unlike massageOutput it has no effect on onExecute.
	 */
	protected Element massageInput( Element input, SCUIContext uiContext) {
		// by default do nothing but having this as a hook.
		return input;
	}
	
	protected Element massageOutput( Element output, SCUIContext uiContext ){
		// by default do nothing but having this as a hook.
		return output;
	}
	
	/**
	 * Returns true when a mashup id is set; otherwise either returns false or, with throwEx,
	 * throws an SCUIException tagged with the current xwork action name.
	 */
	protected boolean validateMashup(SCUIContext uiContext, boolean throwEx){        
        if (SCUIUtils.isVoid(getMashupId())){ 
            if (throwEx){          
                // default implementation
                SCUIException uiException = new SCUIException( "no mashup id provided for action." );
                
                uiException.setAttribute( "actionId", ActionContext.getContext().getName());
                throw uiException; 
            } 
            else 
                return false; 
        }  
        
        return true;    
    } 
	
	/**
	 * Output is stored in the context only when an output namespace is configured.
	 */
	protected void processOutput( Element outputEl, SCUIContext uiContext ) {
        if ( !SCUIUtils.isVoid(getOutputNs()) )
            uiContext.setAttribute( getOutputNs(), outputEl );
    }
	
	public String getInputNs() {
        return inputNs;
    }

    public void setInputNs( String inputNs ) {
        this.inputNs = inputNs;
    }

    public String getOutputNs() {
        return outputNs;
    }

    public void setOutputNs( String outputNs ) {
        this.outputNs = outputNs;
    }

    public String getMashupId() {
        return this.mashupId; 
    }

    public void setMashupId( String mashupId ) {
        this.mashupId = mashupId;
    }

}
