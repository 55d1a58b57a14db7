package com.obbenor.be.extensions;

import com.yantra.shared.ycp.YCPExtension;
import com.yantra.shared.ycp.YFSContext;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.log.YFCLogCategory;

/**
 * Adds the SBC resource types (SBC_MODULE and SBC_FEATURE) to the
 * resource type document passed to this extension point.
 */
public class SBCResourceTypeExtnPoint implements YCPExtension {
    private static final YFCLogCategory log = YFCLogCategory .instance(SBCResourceTypeExtnPoint.class);

    @Override
    public void contribute(YFSContext oEnv, String extensionPoint, Object context) {
        // The context is cast without a check, so this extension must only be registered where the
        // caller passes a YFCDocument; any other object fails here with a ClassCastException.
        YFCDocument resourceTypeDoc = (YFCDocument) context; 
        YFCElement resourceTypesElem = resourceTypeDoc.getDocumentElement();
        
        // Doms to be added
        
        // Add a Resource Type whose parent is APPLICATION
        YFCElement parentResourceType = resourceTypesElem.createChild("ResourceType");
        // This entry declares SBC_MODULE and SBC_FEATURE as children of APPLICATION, and the two
        // entries below give each of them its own details.
        parentResourceType.setAttribute("ParentResourceType", "APPLICATION");
              
        // Add first child
        YFCElement moduleChild = parentResourceType.createChild("ChildResourceType");
        moduleChild.setAttribute("Name", "SBC_MODULE");
        // Add 2nd child
        YFCElement featureChild = parentResourceType.createChild("ChildResourceType");
        featureChild.setAttribute("Name", "SBC_FEATURE");
        
        // Add 1st Resource Type with parent SBC_MODULE
        YFCElement moduleResourceType = resourceTypesElem.createChild("ResourceType");
        // The "sbc" code must match the application registered in SBCExtnInitializer, or these
        // types belong to no known application.
        moduleResourceType.setAttribute("ApplicationCode", "sbc");
        moduleResourceType.setAttribute("CanBeAddedToMenu", "Y");
        moduleResourceType.setAttribute("IsPermissionControlled", "Y");
        // ParentResourceType here names the SBC_MODULE type declared above, not APPLICATION. The
        // same pattern is used for SBC_FEATURE below.
        moduleResourceType.setAttribute("ParentResourceType", "SBC_MODULE");
        moduleResourceType.setAttribute("ResourceTypePluralDesc", "SBC_MODULE");
        moduleResourceType.setAttribute("ResourceTypeDesc", "SBC_MODULE");
        
        // Add 2nd Resource Type with parent SBC_FEATURE
        YFCElement featureResourceType = resourceTypesElem.createChild("ResourceType");
        featureResourceType.setAttribute("ApplicationCode", "sbc");
        featureResourceType.setAttribute("CanBeAddedToMenu", "Y");
        featureResourceType.setAttribute("IsPermissionControlled", "Y");
        featureResourceType.setAttribute("ParentResourceType", "SBC_FEATURE");
        featureResourceType.setAttribute("ResourceTypePluralDesc", "SBC_FEATURE");
        featureResourceType.setAttribute("ResourceTypeDesc", "SBC_FEATURE");
        // The guard skips turning the whole element into a string when debug logging is off.
        if (log.isDebugEnabled())
            log.debug("---SBCResourceTypeExtnPoint \n" + resourceTypesElem);
    }
}
