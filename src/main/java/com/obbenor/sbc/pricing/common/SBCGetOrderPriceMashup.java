/*
 * Adds display data to a priced order before it is returned. For each order line with a
 * SelectedPricelistLine, it looks up the price list header and copies the Description and
 * PricelistName onto that element. For each coupon, a rule-invalid status code sets
 * InvalidRule="Y"; any other coupon gets its Description from a pricing rule lookup. Each lookup
 * is a separate mashup call per line or coupon, and the edited tree is serialized and reparsed as
 * the result.
 */
package com.obbenor.sbc.pricing.common;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.obbenor.ui.web.platform.mashup.SCUIXAPIMashup;
import com.obbenor.ui.web.platform.utils.SCUIPlatformUtils;
import com.yantra.yfc.core.YFCIterable;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;

import org.w3c.dom.Element;

public class SBCGetOrderPriceMashup extends SCUIXAPIMashup {
	 
	
	 @Override
	 public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext)
	 {
		// All edits are made through this YFC element and are read back from it when the result is
		// built.
		YFCElement output = SCUIPlatformUtils.getYFCElementFor(outEl);
	  	YFCElement orderLines = output.getChildElement("OrderLines");
	  	YFCIterable<YFCElement> iterOrderLine = orderLines.getChildren("OrderLine");
	  	//Iterate over order lines
	  	while(iterOrderLine.hasNext()) {
	  	     YFCElement orderLine = iterOrderLine.next();
	  	     // Lines without a SelectedPricelistLine are left unchanged.
	  	     YFCElement selectedPL = orderLine.getChildElement("SelectedPricelistLine");
	  	     String childPricelistHeaderKey;
	  	     if(!SCUIUtils.isVoid(selectedPL)) {
	  	    	 if(!SCUIUtils.isVoid(childPricelistHeaderKey = selectedPL.getAttribute("ChildPricelistHeaderKey"))) {
	  	    		updatePriceListHeaderDetails(selectedPL,childPricelistHeaderKey,uiContext);
		  	     }
	  	     }
	  	     
	  	     // Both header keys are looked up, child key first. When both are present, the second
	  	     // call overwrites Description and PricelistName, so the PricelistHeaderKey values
	  	     // win.
	  	     String pricelistHeaderKey;
	  	     if(!SCUIUtils.isVoid(selectedPL)) {
	  	    	 if(!SCUIUtils.isVoid(pricelistHeaderKey = selectedPL.getAttribute("PricelistHeaderKey"))) {
	  	    		updatePriceListHeaderDetails(selectedPL,pricelistHeaderKey,uiContext);
		  	     }
	  	     }
	  	}
	  	YFCElement couponsElem = output.getChildElement("Coupons");
	  	YFCIterable<YFCElement> iterCoupon = couponsElem.getChildren("Coupon");
	  	while(iterCoupon.hasNext()) {
	  		YFCElement coupon = iterCoupon.next();
	  		// The status code is compared exactly, with case.
	  		if(coupon.getAttribute("CouponStatusMsgCode").equals("YPM_RULE_INVALID")) {
	  			coupon.setAttribute("InvalidRule", "Y");
	  		} else {
	  			updateCouponDetails(coupon, uiContext);
	  		}
	  	}
	  	// The edited tree is serialized and reparsed into a new DOM element to form the mashup
	  	// output.
	  	return YFCDocument.getDocumentFor(output.getString()).getDocument().getDocumentElement();
	 }
	 

	private void updateCouponDetails(YFCElement coupon, SCUIContext uiContext) {
		YFCElement getInput = YFCDocument.createDocument("PricingRule").getDocumentElement();
		YFCElement cpn = getInput.createChild("Coupon");
		cpn.setAttribute("CouponID", coupon.getAttribute("CouponID"));
		// The organization is read from the session's CurrentContextOrg element, using its
		// PricingOrganizationCode.
		String orgCode = ((YFCElement) uiContext.getSession().getAttribute("CurrentContextOrg")).getAttribute("PricingOrganizationCode");
		getInput.setAttribute("OrganizationCode", orgCode);
		// The YFC input is turned into a DOM element by a string round trip before it is passed to
		// the mashup helper.
		Element input = YFCDocument.getDocumentFor(getInput.getString()).getDocument().getDocumentElement();
	     Element apiOutput = (Element)SCUIMashupHelper.invokeMashup("sbcTestPricing_getPricingRuleDetails", input, uiContext);
	     // Only the rule's Description is copied onto the coupon.
	     coupon.setAttribute("Description", apiOutput.getAttribute("Description"));	
	}


	/**
	 * Looks up a price list header by key and overwrites the given element's Description and
	 * PricelistName with the lookup's values.
	 */
	private void updatePriceListHeaderDetails(YFCElement priceListElem, String pricelistHeaderKey, SCUIContext uiContext){
		 Element getInput = YFCDocument.createDocument("PricelistHeader").getDocument().getDocumentElement();
		 getInput.setAttribute("PricelistHeaderKey", pricelistHeaderKey);
	     Element apiOutput = (Element)SCUIMashupHelper.invokeMashup("sbcTestPricing_getPricelistHeaderDetails", getInput, uiContext);
	     priceListElem.setAttribute("Description", apiOutput.getAttribute("Description"));
	     priceListElem.setAttribute("PricelistName", apiOutput.getAttribute("PricelistName"));
		
	   }
}
