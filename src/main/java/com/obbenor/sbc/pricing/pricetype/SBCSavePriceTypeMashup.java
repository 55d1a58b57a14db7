/*
 * After a price type save, adds the saved price type to the user's UI state list as a
 * colon-separated entry. The output arrives either as a single PriceType element or as a
 * PriceTypeAssociationList. The key, organization and name are read from wherever that shape holds
 * them, and the output is returned unchanged.
 */
package com.obbenor.sbc.pricing.pricetype;

import com.obbenor.baseutil.SCXmlUtil;
import com.obbenor.sbc.pricing.common.SBCSaveUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.platform.mashup.SCUIXAPIMashup;
import com.yantra.yfc.util.YFCCommon;

import org.w3c.dom.Element;

public class SBCSavePriceTypeMashup extends SCUIXAPIMashup{
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		String priceTypeKey = "";
		String orgCode = "";
		String newData = "";
		String priceTypeName = "";
		String nodeName = outEl.getNodeName();
		
		if(nodeName.equals("PriceType")){
			priceTypeKey = outEl.getAttribute("PriceTypeKey");
			priceTypeName = outEl.getAttribute("PriceTypeName");
			orgCode = outEl.getAttribute("OrganizationCode");
		} else if(nodeName.equals("PriceTypeAssociationList")){
			// An association list carries no name, so the name comes from the request's Name
			// parameter.
			priceTypeName = uiContext.getRequest().getParameter("Name");
			Element priceTypeAssociationElement = SCXmlUtil.getFirstChildElement(outEl);
			// If the list has no child, key and org stay empty and an entry is still written; with
			// name Gold it becomes PriceType:::Gold.
			if(!YFCCommon.isVoid(priceTypeAssociationElement)){
				priceTypeKey = priceTypeAssociationElement.getAttribute("PriceTypeKey");
				orgCode = priceTypeAssociationElement.getAttribute("OrganizationCode");
			}
		} 

		/* Adding the saved price type to the UserUIState list in format => PriceType:PriceTypeKey:OrganizationCode:Name */
		newData = "PriceType:"+ priceTypeKey + ":" + orgCode + ":" + priceTypeName;
		// The same entry is also written when the node name matches neither shape, and then all
		// three fields are empty.
		SBCSaveUtils.updateUserUiStateList(uiContext, newData);
		return outEl;
	}

}
