/*
 * Adds a readable organization name to a CategoryDomain output. The CategoryDomain is taken either
 * as the root element or as a direct child of it. When it has an
 * AuthorizedSubCatalogOrganizationCode, the name is looked up through
 * sbccommon_getOrganizationListForName and written to AuthorizedSubCatalogOrganizationName. If the
 * lookup gives no name, the code itself is used.
 */
package com.obbenor.sbc.item.mashup;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.obbenor.ui.web.platform.mashup.SCUIXAPIMashup;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SBCGetCatalogDetailsOrgNameMashup extends SCUIXAPIMashup {

	@Override
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element apiOutput = null;
		String orgName = null;
		
		// An empty output is returned at once, and no lookup is made.
		if(SCUIUtils.isVoid(outEl))
		{
			return outEl;
		}
		
		// Accepts either shape: the domain itself as the root, or a wrapper holding it as a child.
		if(SCUIUtils.equals(outEl.getNodeName(), "CategoryDomain"))
		{
			apiOutput = outEl;
		}
		else
		{
			apiOutput = SCXmlUtils
					.getChildElement(outEl, "CategoryDomain");
		}
		
		// With no CategoryDomain, the output is returned unchanged.
		if(SCUIUtils.isVoid(apiOutput))
		{
			return outEl;
		}
		
		String authSubCatOrgCode = apiOutput.getAttribute("AuthorizedSubCatalogOrganizationCode");
		
		// Without an authorized code, no lookup runs and no name attribute is added.
		if(!SCUIUtils.isVoid(authSubCatOrgCode)){
			orgName = getOrganizationName(authSubCatOrgCode, uiContext);
			// If no organization or no name comes back, the code is shown instead. For example,
			// code ORG1 with no match gives the name ORG1.
			if (SCUIUtils.isVoid(orgName)) {
				orgName = authSubCatOrgCode;
			}
			apiOutput.setAttribute("AuthorizedSubCatalogOrganizationName", orgName);
		}
		
		return outEl;
	}

	/**
	 * Sends an Organization request keyed by code and reads OrganizationName from the first
	 * Organization child of the reply. Returns null when the reply or that child is missing.
	 */
	private String getOrganizationName(String authSubCatOrgCode,
			SCUIContext uiContext) {
		String orgName = null;
		Document inputDoc = SCXmlUtils.createDocument("Organization");
		Element rootElm = inputDoc.getDocumentElement();
		rootElm.setAttribute("OrganizationCode", authSubCatOrgCode);
		Element orgApiOutput = (Element) SCUIMashupHelper.invokeMashup(
				"sbccommon_getOrganizationListForName",
				rootElm, uiContext);
		if(!SCUIUtils.isVoid(orgApiOutput)){
			Element orgElem = SCXmlUtils.getChildElement(
					orgApiOutput, "Organization");
			if(!SCUIUtils.isVoid(orgElem)){
				orgName = orgElem.getAttribute("OrganizationName");
			}
		}
		
		return orgName;
	}
}
