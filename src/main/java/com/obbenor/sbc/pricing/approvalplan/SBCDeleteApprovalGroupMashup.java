/*
 * After the delete call returns, reads ApprovalGroupKey from its output and removes that key from
 * the user's UI state list through SBCSaveUtils. The output is then passed on unchanged.
 */
package com.obbenor.sbc.pricing.approvalplan;

import com.obbenor.sbc.pricing.common.SBCSaveUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.platform.mashup.SCUIXAPIMashup;

import org.w3c.dom.Element;

public class SBCDeleteApprovalGroupMashup extends SCUIXAPIMashup {

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		String approvalGroupKey = outEl.getAttribute("ApprovalGroupKey");
		
		SBCSaveUtils.deleteFromUserUiStateList(uiContext,approvalGroupKey);
		
		return outEl;		
	}
}
