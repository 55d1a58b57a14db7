/*
 * Runs after a price type delete mashup returns. It reads PriceTypeKey from the output element and
 * removes the entry for that key from the user's UI state list.
 */
package com.obbenor.sbc.pricing.pricetype;

import com.obbenor.sbc.pricing.common.SBCSaveUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.platform.mashup.SCUIXAPIMashup;

import org.w3c.dom.Element;

public class SBCDeletePriceTypeMashup extends SCUIXAPIMashup{

	// ----------------------------------------------------------------------------
	// Mashup massage output
	// ----------------------------------------------------------------------------

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		String priceTypeKey = outEl.getAttribute("PriceTypeKey");
		/* Removing the deleted price type from the UserUIState list */
		SBCSaveUtils.deleteFromUserUiStateList(uiContext, priceTypeKey);
		// The output is passed back as received, so the caller still gets the delete result.
		return outEl;
	}

}
