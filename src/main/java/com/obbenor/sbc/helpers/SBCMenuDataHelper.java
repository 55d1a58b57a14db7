/*
 * Filters the session's menu tree down to the menus whose resource the current organization may
 * show. On the first call the session's MenuData is deep-copied into OrigMenuData, and every call
 * then works from a fresh copy of that original. Menus hidden for one organization therefore
 * return when another organization is active. The filtered copy replaces MenuData, and MENU_JSON
 * in the local session is reset to an empty string.
 */
package com.obbenor.sbc.helpers;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.util.YFCCommon;

import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.http.HttpSession;

public class SBCMenuDataHelper {
	private static YFCElement origMenuData;

	public static YFCElement getOrigMenuData() {
		return origMenuData;
	}

	public static void setOrigMenuData(YFCElement origMenuData) {
	}

	public static void setOrgMenuData(SCUIContext uiContext) {
		HttpSession session = uiContext.getSession();
		// OrigMenuData has to be saved before MenuData is overwritten below. Otherwise a later
		// call would filter a tree that has already been filtered.
		YFCElement origData = (YFCElement) session.getAttribute("OrigMenuData");
		if (YFCCommon.isVoid(origData)) {
			YFCElement menuData = (YFCElement) session.getAttribute("MenuData");
			origData = cloneDataElement(menuData);
			session.setAttribute("OrigMenuData", origData);
		}
		YFCElement menuCopy = cloneDataElement(origData);

		YFCNodeList menus = menuCopy.getElementsByTagName("Menu");

		// Collect menus whose resource is not allowed for the current organization
		HashMap<String, YFCElement> menuDeleteMap = new HashMap<String, YFCElement>();
		for (int i = 0; i < menus.getLength(); i++) {
			YFCElement eMenu = (YFCElement) menus.item(i);
			YFCElement eResource = eMenu.getChildElement("Resource");
			if (!YFCCommon.isVoid(eResource)) {
				String sResourceID = eResource.getAttribute("ResourceId");
				if (!isResourceAllowed(uiContext, sResourceID)) {
					String menuKey = eMenu.getAttribute("MenuKey");
					// Menus are keyed by MenuKey, so when two menus share a key only the first is
					// recorded and removed.
					if (!(menuDeleteMap.containsKey(menuKey))) {
						menuDeleteMap.put(menuKey, eMenu);
					}

				}
			}
		}

		// Removal waits until the scan is finished, so the node list being indexed does not change
		// during the loop.
		Iterator itr = menuDeleteMap.keySet().iterator();
		while (itr.hasNext()) {
			String key = (String) itr.next();
			YFCElement menuEl = menuDeleteMap.get(key);
			menuEl.getParentElement().removeChild(menuEl);
		}
		uiContext.getLocalSession().setAttribute("MENU_JSON", "");
		session.setAttribute("MenuData", menuCopy);
	}

	/**
	 * Deep-imports the element into a new document, so changes to the copy leave the source tree
	 * as it was.
	 */
	public static YFCElement cloneDataElement(YFCElement element) {
		YFCDocument d = YFCDocument.createDocument();
		d.appendChild(d.importNode(element, true));
		return d.getDocumentElement();
	}

	private static boolean isResourceAllowed(SCUIContext uiContext, String resourceID) {
		if (SBCOrgContextHelper.canShowTaskForCurrentOrgResource(uiContext, resourceID))
			return true;

		return false;

	}
}
