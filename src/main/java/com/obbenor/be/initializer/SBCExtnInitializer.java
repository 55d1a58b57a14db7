package com.obbenor.be.initializer;

import com.obbenor.be.extensions.SBCResourceTypeExtnPoint;
import com.yantra.ycp.core.YCPExtensionPointRegistry;
import com.yantra.ycp.ui.backend.YCPBackendUtils;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.mdm.YFCModuleInitializer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * This class is the module initializer for SBC.
 * 
 * This class also 
 * registers the new application "sbc" to be used in the security hierarchies 
 * and other metadata configurations. 
 * 
 * Ignore DB Classes with Change Projects:
 * Tables whose data should not be exported by change projects are disabled here.
 */
public class SBCExtnInitializer implements YFCModuleInitializer {

    /** BE Logger */
    private static YFCLogCategory logger = YFCLogCategory.instance(SBCExtnInitializer.class);
   
    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize() {
        
        //Register the application for SBC, so that "sbc" can be used in Security Hierarchy, 
        //Resource Type and Action Permissions, etc.
        YCPBackendUtils.registerApp("sbc", "IBM Sterling Business Center");        
        
        //Add extension to add sbc resource types for security hierarchy
        YCPExtensionPointRegistry registry = YCPExtensionPointRegistry.getInstance();
        // The string "YCP_RESOURCE_TYPE_EP" is the key under which the resource type document is
        // handed to contribute(). A different key would mean the SBC types are never added.
        registry.registerExtension("YCP_RESOURCE_TYPE_EP", new SBCResourceTypeExtnPoint());
        
        //Change projects should not export some of the DB metadata, see method documentation 
        //for more details
        ignoreDBClassesForChangeProjects();
        
    }
    
    /**
     * Disables export of PLT_USER_UI_STATE and YFS_SAVED_SEARCH tables,
     * looked up by reflection on the change data registry.
     */
    private void ignoreDBClassesForChangeProjects() {
        
        try {            
            // Reflection means this class needs no compile-time link to the change data registry.
            // If the class or method is absent, the error is only logged and initialization goes
            // on.
            Class registryClass = Class.forName("com.yantra.shared.ysc.changedata.YSCChangeDataRegistry");
            Object registry = registryClass.getMethod("getInstance").invoke(null);
            Method disableExport = registry.getClass().getDeclaredMethod("disableExportForTable", String.class);
            // If the first call throws, the second table is never disabled, because both calls
            // share one try block.
            disableExport.invoke(registry, "PLT_USER_UI_STATE");
            disableExport.invoke(registry, "YFS_SAVED_SEARCH");
        } catch (IllegalAccessException ex) {
            logger.error(ex);
        } catch (ClassNotFoundException ex) {
            logger.error(ex);
        } catch (NoSuchMethodException ex) {
            logger.error(ex);
        } catch (InvocationTargetException ex) {
            logger.error(ex);
        }
    }
        
}
