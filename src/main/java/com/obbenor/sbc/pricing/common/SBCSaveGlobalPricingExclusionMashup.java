/*
 * After a pricing rule is saved, adds it to the user's recently modified list and returns the
 * output element without changes. The entity name depends on the flags, in this order:
 * ManualPricingRule, then Coupon, then GlobalPricingExclusion, with PricingRule as the fallback.
 * The entry is built as name, key, organization and rule name joined by ':'.
 */
package com.obbenor.sbc.pricing.common;

import com.obbenor.sbc.common.util.SBCUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.platform.mashup.SCUIXAPIMashup;
import com.yantra.yfc.util.YFCCommon;

import org.w3c.dom.Element;

public class SBCSaveGlobalPricingExclusionMashup extends SCUIXAPIMashup {
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		String pricingRuleKey = outEl.getAttribute("PricingRuleKey");
		String pricingRuleName = outEl.getAttribute("PricingRuleName");
		String orgCode = outEl.getAttribute("OrganizationCode");
		String isManualRule = outEl.getAttribute("IsManualRule");
		String isCouponRule = outEl.getAttribute("IsCouponRule");
		String ruleType = outEl.getAttribute("RuleType");

		// Default entityName is PricingRule
		String entityName = "PricingRule";
		// The manual flag is checked before the coupon flag, so a rule with both set to Y is
		// recorded as ManualPricingRule. The copy mashup uses the reverse order.
		if (YFCCommon.equalsIgnoreCase("Y", isManualRule, SBCUtils.getULocale(uiContext))) {
			entityName = "ManualPricingRule";
		} else if (YFCCommon.equalsIgnoreCase("Y", isCouponRule, SBCUtils.getULocale(uiContext))) {
			entityName = "Coupon";
		} else if (YFCCommon.equalsIgnoreCase("GLOBAL_EXCLUSION", ruleType, SBCUtils.getULocale(uiContext))) {
			entityName = "GlobalPricingExclusion";
		}

		// For example, a GLOBAL_EXCLUSION rule with key K9, org ORG1 and name Excl gives
		// "GlobalPricingExclusion:K9:ORG1:Excl". Coupon rules also use the rule name here, not the
		// coupon ID.
		String newData = entityName + ":" + pricingRuleKey + ":" + orgCode + ":" + pricingRuleName;

		SBCSaveUtils.updateUserUiStateList(uiContext, newData);
		// The element is returned as received, without passing through the superclass's
		// massageOutput.
		return outEl;
	}
}
