/*
 * Builds the query element for a common-code mashup from properties set on the action before it
 * runs. massageInput first stores the data type, code type, related task and help code in the UI
 * context under fixed keys. It then returns a new CommonCode element that carries only DataType
 * and DocumentType. When the request parameter manageAllDocTypes is exactly "Y", DocumentType is
 * blanked. The flag setters keep their "N" default when given a void value.
 */
package com.obbenor.sbc.common.commoncode;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.obbenor.ui.web.platform.struts.SCUIXAPIMashupAction;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.util.YFCCommon;

import org.w3c.dom.Element;

@SuppressWarnings("serial")
public class SBCCommonCodeMashupAction extends
		SCUIXAPIMashupAction {

	private static final long serialVersionUID = 1L;
	public static final String COPYRIGHT = "Copyright Example Holdings 2011, 2012.";
	/**
	 * The plain setters below store whatever they are given, including null, so these empty-string
	 * defaults last only until a setter is called.
	 */
	private String DataType = "";
	private String codeType = "";
	private String CommonCodeRelatedTask = "";
	private String HelpCode = "";
	private String DocumentType = "";
	/**
	 * The setters for these "N" flags ignore void input, so a blank request value cannot clear a
	 * flag that was already set.
	 */
	private String editModeOnly = "N";
	private String mandatoryLongDesc = "N";
	private String disableSystemDefined = "N";
	private String HubContext = "N";
	
	/**
	 * @return the hubContext
	 */
	public String getHubContext() {
		return HubContext;
	}
	/**
	 * @param hubContext the hubContext to set
	 */
	public void setHubContext(String hubContext) {
		// A void value leaves the current value in place, so the field stays "N" unless a non-void
		// value arrives.
		if (!SCUIUtils.isVoid(hubContext)) {
			this.HubContext = hubContext;
		}
	}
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
	protected Element massageInput(Element input, SCUIContext uiContext) {
		// These four values are put in the context before the query is built, because the returned
		// element carries only DataType and DocumentType.
		uiContext.setAttribute("CommonCodeDataType", getDataType());
		uiContext.setAttribute("CommonCodeCodeType", getCodeType());
		uiContext.setAttribute("CommonCodeRelatedTask", getCommonCodeRelatedTask());
		uiContext.setAttribute("HelpCode", getHelpCode());
		
		YFCDocument commonCodeDoc=YFCDocument.createDocument("CommonCode");
		commonCodeDoc.getDocumentElement().setAttribute("DataType", getDataType());
		commonCodeDoc.getDocumentElement().setAttribute("DocumentType", getDocumentType());
		
		// clear the document type when all document types are managed
		String manageAllDocTypesValue = uiContext.getRequest().getParameter("manageAllDocTypes");
		// The void check comes first so equals never runs on null. Only an exact "Y" blanks
		// DocumentType; "y" or "N" keeps the configured value.
		if (!YFCCommon.isStringVoid(manageAllDocTypesValue) && manageAllDocTypesValue.equals("Y")) {
			commonCodeDoc.getDocumentElement().setAttribute("DocumentType", "");
		}
		
		// The incoming input element is not used; the caller gets the root of this newly built
		// document instead.
		return (Element)commonCodeDoc.getDocumentElement().getDOMNode();
	}


}
