package com.obbenor.sbc.core.auth;

import com.obbenor.baseutil.SCXmlUtil;
import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.sbc.core.SBCConstants;
import com.obbenor.sbc.core.utils.SBCSessionUtils;
import com.obbenor.sbc.helpers.SBCMenuDataHelper;
import com.obbenor.sbc.helpers.SBCOrgContextHelper;
import com.obbenor.ui.web.framework.SCUIMashupException;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.extensions.ISCUIPostAuthenticationProvider;
import com.obbenor.ui.web.framework.helpers.SCUILocalizationHelper;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.ui.web.framework.security.SCUISecurityResponse;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.obbenor.ui.web.platform.utils.SCUIPlatformUtils;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.log.YFCLogCategory;

import java.util.Iterator;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Post authentication customizer class.
 * 
 *
 */
public  class SBCPostAuthProvider implements ISCUIPostAuthenticationProvider {
	private static YFCLogCategory logger = YFCLogCategory.instance(SBCPostAuthProvider.class);
	
	
	/**
	 * Initialization method.
	 */
	public  void init() {
		
	}

	/**
	 * Post authentication customer method.
	 * 
	 * @param uiContext
	 *            Context object.
	 */
	public  SCUISecurityResponse postAuthenticate(SCUIContext uiContext) {
		// Get the SCUISecurityResponse from the request attribute
		SCUISecurityResponse response = (SCUISecurityResponse) uiContext.getRequest().getAttribute("SCUI_SECURITY_RESPONSE");
		
			// Any exception from the steps below fails the login with the localized Login_Fail
			// message. This includes failures after the status is set to true.
			try {
				HttpSession session = uiContext.getSession();

				// Set the useStoreLocale parameter in the session
				
				String useStoreLocale = uiContext.getRequest().getParameter("useStoreLocale");
				// A missing or blank parameter leaves any earlier session value unchanged. Any
				// other value that is not true stores false.
				if(!SCUIUtils.isVoid(useStoreLocale)) {
					if(SCUIUtils.isTrue(useStoreLocale)){
						SBCSessionUtils.setObjInSession(session, SBCConstants.USE_STORE_LOCALE, true);
					} else {
						SBCSessionUtils.setObjInSession(session, SBCConstants.USE_STORE_LOCALE, false);
					}
				}
				
				
				// Set the organization context in session
				setOrgContextDataInSession(session, uiContext);
				

				// Set the active change request Info in the session
				setActiveChangeRequestInSession(session, uiContext);
				
				// Invoke mashup to get menu items for current org resource and put it in session
				SBCMenuDataHelper.setOrgMenuData(uiContext);

				response.setReturnStatus(true);
				
				String sHeader = uiContext.getRequest().getParameter("SBCHeader");				
				// Stored even when the parameter is absent.
				SBCSessionUtils.setObjInSession(session, "SBCHeader", sHeader);
				SBCSessionUtils.setObjInSession(session, "ycp_who_ProgId", "Business_Center");
				
				String sEnterpriseCode = uiContext.getRequest().getParameter(SBCConstants.LOGIN_ENTERPRISE_CODE);
				if (!SCUIUtils.isVoid(sEnterpriseCode)) {
					// Remember the enterprise code the user logged in with in a cookie for one year.
					Cookie cookie = new Cookie("SBCLoginEnterpriseCode", uiContext.getRequest().getParameter(SBCConstants.LOGIN_ENTERPRISE_CODE));
	    			// 365 * 24 * 60 * 60 = 31,536,000 seconds.
	    			cookie.setMaxAge(365 * 24 * 60 * 60);
	    			uiContext.getResponse().addCookie(cookie);
				}
				
			} catch (final Exception e) {
				response.setReturnStatus(false);
				response.setErrorMessage(SCUILocalizationHelper.getString(uiContext, "Login_Fail"));
			}
		return response;
	}
	  
	/**
	 * Event session destroyed.
	 * 
	 * @param sessionEvent
	 *            The session event.
	 */
	public  void sessionDestroyed(HttpSessionEvent sessionEvent) {
	}

	/**
	 * Set the active change request info in the session
	 * 
	 * @param session
	 *            HttpSession
	 * @param uiContext
	 *            SCUIContext
	 */
	private void setActiveChangeRequestInSession(HttpSession session,
			SCUIContext uiContext) {
		// Only mashup exceptions are caught here. Other exceptions reach postAuthenticate and fail
		// the login.
		Element changeRequestElem;

		//Check for active change requests
		try {
			Element changeRequestUserOutput = (Element) SCUIMashupHelper.invokeMashup("getActiveChangeRequest", null, uiContext);

			NodeList crUserElemList = changeRequestUserOutput.getElementsByTagName("ChangeRequestUser");

			if (crUserElemList.getLength() <= 0) {
				//No active change requests present.
				//So return.
				return;
			}

			//Get active CR details from mashup
			changeRequestElem = SCXmlUtils.createDocument("ChangeRequest").getDocumentElement();
			// Only the first ChangeRequestUser is used.
			changeRequestElem.setAttribute("ChangeRequestKey", ((Element)crUserElemList.item(0)).getAttribute("ChangeRequestKey"));
			Element changeRequestOutput =  (Element) SCUIMashupHelper.invokeMashup("getChangeRequestDetailsForActivePanel", changeRequestElem, uiContext);
			// A response without ChangeProject throws here, which fails the login.
			Element changeProject = (Element)changeRequestOutput.getElementsByTagName("ChangeProject").item(0);
			String orgCode = changeProject.getAttribute(SBCConstants.ORGANIZATION_CODE);
			Element orgInput = SCXmlUtils.createDocument("Organization").getDocumentElement();
			orgInput.setAttribute(SBCConstants.ORGANIZATION_CODE, orgCode);
			Element orgList = (Element) SCUIMashupHelper.invokeMashup("sbccore_getOrganizationList", orgInput, uiContext);
			for(Iterator<Element> itr = SCXmlUtil.getChildren(orgList); itr.hasNext();) {
				Element orgDetails = itr.next();
				// Re-read on each pass, so after a switch later entries are compared against the
				// new context org.
				Element contextOrgElement =  SBCOrgContextHelper.getCurrentContextOrg(uiContext);
				if(!SCUIUtils.equals(orgDetails.getAttribute("OrganizationKey"), contextOrgElement.getAttribute("OrganizationKey"))) {
					// An org whose key differs from the context org gets its sub-catalog flags and
					// becomes the context org.
					Element subOrgElem = (Element) SCUIMashupHelper.invokeMashup(SBCConstants.POST_LOGIN_SUB_CATALOG_ORG_LIST_MASHID, null,uiContext);
					updateSubCatalogOrgForCurrentOrg(subOrgElem, orgDetails);
					SBCSessionUtils.setCurrentContextOrgInSession(session, orgDetails);
				}
			}

			YFCElement yfcElemCROut = SCUIPlatformUtils.getYFCElementFor(changeRequestOutput);
			YFCElement changeRequestYFCElem = yfcElemCROut.getChildElement("ChangeRequest");

			//check that there is change request element present
			if (!SCUIUtils.isVoid(changeRequestYFCElem)) {
				//set the details into session
				SBCSessionUtils.setActiveChangeRequestInSession(session, changeRequestOutput);
			}

		} catch (SCUIMashupException mashupEx) {
			//Mashup failures are logged and do not fail the login.
			logger.error("Error invoking mashup to get active change request on login.");
			logger.error(mashupEx);
		}
	}

	/**
	 * Set the organization data related to the context organization in the
	 * session object.
	 * 
	 * @param session
	 *            HttpSession
	 */
	private void setOrgContextDataInSession(HttpSession session,
			SCUIContext uiContext) {
		// The current organization must already be in the session; mergeSubCatalogOrg dereferences
		// it.
		YFCElement currentOrganization = (YFCElement)SBCSessionUtils.getObjFromSession(session, SBCConstants.SESSION_CURRENT_ORGANIZATION);
		
		//Call mashup to get the current context organization at logging.		
		Element currentContextOrgList = (Element) SCUIMashupHelper.invokeMashup(SBCConstants.POST_LOGIN_CURRENT_CONTEXT_ORG_MASHID, null,uiContext);
		// If this returns null, updateSubCatalogOrgForCurrentOrg throws and the login fails.
		Element currentContextOrgElem = SCXmlUtil.getChildElement(currentContextOrgList, "Organization");
		
		//Call mashup to get the org list to show in the context picker
		Element outputElem = (Element) SCUIMashupHelper.invokeMashup(SBCConstants.POST_LOGIN_ORG_LIST_MASHID, null,uiContext);
		//Merging Organization List result with current context org
		mergeOutputElem(outputElem, currentContextOrgElem);
		
		Element subOrgElem = (Element) SCUIMashupHelper.invokeMashup(SBCConstants.POST_LOGIN_SUB_CATALOG_ORG_LIST_MASHID, null,uiContext);

		//Update the outputElem xml with the catalog Org information and set the result to session
		mergeSubCatalogOrg(outputElem, subOrgElem,currentOrganization);
		// Flags the standalone context element as well, so the session copy carries them.
		updateSubCatalogOrgForCurrentOrg(subOrgElem, currentContextOrgElem);

		//Update the current context and org list in session
		SBCSessionUtils.setObjInSession(session, SBCConstants.SESSION_CONTEXT_ORG_LIST, outputElem);
		SBCSessionUtils.setCurrentContextOrgInSession(session, currentContextOrgElem);
	}

	/**
	 * Adds the context org to the picker list unless an entry with the same OrganizationCode
	 * already exists.
	 */
	private void mergeOutputElem(Element outputElem, Element currentContextOrgElem) {
		if (currentContextOrgElem != null) {
			Element orgElement = SCXmlUtil.getElementByAttribute(outputElem, 
					     "/Organization", SBCConstants.ORGANIZATION_CODE, currentContextOrgElem.getAttribute(SBCConstants.ORGANIZATION_CODE));
			if(orgElement == null) {
				SCXmlUtil.importElement(outputElem, currentContextOrgElem);
			}
		}
	}

	private void mergeSubCatalogOrg(Element outputElem, Element subOrgElem, YFCElement currentOrganization) {
		
		for (Iterator itrOrg = SCXmlUtils.getChildren(outputElem); itrOrg.hasNext();) {
			Element elemOrg = (Element) itrOrg.next();
			updateSubCatalogOrgForCurrentOrg(subOrgElem, elemOrg);
		}
		
		
		//In case the current organization is a suborganization, the current org should be included explicitly in output element.
		updateSubCatalogOrgForCurrentOrg(subOrgElem, currentOrganization.getOwnerDocument().getDocument().getDocumentElement());

	}

	/**
	 * SubCatalogOrganizationCode is always written: the org's own code on a match, empty
	 * otherwise. IsSubCatalogOrg is only ever set to "Y", never reset.
	 */
	private void updateSubCatalogOrgForCurrentOrg(Element subOrgElem, Element elemOrg) {
		String sSubCatalogOrg = "";
		for (Iterator itrSubOrg = SCXmlUtils.getChildren(subOrgElem); itrSubOrg.hasNext();) {
			Element elemSubOrg = (Element) itrSubOrg.next();
			if (SCUIUtils.equals(elemSubOrg.getAttribute(SBCConstants.SUB_CATALOG_ORG), elemOrg.getAttribute(SBCConstants.ORGANIZATION_CODE))) {
				//Set SubCatalogOrg and IsSubCatalogOrg attributes on Organization Element , only in case the organization is a sub-Catalog.
				elemOrg.setAttribute(SBCConstants.IS_SUB_CATALOG_ORG, "Y");
				sSubCatalogOrg = elemSubOrg.getAttribute(SBCConstants.SUB_CATALOG_ORG);
			}
		}
		elemOrg.setAttribute(SBCConstants.SUB_CATALOG_ORG, sSubCatalogOrg);
	}
}
