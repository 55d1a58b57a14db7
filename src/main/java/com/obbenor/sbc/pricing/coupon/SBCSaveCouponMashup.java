/*
 * Post-processes the coupon save mashup output by adding an entry for the saved coupon to the user
 * UI state list, then returns the output unchanged.
 */
package com.obbenor.sbc.pricing.coupon;

import com.obbenor.sbc.pricing.common.SBCSaveUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.platform.mashup.SCUIXAPIMashup;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SBCSaveCouponMashup extends SCUIXAPIMashup
{

    @Override
    public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext)
    {

        String pricingRuleKey=outEl.getAttribute("PricingRuleKey");    
        //get the first coupon of the saved pricing rule.
        NodeList coupons = outEl.getElementsByTagName("Coupon");         
        // The output must hold at least one Coupon element; only the first is recorded.
        Element  coupon = (Element)coupons.item(0);
        String couponId =  coupon.getAttribute("CouponID"); 
        String orgCode = outEl.getAttribute("OrganizationCode");
        // format: Coupon:<PricingRuleKey>:<OrganizationCode>:<CouponID>
        String newData = "Coupon:" + pricingRuleKey + ":" + orgCode + ":" + couponId;
        // Example: key K1, organization ORG and coupon C1 produce "Coupon:K1:ORG:C1".
        SBCSaveUtils.updateUserUiStateList(uiContext, newData);
        return outEl;
        
    }

   
}
