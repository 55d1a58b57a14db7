/*
 * After a save, joins the saved group's key, organization, id and document type into one
 * colon-separated record. It adds that record to the user's UI state list and returns the output
 * unchanged.
 */
package com.obbenor.sbc.pricing.approvalplan;

import com.obbenor.sbc.pricing.common.SBCSaveUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.platform.mashup.SCUIXAPIMashup;

import org.w3c.dom.Element;

public class SBCSaveApprovalGroupMashup extends SCUIXAPIMashup {

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		String approvalGroupKey = outEl.getAttribute("ApprovalGroupKey");		
		String approvalGroupId	= outEl.getAttribute("ApprovalGroupId");
		String orgCode 			= outEl.getAttribute("OrganizationCode");
		String docType			= outEl.getAttribute("DocumentType");
			
		// Example: key K1, org ORG, id G1 and type D give "ApprovalGroup:K1:ORG:G1:D". A missing
		// attribute yields an empty field, because getAttribute returns "", so there are always
		// five fields.
		String newData =  "ApprovalGroup" 	+
							":" + 
							approvalGroupKey +
							":" +
							orgCode +
							":" +
							approvalGroupId +
							":" +
							docType;
		
		SBCSaveUtils.updateUserUiStateList(uiContext, newData);
		
		return outEl;
	}
}
