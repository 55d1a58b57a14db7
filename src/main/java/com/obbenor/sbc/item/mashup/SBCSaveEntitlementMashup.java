package com.obbenor.sbc.item.mashup;

import com.obbenor.sbc.item.actions.SBCEntitlementAttrUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.platform.mashup.SCUIXAPIMashup;

import org.w3c.dom.Element;

/**
 * When the item entitlement is successfully saved, refresh param attributes
 * directly with update after save return object.
 */
public class SBCSaveEntitlementMashup extends SCUIXAPIMashup {

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// The returned element replaces the saved output, so callers see the entitlement with its
		// attribute details appended rather than the raw save result.
		return SBCEntitlementAttrUtils.fetchAndAppendAttributeDetails(outEl, uiContext);
	}
	
}
