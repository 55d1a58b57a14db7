/*
 * Reads organization data held in the HTTP session and hands it back as DOM elements, single
 * attribute values or JSON built by SCUIJSONUtils. The current context organization, found by
 * getCurrentContextOrg, drives the boolean predicates, which compare its attributes such as
 * pricing and catalog codes against its own OrganizationCode, or read its seller, node, hub and
 * enterprise flags. The two canShowTask methods fetch screen metadata through
 * SBCOrgContextMetaDataHelper, branch on its config group name and apply a rule for that group;
 * every rule except the customer one also admits a task flagged update-only. Callers that reach
 * getCurrentContextOrg need the current context organization already stored in the session.
 */
package com.obbenor.sbc.helpers;

import com.obbenor.baseutil.SCXmlUtil;
import com.obbenor.sbc.core.SBCConstants;
import com.obbenor.sbc.core.utils.SBCSessionUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.utils.SCUIContextHelper;
import com.obbenor.ui.web.framework.utils.SCUIJSONUtils;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.dom.YFCElement;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SBCOrgContextHelper {

	/**
	 * Returns The List of Context Orgs for the current User, as a JSON
	 */
	public static String getContextOrgsJSON(HttpServletRequest request, HttpServletResponse response) {

		SCUIContext  uiContext = SCUIContextHelper.getUIContext(request, response);
		// The session attribute is cast straight to a DOM Element; when it is absent the method
		// returns null rather than an empty JSON list.
		Element contextOrgList = (Element)uiContext.getSession().getAttribute(SBCConstants.SESSION_CONTEXT_ORG_LIST);

		if(contextOrgList != null) {
			return convertContextOrgsToJSON(contextOrgList, uiContext); 
		}
		return null;
	}


	private static String convertContextOrgsToJSON(Element contextOrgList,	SCUIContext uiContext) {
		return SCUIJSONUtils.getJSONFromXML(contextOrgList, uiContext);
	}

	/**
	 * Converts the first Organization element found by getCurrentContextOrg, not the stored
	 * session value itself, into JSON, or returns null when none is found.
	 */
	public static String getCurrentOrgJson(HttpServletRequest request, HttpServletResponse response) {
		SCUIContext  uiContext = SCUIContextHelper.getUIContext(request, response);
		Element currentContextOrg = getCurrentContextOrg(uiContext);

		if(currentContextOrg != null) {
			return convertCurrentContextOrgToJSON(currentContextOrg, uiContext); 
		}
		return null;
	}


	private static String convertCurrentContextOrgToJSON(Element currentContextOrg, SCUIContext uiContext) {
		return SCUIJSONUtils.getJSONFromXML(currentContextOrg, uiContext);
	}
	
	/**
	 * Converts the root element of the user's organization document to JSON, or returns null when
	 * the session holds no current organization.
	 */
	public static String getUserOrgJson(HttpServletRequest request, HttpServletResponse response) {
		SCUIContext  uiContext = SCUIContextHelper.getUIContext(request, response);
		Element userOrg = getUserOrganization(uiContext);

		if(userOrg != null) {
			return convertUserOrgToJSON(userOrg, uiContext); 
		}
		return null;
	}


	private static String convertUserOrgToJSON(Element userOrg, SCUIContext uiContext) {
		return SCUIJSONUtils.getJSONFromXML(userOrg, uiContext);
	}

	
	public static Element getCurrentContextOrg(HttpServletRequest request, HttpServletResponse response){
		SCUIContext  uiContext = SCUIContextHelper.getUIContext(request, response);
		return getCurrentContextOrg(uiContext);
	}

	public static Element getCurrentContextOrg(SCUIContext uiContext){
		YFCElement contextOrgYfcElement = (YFCElement)uiContext.getSession().getAttribute(SBCConstants.SESSION_CURRENT_CONTEXT_ORGANIZATION);
		// Climbs from the stored YFCElement to the root of its owning DOM document, so the search
		// below covers that whole document.
		Element elem = contextOrgYfcElement.getOwnerDocument().getDocument().getDocumentElement();
		// getElementsByTagName returns descendants only, in document order, so a root named
		// Organization is never matched itself.
		NodeList list = elem.getElementsByTagName("Organization");
		// Takes the first match; item(0) yields null when the document has no Organization
		// descendant.
		return (Element)list.item(0);
	}
	
	public static Element getUserOrganization(SCUIContext uiContext){
		HttpSession session = uiContext.getSession();
		YFCElement currentOrganization = (YFCElement)session.getAttribute(SBCConstants.SESSION_CURRENT_ORGANIZATION);
		if(currentOrganization != null){
			// Returns the document root instead of the stored element, unlike
			// getCurrentContextOrg, which searches for an Organization descendant.
			return currentOrganization.getOwnerDocument().getDocument().getDocumentElement();
		}
		return null;
	}
	
	public static String getUserOrganizationCode(SCUIContext uiContext) {
		Element userOrgElement = getUserOrganization(uiContext);
		if (!SCUIUtils.isVoid(userOrgElement)) {
			return userOrgElement.getAttribute(SBCConstants.ORGANIZATION_CODE);
		}
		return null;
	}
	
	public static String getContextOrganizationCode(SCUIContext uiContext) {
		Element  contextOrgElement = getCurrentContextOrg(uiContext);
		if (!SCUIUtils.isVoid(contextOrgElement)) {
			return contextOrgElement.getAttribute(SBCConstants.ORGANIZATION_CODE);
		}
		return null;
	}
	
	public static String getOrgOverrideList(SCUIContext uiContext){
		Element orgOverrideList = (Element)uiContext.getSession().getAttribute(SBCConstants.SESSION_ORG_OVERRIDE_LIST);
		if(!SCUIUtils.isVoid(orgOverrideList)){
			return SCUIJSONUtils.getJSONFromXML(orgOverrideList,uiContext);
		}	
		// An empty JSON object, not null, is returned when no override list is stored, so callers
		// always receive something they can parse.
		return "{}";
	}
	/**
	 * Is pricing org context.
	 * if the 'Pricing Organization' and the 'Context Organization' are same, return true else false.
	 */
	public static boolean isPricingOrgContext(SCUIContext uiContext){
	
		Element orgElement = getCurrentContextOrg(uiContext);
		if (!SCUIUtils.isVoid(orgElement)) {
			// Both codes come from the same context org element; for example OrganizationCode "A"
			// with a pricing org code of "A" makes this a pricing context.
			String pricingOrgCode = orgElement.getAttribute(SBCConstants.PRICING_ORG_CODE);
			String currentOrgCode = orgElement.getAttribute(SBCConstants.ORGANIZATION_CODE);
			if (SCUIUtils.equals(pricingOrgCode,currentOrgCode)) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean isCatalogOrgContext(SCUIContext uiContext){
		
		Element orgElement = getCurrentContextOrg(uiContext);
		if (!SCUIUtils.isVoid(orgElement)) {
			String catalogOrgCode = orgElement.getAttribute(SBCConstants.CATALOG_ORG_CODE);
			String currentOrgCode = orgElement.getAttribute(SBCConstants.ORGANIZATION_CODE);
			if (SCUIUtils.equals(catalogOrgCode,currentOrgCode)) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean isSubCatalogOrgContext(SCUIContext uiContext){
		
		Element orgElement = getCurrentContextOrg(uiContext);
		if (!SCUIUtils.isVoid(orgElement)) {
			String isSubCatalogOrg = orgElement.getAttribute(SBCConstants.IS_SUB_CATALOG_ORG);
			// Only the exact value "Y" counts; any other value or a missing attribute gives false.
			if (SCUIUtils.equals(isSubCatalogOrg,"Y")) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Derived by exclusion, not from the IsEnterprise flag: an org that is none of catalog,
	 * pricing or node is treated as enterprise, unlike isEnterpriseContext.
	 */
	public static boolean isEnterpriseOrgContext(SCUIContext uiContext){

		if (!isCatalogOrgContext(uiContext) && !isPricingOrgContext(uiContext) && !isNodeOrgContext(uiContext))
				return true;
		
		return false;
	}
	
	public static boolean canShowTaskForCurrentOrg(SCUIContext uiContext, String taskId){

		// Screens unknown to the metadata, and group names this method does not branch on, fall
		// through to false, so the task is hidden.
		Element taskData = SBCOrgContextMetaDataHelper.getScreenData(taskId);
		if(taskData != null) {
			String configGroupName = taskData.getAttribute(SBCConstants.CONFIG_GROUP_NAME);
			if(SCUIUtils.equals(configGroupName, SBCConstants.CONFIG_PRICING_GROUP)) {
				return processPricingGroupTask(taskData, uiContext);
			} else if(SCUIUtils.equals(configGroupName, SBCConstants.CONFIG_CATALOG_GROUP)) {
				return processCatalogGroupTask(taskData, uiContext);
			} else if(SCUIUtils.equals(configGroupName, SBCConstants.CONFIG_ENTERPRISE_GROUP)) {
				return processEnterpriseGroupTask(taskData, uiContext);
			} else if(SCUIUtils.equals(configGroupName, SBCConstants.CONFIG_NODE_GROUP)) {
				return processNodeGroupTask(taskData, uiContext);
			}
		}
		return false;
	}

	/**
	 * Unlike canShowTaskForCurrentOrg, this defaults to true, so resources with no metadata or an
	 * unlisted group stay visible, and it also branches on the sub-catalog, configuration and
	 * customer groups.
	 */
	public static boolean canShowTaskForCurrentOrgResource(
			SCUIContext uiContext, String resourceId) {
		
		Element taskData = SBCOrgContextMetaDataHelper.getScreenDataForResource(resourceId);
		if(taskData != null) {
			String configGroupName = taskData.getAttribute(SBCConstants.CONFIG_GROUP_NAME);
			if(SCUIUtils.equals(configGroupName, SBCConstants.CONFIG_PRICING_GROUP)) {
				return processPricingGroupTask(taskData, uiContext);
			} else if(SCUIUtils.equals(configGroupName, SBCConstants.CONFIG_CATALOG_GROUP)) {
				return processCatalogGroupTask(taskData, uiContext);
			} else if (SCUIUtils.equals(configGroupName, SBCConstants.CONFIG_SUB_CATALOG_GROUP)) {
				return processSubCatalogGroupTask(taskData, uiContext);
			} else if (SCUIUtils.equals(configGroupName, SBCConstants.CONFIG_CONFIGURATION_GROUP)) {
				return processConfigurationGroupTask(taskData, uiContext);
			} else if(SCUIUtils.equals(configGroupName, SBCConstants.CONFIG_ENTERPRISE_GROUP)) {
				return processEnterpriseGroupTask(taskData, uiContext);
			} else if(SCUIUtils.equals(configGroupName, SBCConstants.CONFIG_NODE_GROUP)) {
				return processNodeGroupTask(taskData, uiContext);
			} else if (SCUIUtils.equals(configGroupName, SBCConstants.CONFIG_CUSTOMER_GROUP)) {
				return processCustomerGroupTask(taskData, uiContext);
			}
		}
		return true;
	}

	private static boolean processCustomerGroupTask(Element taskData, SCUIContext uiContext) {
		String canShowForSeller = taskData.getAttribute(SBCConstants.CAN_SHOW_FOR_SELLER);
		// Hides the task only when all three hold: the context org is a seller, it is not flagged
		// enterprise, and the task does not set CanShowForSeller.
		if(isSellerOrgContext(uiContext) && !isEnterpriseContext(uiContext) && !SCUIUtils.isTrue(canShowForSeller))	
			return false;

		return true;
	}

	private static boolean processConfigurationGroupTask(Element taskData,
			SCUIContext uiContext) {
		
		// Checks run in order, and any one of them granting access ends the method: configuration
		// org, update-only task, then a matching group override.
		if(isConfigurationOrgContext(uiContext)) {
			return true;
		}

		String strIsUpdate = taskData.getAttribute(SBCConstants.IS_UPDATE_ONLY);
		if(SCUIUtils.isTrue(strIsUpdate)){
			return true;
		}
		
		String groupName = taskData.getAttribute(SBCConstants.BASE_CONFIG_GROUP_NAME);
		if(!SCUIUtils.isVoid(groupName)) {
			Element eleOrgOverrideList = (Element) SBCSessionUtils.getObjFromSession(uiContext.getSession(), SBCConstants.SESSION_ORG_OVERRIDE_LIST);
			// Searches the session override list for an element at /OrgGroupOverride whose base
			// config group name equals the task's, so an org that overrides that group may still
			// see the task.
			Element grpOverrideElement = SCXmlUtil.getElementByAttribute(eleOrgOverrideList, "/OrgGroupOverride", SBCConstants.BASE_CONFIG_GROUP_NAME, groupName);
			if(!SCUIUtils.isVoid(grpOverrideElement)) {
				return true;
			}
		}
		
		return false;
	}
	
	public static boolean isConfigurationOrgContext(SCUIContext uiContext) {
		
		Element orgElement = getCurrentContextOrg(uiContext);
		// The flag defaults to false when missing, so a non-enterprise org is never a
		// configuration org.
		boolean isEnterprise = SCXmlUtil.getBooleanAttribute(orgElement, SBCConstants.IS_ENTERPRISE, false);
		if(!isEnterprise) {
			return false;
		}
		
		if(!SCUIUtils.isVoid(orgElement)) {
			String configurationOrgCode = orgElement.getAttribute(SBCConstants.INHERIT_CFG_FROM_ENT_CODE);
			// An enterprise with no code to inherit configuration from owns its configuration; one
			// that names such an enterprise does not.
			if(SCUIUtils.isVoid(configurationOrgCode)) {
				return true;
			}
		}
		return false;
	}
	
	private static boolean processPricingGroupTask(Element taskData,
			SCUIContext uiContext) {
		if(isPricingOrgContext(uiContext))
			return true;

		String strIsUpdate = taskData.getAttribute(SBCConstants.IS_UPDATE_ONLY);

		String canShowForSeller = taskData.getAttribute(SBCConstants.CAN_SHOW_FOR_SELLER);

		// Update-only wins first; otherwise the task shows only when it allows sellers and the
		// context org is a seller.
		if(SCUIUtils.isTrue(strIsUpdate)){
			return true;
		} else if(SCUIUtils.isTrue(canShowForSeller) && isSellerOrgContext(uiContext)){
			return true;
		}
		return false;
	}

	public static boolean isSellerOrgContext(SCUIContext uiContext) {

		Element currentOrg = getCurrentContextOrg(uiContext);
		// A void context org returns false before the seller flag is read.
		if(SCUIUtils.isVoid(currentOrg))
			return false;

		return SCXmlUtil.getBooleanAttribute( currentOrg, SBCConstants.IS_SELLER_ORG);
	}

	private static boolean processCatalogGroupTask(Element taskData,
			SCUIContext uiContext) {
		if(isCatalogOrgContext(uiContext))
			return true;

		String strIsUpdate = taskData.getAttribute(SBCConstants.IS_UPDATE_ONLY);
		if(SCUIUtils.isTrue(strIsUpdate)){
			return true;
		}
		return false;
	}
	
	private static boolean processSubCatalogGroupTask(Element taskData,
			SCUIContext uiContext) {
		// A catalog org also sees sub-catalog tasks, so this accepts either context before the
		// update-only fallback.
		if(isSubCatalogOrgContext(uiContext) || isCatalogOrgContext(uiContext))
			return true;
		
		String strIsUpdate = taskData.getAttribute(SBCConstants.IS_UPDATE_ONLY);
		if(SCUIUtils.isTrue(strIsUpdate)){
			return true;
		}
		return false;
	}


	private static boolean processEnterpriseGroupTask(Element taskData,
			SCUIContext uiContext) {
		if(isEnterpriseOrgContext(uiContext))
			return true;

		String strIsUpdate = taskData.getAttribute(SBCConstants.IS_UPDATE_ONLY);
		if(SCUIUtils.isTrue(strIsUpdate)){
			return true;
		}
		return false;
	}

	
	
	private static boolean processNodeGroupTask(Element taskData,
			SCUIContext uiContext) {
		if(isNodeOrgContext(uiContext))
			return true;

		String strIsUpdate = taskData.getAttribute(SBCConstants.IS_UPDATE_ONLY);
		if(SCUIUtils.isTrue(strIsUpdate)){
			return true;
		}
		return false;
	}

	
	public static Element getOrganizationElemFromCode(SCUIContext uiContext,
			String orgCode) {
		Element orgListElem = getUserOrgList(uiContext);
		// The user org list is the same session object that getContextOrgsJSON serializes, and
		// only its direct Organization children are scanned.
		ArrayList<Element> orgList = SCXmlUtil.getChildren(orgListElem, "Organization");
		Element selectedOrgElem = null;

		if(!SCUIUtils.isVoid(orgList)) {
			int length = orgList.size();
			// The loop does not stop on a match, so if two entries share a code the last one wins;
			// null is returned when none match.
			for (int i = 0; i < length; i++) {
				Element orgElem = orgList.get(i);
				String organizationCode = orgElem.getAttribute(SBCConstants.ORGANIZATION_CODE);
				if(SCUIUtils.equals(organizationCode, orgCode)) {
					selectedOrgElem = orgElem;
				}
			}
		}

		return selectedOrgElem;
	}

	public static Element getUserOrgList(SCUIContext uiContext) {
		return (Element)SBCSessionUtils.getObjFromSession(uiContext.getSession(),SBCConstants.SESSION_CONTEXT_ORG_LIST);
	}
	
	public static boolean isNodeOrgContext(SCUIContext uiContext){

		Element orgElement = getCurrentContextOrg(uiContext);
		if(!SCUIUtils.isVoid(orgElement)){
			// Reads the node flag with false as its default when the attribute is missing.
			boolean isNode = SCXmlUtil.getBooleanAttribute(orgElement, SBCConstants.IS_Node, false);
			return isNode;
		}
		return false;
	}
	public static boolean isHubOrgContext(SCUIContext uiContext){

		boolean isHubOrganization = false;
		
		Element orgElement = getCurrentContextOrg(uiContext);
		if(!SCUIUtils.isVoid(orgElement)){
			// The attribute name is written literally here rather than taken from SBCConstants.
			isHubOrganization = SCXmlUtil.getBooleanAttribute( orgElement, "IsHubOrganization");
			return isHubOrganization;
		}
		return isHubOrganization;
	}
	
	
	public static boolean isEnterpriseContext(SCUIContext uiContext) {
		Element orgElement = getCurrentContextOrg(uiContext);
		// Reads the IsEnterprise flag directly, unlike isEnterpriseOrgContext, which infers
		// enterprise from the absence of other roles.
		return SCXmlUtil.getBooleanAttribute( orgElement, SBCConstants.IS_ENTERPRISE);
	}

	public static boolean isTemplateContext(SCUIContext uiContext) {
		Element orgElement = getCurrentContextOrg(uiContext);
		return SCXmlUtil.getBooleanAttribute( orgElement, "IsTemplate");
	}
	
}
