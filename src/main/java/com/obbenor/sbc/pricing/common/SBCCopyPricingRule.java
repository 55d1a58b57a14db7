/*
 * Copies a pricing rule as a new, inactive rule, driven by two framework hooks that share state
 * through two instance fields. massageInput stores the requested new rule name and coupon ID from
 * the request, so it must run before massageOutput on the same instance. massageOutput takes the
 * source rule details it receives and edits them: it drops the key, forces INACTIVE, applies the
 * new name and coupon, and clears target lists for ORDER_TOTAL rules. It then creates the rule
 * through a separate mashup, assigns it to the seller when needed, and resets both fields. Finally
 * it records the new rule in the user's recently modified list through SBCSaveUtils.
 */
package com.obbenor.sbc.pricing.common;

import com.ibm.icu.util.ULocale;
import com.obbenor.baseutil.SCXmlUtil;
import com.obbenor.sbc.common.util.SBCUtils;
import com.obbenor.sbc.helpers.SBCOrgContextHelper;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.obbenor.ui.web.platform.mashup.SCUIXAPIMashup;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.util.YFCCommon;

import org.w3c.dom.Element;

public class SBCCopyPricingRule extends SCUIXAPIMashup {

		/**
		 * Set by massageInput and read by modifyAttributesBeforeCreateCall; an empty value means
		 * the copied rule keeps the source's name or coupon ID.
		 */
		String newPricingRuleName = "";
		String newCouponID = "";
		
	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// The incoming DOM is wrapped as a YFC view so its attributes and children can be read.
		YFCElement inputData = YFCDocument.getDocumentFor(inputEl.getOwnerDocument()).getDocumentElement();
		//Save NewPricingRuleName in a field
		if(inputData.hasAttribute("NewPricingRuleName")) {
			// When the guard fails, the field keeps its last value, which massageOutput resets to
			// empty.
			newPricingRuleName = inputData.getAttribute("NewPricingRuleName");
		}
		//Save NewCouponID in a field
		YFCElement inputCpnElement = inputData.getChildElement("Coupon");
		// The Coupon child is optional, so NewCouponID is read only when that element exists.
		if(!SCUIUtils.isVoid(inputCpnElement)){
			if(inputCpnElement.hasAttribute("NewCouponID") ){
				newCouponID = inputCpnElement.getAttribute("NewCouponID");
			}
		}
		// The request goes to the superclass with nothing removed, so NewPricingRuleName and
		// NewCouponID stay in it.
		return super.massageInput(inputEl, mashupMetaData, uiContext);
	}
	
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// The root of the response is taken as the source rule's details and is edited in place
		// before it becomes the create call's input.
		YFCElement pricingRuleDetails = YFCDocument.getDocumentFor(outEl.getOwnerDocument()).getDocumentElement();
		//Modify attributes before manage call
		modifyAttributesBeforeCreateCall(pricingRuleDetails);
		//Make managePricingRule call
		YFCElement managePricingRuleOutput = callManagePricingRuleForCreate(pricingRuleDetails, mashupMetaData , uiContext);
		// The create call's result is serialized and reparsed into a new DOM, and it replaces
		// outEl; every later read sees the new rule, including its new PricingRuleKey.
		outEl = YFCDocument.getDocumentFor(managePricingRuleOutput.getString()).getDocument().getDocumentElement();
		// This runs after the create call because the assignment needs the new rule's key.
		manageStoreAssignment(outEl, mashupMetaData, uiContext);
		// Both fields are cleared so a later call on this instance that lacks the attributes does
		// not reuse these values.
		newPricingRuleName = "";
		newCouponID = "";
		//UI state for copy
		String pricingRuleKey = outEl.getAttribute("PricingRuleKey");
		String orgCode = outEl.getAttribute("OrganizationCode");
		ULocale uLocale = SBCUtils.getULocale(uiContext);
		String newData;
		// The coupon flag is checked first, so a rule flagged both coupon and manual is recorded
		// as Coupon. For example, key K1, org ORG1 and coupon C1 give "Coupon:K1:ORG1:C1".
		if(YFCCommon.equalsIgnoreCase("Y", SCXmlUtil.getAttribute(outEl, "IsCouponRule"), uLocale)){
			Element couponElem = SCXmlUtil.getChildElement(outEl,"Coupon");
			String couponId = SCXmlUtil.getAttribute(couponElem, "CouponID");
			newData = "Coupon"+":"+pricingRuleKey+":"+orgCode+":"+couponId; //managing sequence start with variable like coupon,pricingrule,manualpricing..
		} else if(YFCCommon.equalsIgnoreCase("Y", SCXmlUtil.getAttribute(outEl, "IsManualRule"), uLocale)) {
		 // Manual and plain rules are recorded with the new rule's name, while coupon rules use
		 // the CouponID.
		 String pricingRuleName = outEl.getAttribute("PricingRuleName");
		 newData ="ManualPricingRule"+":"+pricingRuleKey+":"+orgCode+":"+pricingRuleName;
		}else {
			String pricingRuleName = outEl.getAttribute("PricingRuleName");
			newData ="PricingRule"+":"+pricingRuleKey+":"+orgCode+":"+pricingRuleName;
		}
		SBCSaveUtils.updateUserUiStateList(uiContext, newData);
		// Manage UI State Ends
		return super.massageOutput(outEl, mashupMetaData, uiContext); }

	/**
	 *  Modify attributes before manage call
	 * @param pricingRuleDetails
	 */
	private void modifyAttributesBeforeCreateCall(YFCElement pricingRuleDetails){
		// Remove pricing rule key
		if(pricingRuleDetails.hasAttribute("PricingRuleKey")) {
			// The source key is dropped so the create call receives no key; the new rule's key is
			// read from the call's output afterwards.
			pricingRuleDetails.removeAttribute("PricingRuleKey");
		}
		// Keep the status of the rule as INACTIVE
		pricingRuleDetails.setAttribute("PricingStatus", "INACTIVE");
		// Update the pricing rule name with new pricing rule name
		if(!SCUIUtils.isVoid(newPricingRuleName)) {
			// When no new name was requested, the source rule's name is copied unchanged.
			pricingRuleDetails.setAttribute("PricingRuleName", newPricingRuleName);
		}
		String ruleType = pricingRuleDetails.getAttribute("RuleType");
		// The check ignores case, so "order_total" also matches.
		if(!SCUIUtils.isVoid(ruleType) && ruleType.equalsIgnoreCase("ORDER_TOTAL")) {
			// Remove target item, category and attribute value lists from API input
			SCXmlUtil.removeNode(pricingRuleDetails.getChildElement("PricingRuleTargetItemList").getDOMNode());
			SCXmlUtil.removeNode(pricingRuleDetails.getChildElement("PricingRuleTargetCategoryList").getDOMNode());
			SCXmlUtil.removeNode(pricingRuleDetails.getChildElement("PricingRuleTargetAttributeValueList").getDOMNode());
			// When rule Type is ORDER_TOTAL , the trigger inclusions should be copied to target inclusions
			pricingRuleDetails.setAttribute("CopyTriggerInclusionsToTargetInclusions", "Y");
		}
		// Coupon data is changed only when a new coupon ID was given. A Coupon child is created if
		// the source has none.
		if(!SCUIUtils.isVoid(newCouponID)) {
			YFCElement couponElement = pricingRuleDetails.getChildElement("Coupon");
			if(SCUIUtils.isVoid(couponElement)){
				couponElement = pricingRuleDetails.createChild("Coupon");
			}
			// The source coupon's key and rule name are removed so the copied Coupon carries only
			// the new CouponID.
			if(couponElement.hasAttribute("CouponKey")){
				couponElement.removeAttribute("CouponKey");
			}
			if(couponElement.hasAttribute("PricingRuleName")){
				couponElement.removeAttribute("PricingRuleName");
			}
			couponElement.setAttribute("CouponID", newCouponID);
		}
	}
	
	
	/**
	 * Marks the edited details with Operation "Create", sends them to the
	 * "pricing-managePricingRuleForCopy" mashup, and returns the root of the response as a YFC
	 * element.
	 */
	private YFCElement callManagePricingRuleForCreate(YFCElement pricingRuleDetails,SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		// Set Operation flag in API input
		pricingRuleDetails.setAttribute("Operation", "Create");
		
		Element outEl = (Element) SCUIMashupHelper.invokeMashup("pricing-managePricingRuleForCopy", SBCUtils.getElementFor(pricingRuleDetails), uiContext);
		return YFCDocument.getDocumentFor(outEl.getOwnerDocument()).getDocumentElement();
	}
	
	private void manageStoreAssignment(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// The assignment is made only when the user works in a seller organization context that is
		// neither the enterprise nor the pricing organization context.
		if (!SBCOrgContextHelper.isEnterpriseContext(uiContext) && !SBCOrgContextHelper.isPricingOrgContext(uiContext) && SBCOrgContextHelper.isSellerOrgContext(uiContext)) {
			String orgCode = outEl.getAttribute("OrganizationCode");
			String sellerOrgCode = outEl.getAttribute("SellerOrganizationCode");
			// When the rule's OrganizationCode already equals its SellerOrganizationCode, no
			// assignment call is made. For example, org "ENT1" with seller "S1" does trigger one.
			if(!orgCode.equals(sellerOrgCode)) {
				Element assignInput = YFCDocument.createDocument("PricingRuleSellerAssignment").getDocument().getDocumentElement();

				assignInput.setAttribute("PricingRuleKey", outEl.getAttribute("PricingRuleKey"));
				assignInput.setAttribute("SellerOrganizationCode", sellerOrgCode);
				//CurrentContextOrg
		        Element orgEle = SBCOrgContextHelper.getCurrentContextOrg(uiContext);
		        // The enterprise code comes from the parent organization of the current context
		        // organization, not from the rule.
		        assignInput.setAttribute("EnterpriseCode", orgEle.getAttribute("ParentOrganizationCode"));
		        
		        assignInput.setAttribute("Operation", "Manage");
		        assignInput.setAttribute("CreateGlobalCustomerAssignment","Y");
		        
		        SCUIMashupHelper.invokeMashup("managePricingRuleSellerAssignment", assignInput, uiContext);
			}
		}
	}
	
}
