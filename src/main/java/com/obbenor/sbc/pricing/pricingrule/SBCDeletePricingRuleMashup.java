/*
 * Runs after a pricing rule delete mashup returns. It takes PricingRuleKey from the output and
 * removes that rule's entry from the user's UI state list.
 */
package com.obbenor.sbc.pricing.pricingrule;

import com.obbenor.sbc.pricing.common.SBCSaveUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.platform.mashup.SCUIXAPIMashup;

import org.w3c.dom.Element;

public class SBCDeletePricingRuleMashup extends SCUIXAPIMashup{
	
	// ----------------------------------------------------------------------------
	// Mashup massage output
	// ----------------------------------------------------------------------------

	@Override
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		String pricingRuleKey = outEl.getAttribute("PricingRuleKey");
		/* Removing the deleted pricing rule from the UserUIState list */
		SBCSaveUtils.deleteFromUserUiStateList(uiContext, pricingRuleKey);
		// The output is returned unchanged, so callers see exactly what the delete mashup
		// produced.
		return outEl;
	}

}
