/*
 * Returns a hardcoded change-project status list as a DOM element and ignores the input and
 * context. Each Status pairs a status code with the key used for its display text.
 */
package com.obbenor.sbc.common.simulated.projectmanagement;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.extensions.ISCUIMashup;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.dom.YFCDocument;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SBCgetChangeProjectStatusListMashup implements ISCUIMashup {

	@Override
	public Object execute(Object input, SCUIMashupMetaData mashupMetaData,
			SCUIContext uiContext) {
		 YFCDocument yfcdoc = null;
		 Document doc=null;
		 Element ele=null;
		// Codes run in ascending order from draft 1000 to rejected 1400. Fractional codes such as
		// 1100.50 and 1200.50 sit between the main stages as sub-states.
		String changeProjectStatusList ="<StatusList><Status Status=\"1000\" DisplayStatus=\"b_ChangeProjectDraft\" />" +
				"<Status Status=\"1100\" DisplayStatus=\"b_ChangeProjectOpen\" />" +
				"<Status Status=\"1100.50\" DisplayStatus=\"b_ChangeProjectWIP\" />" +
				"<Status Status=\"1150\" DisplayStatus=\"b_ChangeProjectAwaitingApproval\" />" +
				"<Status Status=\"1200\" DisplayStatus=\"b_ChangeProjectApproved\" />" +
				"<Status Status=\"1200.50\" DisplayStatus=\"b_ChangeProjectBeingPublished\" />"+
				"<Status Status=\"1300\" DisplayStatus=\"b_ChangeProjectPublished\" />" +
				"<Status Status=\"1400\" DisplayStatus=\"b_ChangeProjectRejected\" />" +
				"</StatusList>";
		// The string is parsed anew on each call, so callers never share one document.
		yfcdoc = YFCDocument.getDocumentFor(changeProjectStatusList);
		doc=yfcdoc.getDocument();
	    ele=doc.getDocumentElement();
		

		return ele;
	}
	

}
