/*
 * Builds the same CommonCode query as the single-source action, then widens the result with the
 * hub organization's codes when the user is not in a hub context. On output, it looks up the hub
 * organization and runs the mashup named "common-get" plus the code type for that organization. It
 * then imports the children of the original result into the hub result. codeType must be set
 * before massageOutput runs, because it forms part of the mashup id. The flag setters keep their
 * "N" default on void input, and the other setters store what they are given.
 */
package com.obbenor.sbc.common.commoncode;

import com.obbenor.baseutil.SCXmlUtil;
import com.obbenor.sbc.helpers.SBCOrgContextHelper;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.obbenor.ui.web.platform.struts.SCUIXAPIMashupAction;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.util.YFCCommon;

import java.util.Iterator;

import org.w3c.dom.Element;

@SuppressWarnings("serial")
public class SBCMergedCommonCodeMashupAction extends
		SCUIXAPIMashupAction {

	private static final long serialVersionUID = 1L;
	public static final String COPYRIGHT = "Copyright Example Holdings 2011, 2012.";
	private String DataType = "";
	private String codeType = "";
	private String CommonCodeRelatedTask = "";
	private String HelpCode = "";
	private String DocumentType = "";
	private String editModeOnly = "N";
	private String mandatoryLongDesc = "N";
	private String disableSystemDefined = "N";

	/**
	 * @return the disableSystemDefined
	 */
	public String getDisableSystemDefined() {
		return disableSystemDefined;
	}
	/**
	 * @param disableSystemDefined the disableSystemDefined to set
	 */
	public void setDisableSystemDefined(String disableSystemDefined) {
		if (!SCUIUtils.isVoid(disableSystemDefined)) {
			this.disableSystemDefined = disableSystemDefined;
		}
	}
	
	public String getMandatoryLongDesc() {
		return mandatoryLongDesc;
	}
	
	public void setMandatoryLongDesc(final String mandatoryLongDesc) {
		if(!SCUIUtils.isVoid(mandatoryLongDesc)) {
			this.mandatoryLongDesc = mandatoryLongDesc;
		}
	}
	
	public String getEditModeOnly() {
		return editModeOnly;
	}
	
	public void setEditModeOnly(final String editModeOnly) {
		if(!SCUIUtils.isVoid(editModeOnly)) {
			this.editModeOnly = editModeOnly;
		}
	}
	protected String getCodeType() {
		return codeType;
	}

	public void setCodeType(final String commoncodetype) {
		this.codeType = commoncodetype;
	}
	protected String getDataType() {
		return DataType;
	}

	public void setDataType(final String datatype) {
		this.DataType = datatype;
	}
	protected String getCommonCodeRelatedTask() {
		return CommonCodeRelatedTask;
	}

	public void setCommonCodeRelatedTask(final String relatedtask) {
		this.CommonCodeRelatedTask = relatedtask;
	}

	protected String getHelpCode() {
		return HelpCode;
	}

	public void setHelpCode(final String helpCode) {
		this.HelpCode = helpCode;
	}
	
	protected String getDocumentType() {
		return DocumentType;
	}

	public void setDocumentType(final String docType) {
		this.DocumentType = docType;
	}
	
	@Override
	protected Element massageOutput(Element outputEl, SCUIContext uiContext) {
		// In a hub context the result already belongs to the hub, so it is returned untouched and
		// no second mashup runs.
		if (SBCOrgContextHelper.isHubOrgContext(uiContext)) {
			return outputEl;
		}
		// look up the hub organization code
		Element orgElem = SCXmlUtil.createDocument("Organization").getDocumentElement();
		// The organization list query is filtered to hub organizations only.
		orgElem.setAttribute("IsHubOrganization", "Y");
		Element orgOutput = (Element) SCUIMashupHelper.invokeMashup("sbccore_getOrganizationList", orgElem, uiContext);
		
		// If the lookup returns nothing, the original result is returned unmerged.
		if (!SCUIUtils.isVoid(orgOutput)) {
			// Only the first Organization child is read; any further hub organizations in the list
			// are ignored.
			Element hubOrgElem = SCXmlUtil.getChildElement(orgOutput, "Organization");
			String orgCode = hubOrgElem.getAttribute("OrganizationCode");
			
			Element commonCodeElem = SCXmlUtil.createDocument("CommonCode").getDocumentElement();
			commonCodeElem.setAttribute("OrganizationCode", orgCode);
			
			String codeType = getCodeType();
			// The mashup id is derived from the code type. For example, codeType "ReasonCode"
			// gives "common-getReasonCode", and an empty codeType gives plain "common-get".
			String mashupAction = "common-get".concat(codeType);
			Element commonCodeOutput = (Element) SCUIMashupHelper.invokeMashup(mashupAction, commonCodeElem, uiContext);
			// The merge must happen before the return. The caller receives the hub result's root,
			// with the original result's children added after the hub's own entries.
			mergeOutputXMLs(outputEl, commonCodeOutput);
			return commonCodeOutput;
		}
		return outputEl;
	}
	/**
	 * Only the direct children of outputEl are carried over; attributes on its root element are
	 * not copied into commonCodeOutput.
	 */
	private void mergeOutputXMLs(Element outputEl, Element commonCodeOutput) {
		Iterator<Element> it = SCXmlUtil.getChildren(outputEl);
		while(it.hasNext()) {
			Element element = it.next();
			SCXmlUtil.importElement(commonCodeOutput, element);
		}
	}
	@Override
	protected Element massageInput(Element input, SCUIContext uiContext) {
		// These values are stored in the context before the query is built, because the returned
		// element holds only DataType and DocumentType.
		uiContext.setAttribute("CommonCodeDataType", getDataType());
		uiContext.setAttribute("CommonCodeCodeType", getCodeType());
		uiContext.setAttribute("CommonCodeRelatedTask", getCommonCodeRelatedTask());
		uiContext.setAttribute("HelpCode", getHelpCode());
		
		YFCDocument commonCodeDoc=YFCDocument.createDocument("CommonCode");
		commonCodeDoc.getDocumentElement().setAttribute("DataType", getDataType());
		commonCodeDoc.getDocumentElement().setAttribute("DocumentType", getDocumentType());
		
		// clear the document type when all document types are managed
		String manageAllDocTypesValue = uiContext.getRequest().getParameter("manageAllDocTypes");
		// The void check guards against null. Only an exact "Y" blanks DocumentType, which widens
		// the query to all document types.
		if (!YFCCommon.isStringVoid(manageAllDocTypesValue) && manageAllDocTypesValue.equals("Y")) {
			commonCodeDoc.getDocumentElement().setAttribute("DocumentType", "");
		}
		
		// The caller's input element is replaced by this new CommonCode root.
		return (Element)commonCodeDoc.getDocumentElement().getDOMNode();
	}

}
