/*
 * Builds the home dashboard's user data: it reloads the dashboard and dashlet definitions, then
 * fills one UserData element with the user's saved searches, recently modified UI state and coupon
 * rule counts. execute must create userData before it calls the three private methods, because
 * each of them appends its result to that element. The coupon counts come from a single multi-call
 * that sends four PricingRule queries together. The result is a W3C element whose document is
 * built from the serialized UserData.
 */
package com.obbenor.sbc.common.home;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.plat.dashboard.DashboardManager;
import com.obbenor.sbc.common.util.SBCUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.extensions.ISCUIMashup;
import com.obbenor.ui.web.framework.helpers.SCUILocalizationHelper;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.platform.handlers.SCUIXAPIMashupLeaf;
import com.obbenor.ui.web.platform.utils.SCUIXAPIMashupUtils;
import com.yantra.yfc.core.YFCIterable;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.ui.backend.util.APIManager;
import com.yantra.yfc.util.YFCCommon;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Element;

/**MAS to get details about the dashboard metadata  Saved search and Recently opened Records
*/

public class SBCDashboardMashup implements ISCUIMashup {
	/**
	 * Shared by execute and the three private methods. It is recreated on each execute call, so
	 * the helpers see only data added during the current call.
	 */
	YFCElement userData = null;
	
	
	public Object execute(Object input, SCUIMashupMetaData mashupMetaData,
			SCUIContext uiContext) {
		InputStream inputStream = uiContext.getServletContext().getResourceAsStream("/sbc/metadata/home/dashboard.xml");
		InputStream inputDashletStream = uiContext.getServletContext().getResourceAsStream("/sbc/metadata/home/dashlets.xml");
		// Clearing before registering leaves the manager holding only the definitions read from
		// dashboard.xml and dashlets.xml on each call, rather than adding them again on top of
		// earlier registrations.
		DashboardManager.getInstance().deRegisterAllDashboards();
		DashboardManager.getInstance().deRegisterAllDashlets();
		DashboardManager.getInstance().registerDashboard(inputStream);
		DashboardManager.getInstance().registerDashlet(inputDashletStream);
		
		// The order of the three calls below sets the child order in UserData: SavedSearchList
		// first, then the UI state list, then PricingRuleList.
		userData = YFCDocument.createDocument("UserData").getDocumentElement();
		getSavedSearchData(uiContext);
		getUIStateDataForRecent(uiContext);
		getCouponUsageDetails(uiContext);
		// Converts the YFC tree to a plain DOM element by serializing it and parsing the string
		// into a new document.
		return YFCDocument.getDocumentFor(userData.getString()).getDocument().getDocumentElement();
	}

	private void getCouponUsageDetails(SCUIContext uiContext) {		
		
		// Holds the attributes shared by all four queries. Each copy then adds RuleType, and the
		// two ORDER_TOTAL copies differ only in RuleCategory: PRICING or SHIPPING.
		Element prElem = SCXmlUtils.createDocument("PricingRule").getDocumentElement();
		SCXmlUtils.setAttribute(prElem, "PricingStatus", "ACTIVE");
		SCXmlUtils.setAttribute(prElem, "IsCouponRule", "Y");
		
		Element combElem = SCXmlUtils.getCopy(prElem);
		SCXmlUtils.setAttribute(combElem, "RuleType", "COMBINATION");
		
		Element iQtyElem = SCXmlUtils.getCopy(prElem);
		SCXmlUtils.setAttribute(iQtyElem, "RuleType", "ITEM_QUANTITY");
		
		Element orderTotalElem = SCXmlUtils.getCopy(prElem);
		SCXmlUtils.setAttribute(orderTotalElem, "RuleType", "ORDER_TOTAL");
		SCXmlUtils.setAttribute(orderTotalElem, "RuleCategory", "PRICING");
		
		Element shipOrderElem = SCXmlUtils.getCopy(prElem);
		SCXmlUtils.setAttribute(shipOrderElem, "RuleType", "ORDER_TOTAL");
		SCXmlUtils.setAttribute(shipOrderElem, "RuleCategory", "SHIPPING");
		
		
		Element prElemList = SCXmlUtils.createDocument("PricingRuleList").getDocumentElement();
		SCXmlUtils.importElement(prElemList, combElem);
		SCXmlUtils.importElement(prElemList, iQtyElem);
		SCXmlUtils.importElement(prElemList, orderTotalElem);
		SCXmlUtils.importElement(prElemList, shipOrderElem);
				
		// Gathers the four PricingRule inputs in the order they were imported, so that one mashup
		// leaf is built for each input.
		ArrayList inputElementsNodeList = SCXmlUtils.getElements(prElemList, "PricingRule");
		
		
		ArrayList leafArray = SBCUtils.getMultiXAPILeafArrayList(inputElementsNodeList, uiContext, "couponusage_mashup");
		
		// After this call each leaf holds both its input and its output, which the loop below
		// pairs up.
		SCUIXAPIMashupUtils.invokeMultiXAPICall(uiContext, null, leafArray);		
		
		Element prElemOutList = SCXmlUtils.createDocument("PricingRuleList").getDocumentElement();
				
		Iterator itr = leafArray.iterator();
		
		while(itr.hasNext())
		{
			SCUIXAPIMashupLeaf  mashupLeaf = (SCUIXAPIMashupLeaf) itr.next();
			
			Element prListInput = mashupLeaf.getInputElement();
			Element prListOutput = mashupLeaf.getOutputElement();
			
			Element prOutElem = SCXmlUtils.createDocument("PricingRule").getDocumentElement();
			
			// The branch is chosen from the leaf's input, not its output. An ORDER_TOTAL input
			// needs its RuleCategory to choose between the ORDER_TOTAL and SHIP_ORDER_TOTAL
			// labels. If no branch matches, an empty PricingRule is still appended.
			if(YFCCommon.equalsIgnoreCase(prListInput.getAttribute("RuleType"), "COMBINATION", SBCUtils.getULocale(uiContext)))
			{
				SCXmlUtils.setAttribute(prOutElem, "TotalNumberOfRecords", prListOutput.getAttribute("TotalNumberOfRecords"));
				SCXmlUtils.setAttribute(prOutElem, "RuleType", SCUILocalizationHelper.getString(uiContext, "COMBINATION"));
				
			}
			else if(YFCCommon.equalsIgnoreCase(prListInput.getAttribute("RuleType"), "ITEM_QUANTITY", SBCUtils.getULocale(uiContext)))
			{
				SCXmlUtils.setAttribute(prOutElem, "TotalNumberOfRecords", prListOutput.getAttribute("TotalNumberOfRecords"));
				SCXmlUtils.setAttribute(prOutElem, "RuleType", SCUILocalizationHelper.getString(uiContext, "ITEM_QUANTITY"));
			}
			else if(YFCCommon.equalsIgnoreCase(prListInput.getAttribute("RuleType"), "ORDER_TOTAL", SBCUtils.getULocale(uiContext))
					&& YFCCommon.equalsIgnoreCase(prListInput.getAttribute("RuleCategory"),"PRICING", SBCUtils.getULocale(uiContext)))
			{
				SCXmlUtils.setAttribute(prOutElem, "TotalNumberOfRecords", prListOutput.getAttribute("TotalNumberOfRecords"));
				SCXmlUtils.setAttribute(prOutElem, "RuleType", SCUILocalizationHelper.getString(uiContext, "ORDER_TOTAL"));
			}
			else if(YFCCommon.equalsIgnoreCase(prListInput.getAttribute("RuleType"), "ORDER_TOTAL", SBCUtils.getULocale(uiContext))
					&& YFCCommon.equalsIgnoreCase(prListInput.getAttribute("RuleCategory"),"SHIPPING", SBCUtils.getULocale(uiContext)))
			{
				SCXmlUtils.setAttribute(prOutElem, "TotalNumberOfRecords", prListOutput.getAttribute("TotalNumberOfRecords"));
				SCXmlUtils.setAttribute(prOutElem, "RuleType", SCUILocalizationHelper.getString(uiContext, "SHIP_ORDER_TOTAL"));
			}
			
			SCXmlUtils.importElement(prElemOutList, prOutElem);
		}
				
		 YFCElement pryfcElem = YFCDocument.
			getDocumentFor(prElemOutList.
				getOwnerDocument()).getDocumentElement();
		 // Adds a PricingRuleList to UserData with one PricingRule per query, each holding
		 // TotalNumberOfRecords and a localized RuleType label.
		 userData.importNode(pryfcElem);
		 
	}

	private void getUIStateDataForRecent(SCUIContext uiContext) {
		String loginId = uiContext.getSecurityContext().getLoginId();
		Element uiStateDataForRecent = YFCDocument.createDocument("UserUiState").getDocument().getDocumentElement();
		uiStateDataForRecent.setAttribute("Loginid",loginId);
		uiStateDataForRecent.setAttribute("ComponentName", "SEARecentlyModified");
		
		try{
			// The query is limited to the current login and to the SEARecentlyModified component.
			// The whole returned list is copied into UserData without trimming.
			Element eUserUiStateList = (Element) SCUIMashupHelper.invokeMashup("sbc-getUserUIStateList", uiStateDataForRecent, uiContext);
			YFCElement yfcElemUserUiStateList =  YFCDocument.getDocumentFor(eUserUiStateList.getOwnerDocument()).getDocumentElement();
			userData.importNode(yfcElemUserUiStateList);
		}catch(APIManager.XMLExceptionWrapper e){
			throw e;
		}
		
	}

	private void getSavedSearchData(SCUIContext uiContext) {
		String loginId = uiContext.getSecurityContext().getLoginId();
		Element savedSearchInput = YFCDocument.createDocument("SavedSearch").getDocument().getDocumentElement();
		savedSearchInput.setAttribute("Loginid",loginId);
		
		try{
			Element eSavedSearchList = (Element) SCUIMashupHelper.invokeMashup("pricing-getFavSavedSearch", savedSearchInput, uiContext);
			YFCElement yfcElemSavedSearchList =  YFCDocument.getDocumentFor(eSavedSearchList.getOwnerDocument()).getDocumentElement();
			YFCIterable<YFCElement> savedSearchNodeList = yfcElemSavedSearchList.getChildren("SavedSearch");
			// The list element is created before the loop, so UserData gets an empty
			// SavedSearchList when there are no saved searches.
			YFCElement savedList = userData.createChild("SavedSearchList");

			// Copies at most the first five SavedSearch children. For example, with 8 results the
			// loop stops when index reaches 5.
			int index =0;
			while(savedSearchNodeList.hasNext() && index<5 ){
				YFCElement savedSearch =  savedSearchNodeList.next();
				savedList.importNode(savedSearch);
				index++;
			}
		}catch(APIManager.XMLExceptionWrapper e){
			throw e;
		}
	}

}
