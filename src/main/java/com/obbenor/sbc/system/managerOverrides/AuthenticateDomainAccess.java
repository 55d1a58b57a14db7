/*
 * Checks whether the current user may open a base-configuration task. The JSON in the
 * "getBaseConfigDetails" request parameter is turned into XML and sent to a mashup. The
 * PermissionId of the first BaseConfigTask it returns is checked against the user's permissions,
 * giving "success" or "AUTHORIZATIONERROR". A help id is stored on the request before that check,
 * so it is set whichever way the check goes. Without the parameter the action defers to the
 * superclass execute.
 */
package com.obbenor.sbc.system.managerOverrides;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUIAuthorizationHelper;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.ui.web.framework.utils.SCUIJSONUtils;
import com.obbenor.ui.web.platform.struts.SCUIAction;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AuthenticateDomainAccess extends SCUIAction {
    private static YFCLogCategory log = YFCLogCategory.instance(AuthenticateDomainAccess.class.getName());
    
    private static final long serialVersionUID = 1L;

    /**
     * Mashup id used to look up the task list authorization for the given input.
     */
    public static final String GET_BASE_CONFIG_DETAILS = "getBaseConfigTaskListAuthorization";
    
    /**
     * Request parameter that carries the JSON input; its absence selects the superclass path.
     */
    public static final String GET_DATA_NS = "getBaseConfigDetails";
    /**
     * Used both as the request parameter name read in setHelpId and as the request attribute name
     * written there.
     */
    public static final String GET_HELPID = "helpId";
    
    @Override
    protected String onExecute(SCUIContext uiContext) {
        String inputData=uiContext.getRequest().getParameter(GET_DATA_NS);

        Element inputInfo = null;
        if (inputData != null) {
            // The JSON is converted to an XML document, and its root element becomes the mashup
            // input.
            inputInfo = SCUIJSONUtils.getXmlFromJSON(inputData).getDocumentElement();
        }

        if (inputInfo != null){
            Element outEl = null;
            outEl = invokeMashup(GET_BASE_CONFIG_DETAILS, inputInfo, uiContext);
            
            if(checkPermission(outEl, uiContext)){
                return "success";
            }
            
            return "AUTHORIZATIONERROR";            
        } else {
            try {
                // If the superclass execute throws, the error is only logged and control falls
                // through to return null.
                return super.execute();
            } catch (Exception e) {
                log.error(e);
            }
        }
            
        return null;
    }
    
    /**
     * Protected so a subclass can replace how the mashup is called; the untyped mashup result is
     * cast to Element.
     */
    protected Element invokeMashup(String mashupID, Element inputEl, SCUIContext uiContext) {
         return (Element)SCUIMashupHelper.invokeMashup(mashupID, inputEl, uiContext);       
    }

    private boolean checkPermission(Element outEl, SCUIContext uiContext) {
        // Only the first BaseConfigTask in document order is used, even if the mashup returns
        // several.
        NodeList baseConfigTasks = outEl.getElementsByTagName("BaseConfigTask");
        Element baseConfigTaskEle = (Element) baseConfigTasks.item(0);
        String permissionId = baseConfigTaskEle.getAttribute("PermissionId");
        // Runs before the permission test, so the help id is on the request for both the success
        // and the authorization-error outcome.
        setHelpId(permissionId,uiContext);
        if (SCUIAuthorizationHelper.hasPermission(uiContext,permissionId)) {
            return true;
        } else {
            return false;
        }
    }
    
    private void setHelpId(String permissionId,SCUIContext uiContext){
        String helpInfo=uiContext.getRequest().getParameter(GET_HELPID);
        String helpId = null;
        if (helpInfo != null) {
            // The helpId parameter is JSON as well; its converted root element's helpId attribute
            // gives the explicit id.
            Element helpInfoEle = SCUIJSONUtils.getXmlFromJSON(helpInfo).getDocumentElement();
            helpId=helpInfoEle.getAttribute("helpId");
          }
        
        // Fall back to the permission id when no explicit help id is given
        if (!YFCCommon.isVoid(helpId)) {
          uiContext.getRequest().setAttribute(GET_HELPID, helpId);
        }else{
          uiContext.getRequest().setAttribute(GET_HELPID, permissionId);
        }
        
    }
}
