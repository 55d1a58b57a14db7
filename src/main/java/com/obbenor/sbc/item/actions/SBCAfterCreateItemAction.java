/*
 * Records a newly created item in the user's saved UI state list. It reads the key, ID,
 * organization and group code from the mashup output and builds one colon-separated entry, whose
 * type prefix depends on the group code. The output element is returned unchanged.
 */
package com.obbenor.sbc.item.actions;

import com.obbenor.sbc.pricing.common.SBCSaveUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.obbenor.ui.web.platform.struts.SCUIXAPIMashupAction;

import org.w3c.dom.Element;

public class SBCAfterCreateItemAction  extends SCUIXAPIMashupAction{

	private static final long serialVersionUID = 1L;
	
	protected Element massageOutput(Element outputEl, SCUIContext uiContext)
	{
	      String itemKey = outputEl.getAttribute("ItemKey");
	      String itemID = outputEl.getAttribute("ItemID");
	      String orgCode = outputEl.getAttribute("OrganizationCode");
	      String itemGroupCode = outputEl.getAttribute("ItemGroupCode");

	      // An empty group code is handled the same as "PROD", and both give an "Item" entry. For
	      // example, key K1, organization O1 and ID A100 give "Item:K1:O1:A100".
	      if(SCUIUtils.isVoid(itemGroupCode) || SCUIUtils.equals(itemGroupCode,
	        "PROD")) {
	        String newData = "Item" + ":" + itemKey + ":" + orgCode + ":" + itemID;
	        SBCSaveUtils.updateUserUiStateList(uiContext, newData);
	      }
	      else if(SCUIUtils.equals(itemGroupCode,"PSOPT") ||
	                (SCUIUtils.equals(itemGroupCode,"DSOPT"))) {
	          	String newData = "ServiceOption" + ":" + itemKey + ":" + orgCode + ":" + itemID;
	 	        SBCSaveUtils.updateUserUiStateList(uiContext, newData);
	      }
	      else {
	        // Any other group code, including an unknown one, falls through to here and is
	        // recorded as "Service".
	        String newData = "Service" + ":" + itemKey + ":" + orgCode + ":" + itemID;
	        SBCSaveUtils.updateUserUiStateList(uiContext, newData);
	      }
	   return outputEl;
	}

}
