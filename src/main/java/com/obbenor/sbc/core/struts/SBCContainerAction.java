/*
 * Struts action that loads organization details through a configured mashup, marks which
 * organizations are sub catalog organizations, and stores the results in the session. onExecute
 * first records the action name and namespace on the request and requires a mashup id. It then
 * reads input from the configured namespace and, when that input is non-void, runs the org details
 * mashup and a sub catalog lookup, merges the two, and hands the result to processOutput. Mashup
 * and API failures become the MASHUPERROR and APIERROR results, with the exception saved in the
 * context.
 */
package com.obbenor.sbc.core.struts;

import com.obbenor.baseutil.SCXmlUtil;
import com.obbenor.sbc.core.SBCConstants;
import com.obbenor.sbc.core.utils.SBCSessionUtils;
import com.obbenor.sbc.helpers.SBCMenuDataHelper;
import com.obbenor.sbc.helpers.SBCOrgContextHelper;
import com.obbenor.ui.web.framework.SCUIException;
import com.obbenor.ui.web.framework.SCUIMashupException;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.obbenor.ui.web.platform.struts.SCUIAction;
import com.obbenor.ui.web.platform.utils.SCUIXAPIActionUtils;
import com.opensymphony.xwork2.ActionContext;
import com.yantra.yfc.ui.backend.util.APIManager;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts2.ServletActionContext;
import org.apache.struts2.dispatcher.mapper.ActionMapping;
import org.w3c.dom.Element;

/*
   ERROR messages defined here can be used across the sbc console.
 *
 */
public class SBCContainerAction extends SCUIAction {

	private static final long serialVersionUID = 1L;

	public static final String MASHUPERROR = "MASHUPERROR";
	public static final String APIERROR = "APIERROR";

	/**
	 * Configuration read through the getters: the org details mashup id, the namespace the input
	 * element is read from, and the context attribute name the output is stored under.
	 */
	public String orgDetailsMashupId = null;
	public String inputNs = null;
	public String orgDetailsOutputNs = null;


	@Override
	protected String onExecute(SCUIContext uiContext) {
		try {

			processURI(uiContext);

			// With throwEx true this either passes or throws, so a missing mashup id stops the
			// action before any mashup runs.
			validateMashup(uiContext,true);

			Element inputEl = SCUIXAPIActionUtils.getInputElement(uiContext, getInputNs());

			inputEl = massageInput(inputEl,uiContext);

			// With void input no org details mashup runs and no org details are stored, yet the
			// override list below is still refreshed.
			if(!SCUIUtils.isVoid(inputEl)){

				// When input is present the override list is fetched twice: once inside
				// processOutput and once more after this block.
				Element outEl = invokeMashup(inputEl, uiContext);

				outEl = massageOutput(outEl,uiContext);

				processOutput(outEl,uiContext);

			}

			//Loads the OrganizationOverrideList into the session
			invokeAndSetOrgOverrideListMashup(uiContext);
			return "success";
		} catch (SCUIMashupException mashupEx) {
			uiContext.replaceAttribute("SCUI_EXCEPTION_ATTR", mashupEx);
			return MASHUPERROR;
		} catch (APIManager.XMLExceptionWrapper xme) {
			uiContext.replaceAttribute("SCUI_EXCEPTION_ATTR", xme);
			return APIERROR;
		}
	
	
	}
	
	protected void processURI(SCUIContext uiContext) {

		ActionMapping mapping = ServletActionContext.getActionMapping();
		String sbcNS = null;
		String action = null;
		String actionURL = mapping.getName();

		// For example, a name such as "/orders" splits into ["", "orders"], giving action "orders"
		// and namespace "/sbc"; "/catalog/items" gives action "items" and namespace
		// "/sbc/catalog".
		String[] array = actionURL.split("/");
		HttpServletRequest request = uiContext.getRequest();

		if(array.length == 2){
			sbcNS = "/sbc";
			action = array[1];
		}else if(array.length == 3){
			action = array[2];
			sbcNS = "/sbc/"+array[1];
		}
		// Any other segment count leaves both values null, so the action falls back to sbcHome in
		// /sbc; the fallback needs both to be void, so a namespace found with a void action is
		// kept.
		if(SCUIUtils.isVoid(action) && SCUIUtils.isVoid(sbcNS)){
			action = "sbcHome";
			sbcNS = "/sbc";
		}
		request.setAttribute("sbcAction", action);
		request.setAttribute("sbcNs", sbcNS);
	}

	public String getOrgDetailsMashupId() {
		return orgDetailsMashupId;
	}

	public void setOrgDetailsMashupId(String orgDetailsMashupId) {
		this.orgDetailsMashupId = orgDetailsMashupId;
	}

	public String getInputNs() {
		return inputNs;
	}

	public void setInputNs(String inputNs) {
		this.inputNs = inputNs;
	}
	public String getOrgDetailsOutputNs() {
		return orgDetailsOutputNs;
	}

	public void setOrgDetailsOutputNs(String orgDetailsOutputNs) {
		this.orgDetailsOutputNs = orgDetailsOutputNs;
	}
	
	/*
	 * To invoke the org details mashup and merge the sub catalog org information into its output
	 */
	protected Element invokeMashup(Element inputEl, SCUIContext uiContext){
		Element orgElem = (Element)SCUIMashupHelper.invokeMashup(getOrgDetailsMashupId(), inputEl, uiContext);
		// The sub catalog lookup uses its own fixed mashup id and an input built from the
		// request's organization code.
		Element subOrgElem = (Element)SCUIMashupHelper.invokeMashup("onOrgSwitch_getSubCatalogOrgList", massageInputForSubCatalogOrg(inputEl), uiContext);
		// The org details output is modified in place by the merge and then returned.
		mergeSubCatalogOrg(orgElem, subOrgElem);
		return orgElem;
	}
	/*
	 * To form the input for the sub catalog org list mashup
	 */
	private Element massageInputForSubCatalogOrg(Element inputEl) {
		Element eSubCatalogOrg = SCXmlUtil.createDocument("SubCatalogOrganizationAssignment").getDocumentElement();
		// Copies the incoming element's ORGANIZATION_CODE into the SUB_CATALOG_ORG attribute of a
		// new SubCatalogOrganizationAssignment element; the input element itself is not changed.
		eSubCatalogOrg.setAttribute(SBCConstants.SUB_CATALOG_ORG, inputEl.getAttribute(SBCConstants.ORGANIZATION_CODE));
		return eSubCatalogOrg;
	}
	/*
	 * To merge the sub catalog list
	 */
	private void mergeSubCatalogOrg(Element outputElem, Element subOrgElem) {
		// Compares every org child with every sub catalog child, so the cost grows with the
		// product of the two counts. An org whose ORGANIZATION_CODE equals some sub catalog
		// child's SUB_CATALOG_ORG gets IS_SUB_CATALOG_ORG set to Y.
		Iterator<Element> itrOrg = SCXmlUtil.getChildren(outputElem);
		while(itrOrg.hasNext()){
			Element elemOrg = itrOrg.next();
			String sSubCatalogOrg = "";
			Iterator<Element> itrSubOrg = SCXmlUtil.getChildren(subOrgElem);
			while(itrSubOrg.hasNext()){
				Element elemSubOrg = itrSubOrg.next();
				if(SCUIUtils.equals(elemSubOrg.getAttribute(SBCConstants.SUB_CATALOG_ORG), elemOrg.getAttribute(SBCConstants.ORGANIZATION_CODE))){
					elemOrg.setAttribute(SBCConstants.IS_SUB_CATALOG_ORG, "Y");
					sSubCatalogOrg = elemSubOrg.getAttribute(SBCConstants.SUB_CATALOG_ORG);
				}
			}
			// Written for every org, overwriting any value the mashup returned; an unmatched org
			// gets an empty value and no IS_SUB_CATALOG_ORG flag.
			elemOrg.setAttribute(SBCConstants.SUB_CATALOG_ORG, sSubCatalogOrg);
		}
	}

	/**
	 * Pass-through hook; an override returning null or a void element makes onExecute skip the org
	 * details mashup.
	 */
	protected Element massageInput(Element input,SCUIContext uiContext) {

		return input;
	}

	/**
	 * Pass-through hook applied to the merged output before processOutput.
	 */
	protected Element massageOutput(Element output,SCUIContext uiContext) {

		return output;
	}

	protected boolean validateMashup(SCUIContext uiContext, boolean throwEx) {

		// Returns false only when throwEx is false; otherwise a missing id throws an SCUIException
		// carrying the current action name.
		if (SCUIUtils.isVoid(getOrgDetailsMashupId())) {
			if (!throwEx) {
				return false;
			}

			SCUIException uiException = new SCUIException("no mashup id provided for action.");
			uiException.setAttribute("actionId", ActionContext.getContext().getName());
			throw uiException;
		}
		return true;
	}

	protected void processOutput(Element outputEl,SCUIContext uiContext) {

		//Set Current Org Details In Session
		setCurrentOrgDetailsinSession(outputEl, uiContext);

		// The menu filter reads the override list of the new organization
		invokeAndSetOrgOverrideListMashup(uiContext);

		// Sets the MegaMenu
		SBCMenuDataHelper.setOrgMenuData(uiContext);

		// The org details are stored first, then the override list and menu data are loaded for
		// the organization now current; the output is also exposed in the context only when an
		// output name is configured.
		if (!SCUIUtils.isVoid(getOrgDetailsOutputNs())) {

			uiContext.replaceAttribute(getOrgDetailsOutputNs(), outputEl);
		}
	}

	/**
	 * This Method is used to set the current StoreFront Org Details in Session
	 * 
	 * @param <code>outputEl</code>
	 * @param <code>uiContext</code>
	 * 
	 */

	private void setCurrentOrgDetailsinSession(Element outputEl,
			SCUIContext uiContext) {

		// Each child element of the output is passed to the session helper in document order, one
		// call per organization.
		Iterator<Element> itr = SCXmlUtil.getChildren(outputEl);			
		HttpSession session = uiContext.getSession();
		while(itr.hasNext()) {
			Element orgDetails = itr.next();			 
			SBCSessionUtils.setCurrentContextOrgInSession(session, orgDetails);
		}
	}		

	/*
	 * To invoke getOrgGroupOverrideList API and set value in session
	 * 
	 */

	protected void invokeAndSetOrgOverrideListMashup(SCUIContext uiContext){

		// The override lookup's organization code comes from the current context org's
		// OrganizationKey attribute, not from the request input.
		Element currentContextOrg=SBCOrgContextHelper.getCurrentContextOrg(uiContext);
		Element overrideInput=SCXmlUtil.createDocument("OrgGroupOverride").getDocumentElement();
		overrideInput.setAttribute(SBCConstants.ORGANIZATION_CODE, currentContextOrg.getAttribute("OrganizationKey"));

		Element overrideOut=(Element)SCUIMashupHelper.invokeMashup("common-getOrgGroupOverrideList", overrideInput,uiContext);
		setOverrideListInSession(overrideOut,uiContext);
	}

	/**
	 * This Method is used to set the Organization/StoreFront Override List in Session
	 * 
	 * @param <code>outputEl</code>
	 * @param <code>uiContext</code>
	 * 
	 */

	private void setOverrideListInSession(Element outputEl,
			SCUIContext uiContext) {

		HttpSession session = uiContext.getSession();		
		// The whole override mashup output element is stored under SESSION_ORG_OVERRIDE_LIST.
		SBCSessionUtils.setObjInSession(session, SBCConstants.SESSION_ORG_OVERRIDE_LIST, outputEl);

	}			

}
