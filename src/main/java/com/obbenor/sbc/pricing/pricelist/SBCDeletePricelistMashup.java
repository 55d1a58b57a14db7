package com.obbenor.sbc.pricing.pricelist;

import com.obbenor.sbc.pricing.common.SBCSaveUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.platform.mashup.SCUIXAPIMashup;

import org.w3c.dom.Element;

/**
 * Delete the corresponding record from User UI State
 */
public class SBCDeletePricelistMashup extends SCUIXAPIMashup {
    /**
     * Delete the corresponding record from User UI State on Delete of Pricelist 
     */
    @Override
    public Element massageOutput(Element outEl,SCUIMashupMetaData mashupMetaData,
                                 SCUIContext uiContext) {
        // The delete output must echo PricelistHeaderKey so the matching UI state entry can be
        // removed.
        String pricelistHeaderKey = outEl.getAttribute("PricelistHeaderKey");
        SBCSaveUtils.deleteFromUserUiStateList(uiContext, pricelistHeaderKey);
        return outEl;
    }
}
