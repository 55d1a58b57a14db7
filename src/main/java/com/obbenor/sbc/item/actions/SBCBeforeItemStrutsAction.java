/*
 * Prepares the item context for the next view. It parses the JSON in the itemdetailsNS request
 * parameter into an XML root. When only an item key is known, a mashup fills in the primary
 * information. The resulting element is stored as the ItemContext request attribute. The
 * actionName parameter is also captured on each execution and exposed through a getter.
 */
package com.obbenor.sbc.item.actions;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.ui.web.framework.utils.SCUIJSONUtils;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.obbenor.ui.web.platform.struts.SCUIAction;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SBCBeforeItemStrutsAction extends SCUIAction {

	private static final long serialVersionUID = 8055131543894094581L;	
	/**
	 * Holds the actionName request parameter. It is null until onExecute has run, and is
	 * overwritten on each execution.
	 */
	private String actionName = null;
	
	@Override
	protected String onExecute(SCUIContext uiContext) {
		
		HttpServletRequest request = uiContext.getRequest();
		String itemdetailsNS = request.getParameter("itemdetailsNS");
		setActionName(request);
		
		// The root element of the converted document is used directly as the item input.
		Document itemDetailsDoc = SCUIJSONUtils.getXmlFromJSON(itemdetailsNS);
		Element eItemRoot = itemDetailsDoc.getDocumentElement();
		
		Element itemContext = getItemDetails(uiContext, eItemRoot);
				
		request.setAttribute("ItemContext", itemContext);
		return "success";
	}
	/**
	 * Returns the input root unchanged unless ItemID is empty and ItemKey is not. In that case the
	 * mashup result replaces it. When both are empty, or an ID is already present, no mashup call
	 * is made.
	 */
	private Element getItemDetails(SCUIContext uiContext, Element itemRoot) {

		String sItemKey = itemRoot.getAttribute("ItemKey");
		String sItemID = itemRoot.getAttribute("ItemID");

		// Only a key was given: load the primary information to get the ID
		if (SCUIUtils.isVoid(sItemID) && !SCUIUtils.isVoid(sItemKey))
			itemRoot = invokeItemDetailsMashup(uiContext, itemRoot);
		
		return itemRoot;
	}
	private Element invokeItemDetailsMashup(SCUIContext uiContext,
			Element itemRoot) {
		// The mashup receives the whole request root as its input, and its result is cast to
		// Element.
		return (Element) SCUIMashupHelper.invokeMashup(
				"itemdetails_primaryinfo", itemRoot, uiContext);
	}
	private void setActionName(HttpServletRequest request) {
		actionName = request.getParameter("actionName");
	}
	public String getActionName() {
		return actionName;
	}
}
