/*
 * Replaces whatever input the mashup receives with a CommonCode query built only from the UI
 * context. The query is limited to RECURRING_TYPE codes, and the calling organization is the
 * pricing organization of the organization the user is currently working in.
 */
package com.obbenor.sbc.pricing.pricetype;

import com.obbenor.baseutil.SCXmlUtil;
import com.obbenor.sbc.helpers.SBCOrgContextHelper;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.platform.mashup.SCUIXAPIMashup;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SBCGetPricingOrgRecurringTypesMashup extends SCUIXAPIMashup{
	// ----------------------------------------------------------------------------
	// Mashup message input
	// ----------------------------------------------------------------------------
	/**
	 * Builds a CommonCode input for RECURRING_TYPE codes of the current pricing organization.
	 */
	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Document codeDoc = SCXmlUtil.createDocument("CommonCode");
		Element commonCodeElem = codeDoc.getDocumentElement();
		// The organization comes from the context helper, not from inputEl, so callers need not
		// send any organization data.
		Element currentOrg = SBCOrgContextHelper.getCurrentContextOrg(uiContext);
		// The context org's PricingOrganizationCode scopes the lookup, not its own
		// OrganizationCode, so codes are read from the organization that owns pricing.
		String pricingOrgCode = currentOrg.getAttribute("PricingOrganizationCode");
		commonCodeElem.setAttribute("CodeType", "RECURRING_TYPE");
		commonCodeElem.setAttribute("CallingOrganizationCode", pricingOrgCode);
		return commonCodeElem;
	}
}
