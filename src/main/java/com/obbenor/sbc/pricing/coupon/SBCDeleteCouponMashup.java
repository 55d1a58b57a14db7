/*
 * Post-processes the coupon delete mashup output: the PricingRuleKey it carries is used to drop
 * that coupon from the user UI state list, and the output is returned unchanged.
 */
package com.obbenor.sbc.pricing.coupon;

import com.obbenor.sbc.pricing.common.SBCSaveUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.platform.mashup.SCUIXAPIMashup;

import org.w3c.dom.Element;

public class SBCDeleteCouponMashup extends SCUIXAPIMashup
{
    @Override
    public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext)
    {

        String pricingRuleKey = outEl.getAttribute("PricingRuleKey");
        //based on pricingRuleKey the deleted coupon should be removed from
        //the user_ui_state.
        SBCSaveUtils.deleteFromUserUiStateList(uiContext, pricingRuleKey);
        // Returned as is, so callers see the same output they would without this override.
        return outEl;
        
    }
   
}
