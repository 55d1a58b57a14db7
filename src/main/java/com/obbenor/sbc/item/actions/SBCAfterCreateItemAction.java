package com.obbenor.sbc.item.actions;

import com.obbenor.sbc.pricing.common.SBCSaveUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.obbenor.ui.web.platform.struts.SCUIXAPIMashupAction;

import org.w3c.dom.Element;

/**
 * After an item is created, records a "Type:ItemKey:OrganizationCode:ItemID" entry in the user's
 * UI state list, with the type taken from the item group code.
 */
public class SBCAfterCreateItemAction  extends SCUIXAPIMashupAction{

	private static final long serialVersionUID = 1L;
	
	protected Element massageOutput(Element outputEl, SCUIContext uiContext)
	{
	      String ItemKey = outputEl.getAttribute("ItemKey");
	      String ItemID = outputEl.getAttribute("ItemID");
	      String Orgcode = outputEl.getAttribute("OrganizationCode");
	      String ItemGroupCode = outputEl.getAttribute("ItemGroupCode");

	      // A missing group code is treated like "PROD" and recorded as "Item"; any code other
	      // than PROD, PSOPT or DSOPT falls through to "Service".
	      if(SCUIUtils.isVoid(ItemGroupCode) || SCUIUtils.equals(ItemGroupCode,
	        "PROD")) {
	        // For example, key K1, org O1 and ID A100 give "Item:K1:O1:A100"; a colon inside any
	        // value would make the entry ambiguous to split.
	        String newData = "Item" + ":" + ItemKey + ":" + Orgcode + ":" + ItemID;
	        SBCSaveUtils.updateUserUiStateList(uiContext, newData);
	      }
	      else if(SCUIUtils.equals(ItemGroupCode,"PSOPT") ||
	                (SCUIUtils.equals(ItemGroupCode,"DSOPT"))) {
	          	String newData = "ServiceOption" + ":" + ItemKey + ":" + Orgcode + ":" + ItemID;
	 	        SBCSaveUtils.updateUserUiStateList(uiContext, newData);
	      }
	      else {
	        String newData = "Service" + ":" + ItemKey + ":" + Orgcode + ":" + ItemID;
	        SBCSaveUtils.updateUserUiStateList(uiContext, newData);
	      }
	   return outputEl;
	}

}
