/*
 * Runs after a pricelist line save and refreshes the owning pricelist's record in the user's UI
 * state. The key, name and organization come from the first PricelistHeader element nested in the
 * output. The output is always returned unchanged.
 */
package com.obbenor.sbc.pricing.pricelist;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.sbc.pricing.common.SBCSaveUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.obbenor.ui.web.platform.mashup.SCUIXAPIMashup;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Update the corresponding record in User UI State
 */
public class SBCSavePricelistlineMashup extends SCUIXAPIMashup {

    /**
     * Update the corresponding record in User UI State on Create Pricelist Line 
     */
    @Override
    
    public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
    // getElementsByTagName searches only the descendants of outEl, so a PricelistHeader root
    // element itself is not matched.
    NodeList pricelistHeaderList=outEl.getElementsByTagName("PricelistHeader");
    Element  pricelistHeaderElem=null;
        if(!SCUIUtils.isVoid(pricelistHeaderList)){               
            pricelistHeaderElem=(Element)pricelistHeaderList.item(0);
        }
        
        // With no nested header, there is nothing to record, and the output is returned as is.
        if(SCUIUtils.isVoid(pricelistHeaderElem))
            return outEl;
        else {
            String pricelistKey = SCXmlUtils.getAttribute(pricelistHeaderElem,  "PricelistHeaderKey");
            String pricelistName = SCXmlUtils.getAttribute(pricelistHeaderElem,  "PricelistName");
            String orgCode = SCXmlUtils.getAttribute(pricelistHeaderElem,  "OrganizationCode");
            // Builds the same "PriceList:key:org:name" record as a header save. For example, key
            // K2, org ORG2 and name Retail give "PriceList:K2:ORG2:Retail".
            String newData = "PriceList:"+pricelistKey+":"+orgCode+":"+pricelistName; 
            SBCSaveUtils.updateUserUiStateList(uiContext, newData);
        }
        return outEl;
    }
}
