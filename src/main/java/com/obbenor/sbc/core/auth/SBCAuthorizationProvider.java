package com.obbenor.sbc.core.auth;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.sbc.helpers.SBCOrgContextHelper;
import com.obbenor.sbc.helpers.SBCOrgContextMetaDataHelper;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.platform.security.SCUIAuthorizationProvider;

import org.w3c.dom.Element;

/**
 * Adds an organization-context check on top of the base permission check.
 */
public class SBCAuthorizationProvider extends SCUIAuthorizationProvider {

    /**
     * This method uses the Authorization service and looks up the permission by the resource Id.
     *
     * @param uiContext
     *            The context
     * @param resourceId
     *            The resource Id
     * @return boolean - If the requester has sufficient permissions
     */
    public boolean hasPermission(SCUIContext uiContext, String resourceId) {
    	
    	// When screen data exists, the base check uses its ResourceID. The org check still uses
    	// the id that was passed in, kept as taskId.
    	Element screenData = SBCOrgContextMetaDataHelper.getScreenDataForResource(resourceId);
    	String taskId = resourceId;
    	if(screenData != null) {
    		resourceId = SCXmlUtils.getAttribute(screenData, "ResourceID");
    	}
    	
        // Both checks must pass for true.
        if (super.hasPermission(uiContext, resourceId)) {
        	
        	if(SBCOrgContextHelper.canShowTaskForCurrentOrgResource(uiContext, taskId)) {
        		return true;
        	}
        	return false;
        }
        return false;
    }

}
