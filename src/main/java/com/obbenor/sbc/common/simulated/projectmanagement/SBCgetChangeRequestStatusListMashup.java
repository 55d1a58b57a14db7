/*
 * Returns five change-request statuses, from draft 1000 to published 1300, as a DOM StatusList
 * element. The list is parsed from a constant string on each call, and the input and context are
 * ignored.
 */
package com.obbenor.sbc.common.simulated.projectmanagement;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.extensions.ISCUIMashup;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.dom.YFCDocument;

public class SBCgetChangeRequestStatusListMashup implements ISCUIMashup {

	
	@Override
	public Object execute(Object input, SCUIMashupMetaData mashupMetaData,
			SCUIContext uiContext) {
		
		String statusList = "<StatusList><Status Status=\"1000\" DisplayStatus=\"b_ChangeRequestDraft\"/><Status Status=\"1100\" DisplayStatus=\"b_ChangeRequestOpen\"/><Status Status=\"1100.50\" DisplayStatus=\"b_ChangeRequestWIP\"/><Status Status=\"1200\" DisplayStatus=\"b_ChangeRequestCompleted\"/><Status Status=\"1300\" DisplayStatus=\"b_ChangeRequestPublished\"/></StatusList>";
		return YFCDocument.getDocumentFor(statusList).getDocument().getDocumentElement();
	}

}
