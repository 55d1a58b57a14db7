/*
 * Replaces the incoming mashup input with a Department query for the catalog organization. The
 * catalog organization code is looked up through the organization context helper before the query
 * document is built.
 */
package com.obbenor.sbc.system.store;

import com.obbenor.sbc.helpers.SBCOrgContextHelper;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.obbenor.ui.web.platform.mashup.SCUIXAPIMashup;
import com.yantra.yfc.dom.YFCDocument;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class builds the input for listing the departments of the catalog organization,
 * ordered by department name.
 * 
 */
public class SBCGetStoreDepartmentList extends SCUIXAPIMashup {

	@Override
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// Stays empty only if both candidate organizations lack a CatalogOrganizationCode
		// attribute, since getAttribute then yields an empty string.
		String catalogOrgCode = "";
		Element currentOrgEle = SBCOrgContextHelper.getCurrentContextOrg(uiContext);
		// The primary enterprise key is used as an organization code to fetch that enterprise's
		// element.
		String primaryEnt = currentOrgEle.getAttribute("PrimaryEnterpriseKey");
			
		// Prefer the primary enterprise's catalog organization, fall back to the current organization's
		Element primaryEntElement = SBCOrgContextHelper.getOrganizationElemFromCode(uiContext, primaryEnt);
		if(SCUIUtils.isVoid(primaryEntElement)){
			catalogOrgCode = currentOrgEle.getAttribute("CatalogOrganizationCode");
		} else {
			catalogOrgCode = primaryEntElement.getAttribute("CatalogOrganizationCode");
		}
		
		// A fresh document is built and inputEl is not read at all.
		Document departmentDoc = YFCDocument.createDocument("Department").getDocument();
		Element departmentEle = departmentDoc.getDocumentElement();
		departmentEle.setAttribute("OrganizationCode", catalogOrgCode);
		Element orderBy = departmentDoc.createElement("OrderBy");
		departmentEle.appendChild(orderBy);
		Element attr = departmentDoc.createElement("Attribute");
		orderBy.appendChild(attr);
		attr.setAttribute("Name", "DepartmentName");
		attr.setAttribute("Desc", "N");
		// The result looks like <Department OrganizationCode="..."><OrderBy><Attribute
		// Name="DepartmentName" Desc="N"/></OrderBy></Department>.
		return departmentEle;
	}
}
