/*
 * Records the item the user is working on in the user's UI state list and returns the mashup
 * output untouched. The item's identity comes from an ItemContext request attribute. When that
 * context has no ItemKey, the itemdetails_primaryinfo mashup supplies the key along with any empty
 * ID, organization or group code. The group code then picks the prefix of the entry string passed
 * to SBCSaveUtils.updateUserUiStateList.
 */
package com.obbenor.sbc.item.mashup;

import com.obbenor.sbc.pricing.common.SBCSaveUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.obbenor.ui.web.platform.mashup.SCUIXAPIMashup;

import org.w3c.dom.Element;

public class SBCManageItemMashup extends SCUIXAPIMashup {

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// Nothing is recorded when the request carries no ItemContext.
		Element itemContext = (Element) uiContext.getRequest().getAttribute("ItemContext");
		if (!SCUIUtils.isVoid(itemContext)) {
			String itemKey = itemContext.getAttribute("ItemKey");
			String itemID = itemContext.getAttribute("ItemID");
			String orgCode = itemContext.getAttribute("OrganizationCode");
			String itemGroupCode = itemContext.getAttribute("ItemGroupCode");
			// The details mashup is called only when ItemKey is empty. If it throws, the exception
			// is ignored and the values stay as the context gave them, which may be empty.
			if (SCUIUtils.isVoid(itemKey)) {
				try {
					Element itemDetails = (Element) SCUIMashupHelper.invokeMashup("itemdetails_primaryinfo", itemContext, uiContext);
					itemKey = itemDetails.getAttribute("ItemKey");
					if (SCUIUtils.isVoid(itemID))
						itemID = itemDetails.getAttribute("ItemID");
					if (SCUIUtils.isVoid(orgCode))
						orgCode = itemDetails.getAttribute("OrganizationCode");
					if (SCUIUtils.isVoid(itemGroupCode))
						itemGroupCode = itemDetails.getAttribute("ItemGroupCode");
				}
				catch (Exception e) {
					
				}
			}
			// An empty group code counts as PROD. Example: ItemKey K1, OrganizationCode ORG and
			// ItemID I1 with group PROD give "Item:K1:ORG:I1". PSOPT or DSOPT would give
			// "ServiceOption:K1:ORG:I1", and any other code gives "Service:K1:ORG:I1".
			if ((SCUIUtils.isVoid(itemGroupCode) || SCUIUtils.equals(itemGroupCode, "PROD"))) {
				String newData = "Item:" + itemKey + ":" + orgCode + ":" + itemID;
				SBCSaveUtils.updateUserUiStateList(uiContext, newData);
			}

			else if ((!SCUIUtils.isVoid(itemGroupCode) && SCUIUtils.equals(itemGroupCode, "PSOPT"))
					|| (!SCUIUtils.isVoid(itemGroupCode) && SCUIUtils.equals(itemGroupCode, "DSOPT"))) {
				String newData = "ServiceOption:" + itemKey + ":" + orgCode + ":" + itemID;
				SBCSaveUtils.updateUserUiStateList(uiContext, newData);
			}
			else {
				String newData = "Service:" + itemKey + ":" + orgCode + ":" + itemID;
				SBCSaveUtils.updateUserUiStateList(uiContext, newData);
			}
		} 
		return outEl;
	}


}
