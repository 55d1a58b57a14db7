/*
 * Runs after a price adjustment save and records the adjusted pricelist in the user's UI state.
 * The key comes from the "plheader" request parameter rather than from the save output. Header
 * details are fetched through a separate mashup. The save output is always returned unchanged.
 */
package com.obbenor.sbc.pricing.pricelist;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.sbc.pricing.common.SBCSaveUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.obbenor.ui.web.platform.mashup.SCUIXAPIMashup;
import com.yantra.yfc.dom.YFCDocument;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SBCSaveMassAdjustPricelistMashup extends SCUIXAPIMashup {
	
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		// A blank or missing plheader means there is no pricelist to record, so the output passes
		// through untouched.
		String plHeader = uiContext.getRequest().getParameter("plheader");
		if(SCUIUtils.isVoid(plHeader))
			return outEl;
		else {
			// look up the pricelist header details for the given key
			Document plHeaderDoc =  YFCDocument.createDocument("PricelistHeader").getDocument();
			Element plHeaderElem = plHeaderDoc.getDocumentElement();
			plHeaderElem.setAttribute("PricelistHeaderKey", plHeader);
			// A second mashup call looks up the header, because name and organization are needed
			// for the state record.
			Element plOutHeader =  (Element) SCUIMashupHelper.invokeMashup("massadjustprices_getPricelistHeaderDetails", plHeaderElem, uiContext);

			// When the lookup returns nothing, no state record is written.
			if(SCUIUtils.isVoid(plOutHeader))
				return outEl;
			
			String pricelistKey = SCXmlUtils.getAttribute(plOutHeader,   "PricelistHeaderKey");
			String pricelistName = SCXmlUtils.getAttribute(plOutHeader,   "PricelistName");
			String orgCode = SCXmlUtils.getAttribute(plOutHeader,   "OrganizationCode"); 		
			
			// Builds the record as "PriceList:key:org:name". For example, key K1, org ORG1 and
			// name Summer give "PriceList:K1:ORG1:Summer".
			String newData = "PriceList:"+pricelistKey+":"+orgCode+":"+pricelistName; 
			SBCSaveUtils.updateUserUiStateList(uiContext, newData);
			
		}
		return outEl;
	}
	

}
