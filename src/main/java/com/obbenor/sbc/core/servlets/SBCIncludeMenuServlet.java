/*
 * Adjusts the Active flag of Menu elements under the given menu before it is returned. The entry
 * keyed ItemsMenu_c118 is switched off when the servlet context lacks the visual modeler URL init
 * parameter. Entries whose Resource child is marked permission controlled are switched on or off
 * by the user's permission on that resource. The element is modified in place and returned.
 */
package com.obbenor.sbc.core.servlets;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.sbc.common.util.SBCUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUIAuthorizationHelper;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.obbenor.ui.web.platform.servlets.SCUIIncludeMenuServlet;
import com.yantra.yfc.util.YFCCommon;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SBCIncludeMenuServlet extends SCUIIncludeMenuServlet {

	private static final long serialVersionUID = -8825154620090507747L;

	@Override
	protected Element getMenuElement(Element menuElement, SCUIContext uiContext) {

		NodeList menuElems = menuElement.getElementsByTagName("Menu");
		if(!SCUIUtils.isVoid(menuElems)){
			// getElementsByTagName returns nested Menu descendants too, so submenus are checked as
			// well.
			for (int i = 0; i < menuElems.getLength(); i++) {
				Element menuElem = (Element)menuElems.item(i);
				String sMenuKey = SCXmlUtils.getAttribute(menuElem,"MenuKey");
				//Deactivate this item if the navigation link is not configured via context param
				if(YFCCommon.equalsIgnoreCase(sMenuKey, "ItemsMenu_c118", SBCUtils.getULocale(uiContext))){
					String swc_url = uiContext.getServletContext().getInitParameter("sterling-webchannel-visualmodeler-url");
					if(swc_url == null){
						SCXmlUtils.setAttribute(menuElem,"Active",false);
						// Skipping the permission check keeps a later check from turning the entry
						// back on; when the parameter is present, the entry falls through to the
						// normal check.
						continue;
					}
				}

				// Entries that are not permission controlled keep whatever Active value they
				// already carry.
				if (isPermissionControlled(menuElem)) {
					Element eResource = SCXmlUtils.getChildElement(menuElem, "Resource");
					if ( ! SCUIUtils.isVoid(eResource)) {
						String sResourceId = eResource.getAttribute("ResourceId");
						SCXmlUtils.setAttribute(menuElem,"Active",SCUIAuthorizationHelper.hasPermission(uiContext,sResourceId));
					}
				}
			}
		}
		return menuElement;
	}


	/**
	 * True only when the element has a non-void ResourceKey, a Resource child exists, and that
	 * child's IsPermissionControlled attribute reads as true.
	 */
	private boolean isPermissionControlled(Element menuElem) {

		String sResKey = menuElem.getAttribute("ResourceKey");
		if ( ! SCUIUtils.isVoid(sResKey)) {
			Element eResource = SCXmlUtils.getChildElement(menuElem, "Resource");
			if (!(SCUIUtils.isVoid(eResource))) {
				if (SCXmlUtils.getBooleanAttribute(eResource,"IsPermissionControlled")) {
					return true;
				}
			}
		}
		return false;
	}
}
