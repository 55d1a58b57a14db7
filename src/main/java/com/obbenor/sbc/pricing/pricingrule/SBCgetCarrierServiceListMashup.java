/*
 * Reduces a carrier service list to one CarrierService element per CarrierServiceCode, keeping the
 * first one seen, and rebuilds it under a fresh CarrierServiceList root, which is wrapped in a new
 * Output root when the incoming root is named Output.
 */
package com.obbenor.sbc.pricing.pricingrule;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.sbc.common.util.SBCUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.obbenor.ui.web.platform.mashup.SCUIXAPIMashup;
import com.yantra.yfc.util.YFCCommon;

import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SBCgetCarrierServiceListMashup extends SCUIXAPIMashup
{

	/**
	 * Maps each carrier service code to the first element found with it; the map is recreated on
	 * every massageOutput call.
	 */
	private HashMap carrierServiceCodeMap = null;
	
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		carrierServiceCodeMap = new HashMap();
		
		String carrierServiceCode;
		// getElementsByTagName searches all descendants, so entries nested anywhere under the
		// output are gathered.
		final NodeList carrierServiceList = outEl
				.getElementsByTagName("CarrierService");

		if (!SCUIUtils.isVoid(carrierServiceList)) {
			for (int i = 0; i < carrierServiceList
					.getLength(); i++) {
				Element carrierServiceElem = ((Element) carrierServiceList
						.item(i));

				carrierServiceCode = SCXmlUtils.getAttribute(
						carrierServiceElem, "CarrierServiceCode");

				// When a code repeats, the later element is dropped: codes A, B, A give two
				// entries.
				if (!carrierServiceCodeMap.containsKey(carrierServiceCode)) {
					carrierServiceCodeMap.put(carrierServiceCode, carrierServiceElem);
				}
			}
		}
		
		// HashMap iteration order is not insertion order, so the rebuilt list need not follow the
		// input order.
		Iterator itr = carrierServiceCodeMap.keySet().iterator();		
	    Element outputElem = SCXmlUtils.createDocument("CarrierServiceList").getDocumentElement();
	    String key;
		while (itr.hasNext())	{
			key = (String)itr.next();
			Element carrierServiceOutElem = (Element)carrierServiceCodeMap.get(key);
			SCXmlUtils.importElement(outputElem, carrierServiceOutElem);
		}
		
		// The root name is compared ignoring case under the user's locale.
		if(YFCCommon.equalsIgnoreCase(outEl.getNodeName(), "Output", SBCUtils.getULocale(uiContext))){
			Element multiElem = SCXmlUtils.createDocument("Output").getDocumentElement();
			SCXmlUtils.importElement(multiElem, outputElem);
			return multiElem;
		}
		return outputElem;
	}
	
	
}
