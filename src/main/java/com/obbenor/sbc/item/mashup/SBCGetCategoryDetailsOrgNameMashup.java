/*
 * Adds a readable organization name to a Category output. The Category is taken as the root or as
 * a direct child of it. The authorized sub-catalog organization code is preferred, and the
 * sub-catalog organization code is used only when the authorized one is empty. The chosen code is
 * looked up through sbccommon_getOrganizationListForName and the name is written beside it. The
 * code itself stands in when no name is found.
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

public class SBCGetCategoryDetailsOrgNameMashup extends SCUIXAPIMashup {

	@Override
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element apiOutput = null;
		String orgName = null;
		
		// An empty output is returned as is, with no lookup.
		if(SCUIUtils.isVoid(outEl))
		{
			return outEl;
		}
		
		// Handles both a Category root and a wrapper holding the Category as a child.
		if(SCUIUtils.equals(outEl.getNodeName(), "Category"))
		{
			apiOutput = outEl;
		}
		else
		{
			apiOutput = SCXmlUtils
					.getChildElement(outEl, "Category");
		}
		
		// Without a Category element, the output is returned unchanged.
		if(SCUIUtils.isVoid(apiOutput))
		{
			return outEl;
		}
		
		String authSubCatOrgCode = apiOutput.getAttribute("AuthorizedSubCatalogOrganizationCode");
		// Read up front but used only when the authorized code is empty.
		String subCatOrgCode=apiOutput.getAttribute("SubCatalogOrganizationCode");
		// At most one lookup runs and at most one name attribute is set. When both codes are
		// present, only AuthorizedSubCatalogOrganizationName is filled.
		if(!SCUIUtils.isVoid(authSubCatOrgCode)){
			orgName = getOrganizationName(authSubCatOrgCode, uiContext);
			if (SCUIUtils.isVoid(orgName)) {
				orgName = authSubCatOrgCode;
			}
			apiOutput.setAttribute("AuthorizedSubCatalogOrganizationName", orgName);
		}else if(!SCUIUtils.isVoid(subCatOrgCode)){
			orgName = getOrganizationName(subCatOrgCode, uiContext);
			// With no name found, the raw sub-catalog code is shown. For example, code ORG2 gives
			// SubCatalogOrganizationName ORG2.
			if (SCUIUtils.isVoid(orgName)) {
				orgName = subCatOrgCode;
			}
			apiOutput.setAttribute("SubCatalogOrganizationName", orgName);
		}
		
		
		return outEl;
	}

	/**
	 * Queries by OrganizationCode and reads OrganizationName from the first Organization child of
	 * the reply. Returns null when either the reply or that child is absent.
	 */
	private String getOrganizationName(String orgCode,
			SCUIContext uiContext) {
		String orgName = null;
		Document inputDoc = SCXmlUtils.createDocument("Organization");
		Element rootElm = inputDoc.getDocumentElement();
		rootElm.setAttribute("OrganizationCode", orgCode);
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
