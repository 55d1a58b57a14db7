/*
 * Blanks the name of a price type entry that matches the localized unit-price label in the input,
 * and after the save records the rule as a colon-joined user-history entry and sorts its target
 * attribute values by key. massageInput passes the element to processPriceType, which runs
 * replaceDefaultPriceType on the trigger list and then on the target list.
 */
package com.obbenor.sbc.pricing.pricingrule;

import com.obbenor.sbc.common.util.SBCUtils;
import com.obbenor.sbc.pricing.common.SBCSaveUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUILocalizationHelper;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.platform.mashup.SCUIXAPIMashup;
import com.yantra.yfc.util.YFCCommon;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class is responsible for updating history
 * 
 */
public class SBCSavePricingRuleMashup extends SCUIXAPIMashup{
	
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		// The element is changed in place, so the same reference is returned.
		processPriceType(inputEl, uiContext);
		return inputEl;
	}
		
	
	private void processPriceType(Element inputEl, SCUIContext uiContext){
		NodeList priceTypeListNode = inputEl.getElementsByTagName("PricingRulePriceTypeTriggerList");
		this.replaceDefaultPriceType(priceTypeListNode, uiContext);
		priceTypeListNode = inputEl.getElementsByTagName("PricingRulePriceTypeTargetList");
		this.replaceDefaultPriceType(priceTypeListNode, uiContext);
	} 
	

	/**
	 * Only the first list element found by tag name is examined, and only its direct children; an
	 * empty NodeList leaves the input untouched.
	 */
	private void replaceDefaultPriceType(NodeList priceTypeListNode, SCUIContext uiContext) {

		if (priceTypeListNode.getLength() > 0){
			Node priceTypeListEle = priceTypeListNode.item(0);
			NodeList priceTypeNodes = priceTypeListEle.getChildNodes();

			// The comparison value is the localized text for the b_UnitPrice key, so whether an
			// entry matches depends on the locale of the UI context.
			String defaultPriceType = SCUILocalizationHelper.getString(uiContext, "b_UnitPrice");

			for (int i = 0; i < priceTypeNodes.getLength(); i++) {
				Node priceTypeNode = priceTypeNodes.item(i);
				// Text and other non-element children between entries are skipped.
				if (priceTypeNode.getNodeType() == Node.ELEMENT_NODE){
					final Element priceTypeEle  = (Element)priceTypeNode;
					if(defaultPriceType.equals(priceTypeEle.getAttribute("PriceTypeName"))){
						priceTypeEle.setAttribute("PriceTypeName", "");
						// Only the first matching entry in each list is blanked; later entries
						// with the same name keep it.
						break;
					}
				}
			}
		}
	}	
   	
    /**
	 * After the successful save of the Pricing Rule, save the updated user-history
	 */
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		String pricingRuleKey = outEl.getAttribute("PricingRuleKey");
		String pricingRuleName = outEl.getAttribute("PricingRuleName");
		String orgCode = outEl.getAttribute("OrganizationCode");
		
		String isManualRule = outEl.getAttribute("IsManualRule");
		String entityName = "PricingRule";
		
		// Y in any case, compared under the user's locale, marks a manual rule; any other value,
		// including an absent attribute, keeps the type PricingRule.
		if( YFCCommon.equalsIgnoreCase("Y", isManualRule, SBCUtils.getULocale(uiContext))){
			entityName = "ManualPricingRule";
		}
		
		// Example: a manual rule with key K1, organization ORG1 and name Promo gives
		// ManualPricingRule:K1:ORG1:Promo, the type:key:org:name layout that
		// SAALoadRecentlyModifiedMashup.updateEntityList splits on colons.
		String newData = entityName + ":" + pricingRuleKey + ":" + orgCode + ":" + pricingRuleName;
		//save user history
		SBCSaveUtils.updateUserUiStateList(uiContext, newData);
		
		//sort on the incoming reference element
		SBCSaveUtils.sortPricingRuleTargetAttributeValueByKey(outEl, true);
		return outEl;
	}
}
