/*
 * Post-processes the mashup output by removing one item from the user's UI state list, then
 * returns the output unchanged. The item key comes from the ItemContext element stored on the
 * request, not from the output.
 */
package com.obbenor.sbc.item.mashup;

import com.obbenor.sbc.pricing.common.SBCSaveUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.obbenor.ui.web.platform.mashup.SCUIXAPIMashup;

import org.w3c.dom.Element;

/**
 * 
 * This class is for deleting item from the user UI state list
 * 
 */

public class SBCDeleteItemMashup extends SCUIXAPIMashup {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.obbenor.ui.web.platform.mashup.SCUIXAPIMashup#massageOutput(org
	 * .w3c.dom.Element,
	 * com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData,
	 * com.obbenor.ui.web.framework.context.SCUIContext)
	 */
	@Override
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		Element itemContext = (Element)uiContext.getRequest().getAttribute("ItemContext");
		// With no ItemContext on the request, nothing is removed, but the output is still
		// returned.
		if(!SCUIUtils.isVoid(itemContext)){
		
			// DOM getAttribute returns an empty string when ItemKey is absent, and that empty key
			// is passed on as it is.
			String itemKey=itemContext.getAttribute("ItemKey");
			SBCSaveUtils.deleteFromUserUiStateList(uiContext, itemKey);
		}
		return outEl;
	}	

	

}
