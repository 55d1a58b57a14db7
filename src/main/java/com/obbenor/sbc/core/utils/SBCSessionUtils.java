/*
 * Thin wrappers that store, read and remove objects in an HttpSession under string keys. The
 * setters for the current context organization and the active change request return without
 * touching the session when given a void element, so any value stored earlier stays in place. The
 * organization is stored as a YFCElement wrapper, while the change request is stored as the
 * Element passed in.
 */
package com.obbenor.sbc.core.utils;

import com.obbenor.sbc.core.SBCConstants;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.obbenor.ui.web.platform.utils.SCUIPlatformUtils;
import com.yantra.yfc.dom.YFCElement;

import javax.servlet.http.HttpSession;

import org.w3c.dom.Element;

public class SBCSessionUtils {

    public static void setObjInSession(HttpSession session, String key,
            Object obj) {
        session.setAttribute(key, obj);
    }

    public static Object getObjFromSession(HttpSession session, String key) {
        return session.getAttribute(key);
    }

    public static void removeObjFromSession(HttpSession session, String key) {
        session.removeAttribute(key);
    }

    public static void setCurrentContextOrgInSession(
            HttpSession session,
            Element currentOrg) {
        if (SCUIUtils.isVoid(currentOrg)) {
            return;
        }
        YFCElement yfcElemCurrentOrg = SCUIPlatformUtils.getYFCElementFor(currentOrg);
        setObjInSession(session, SBCConstants.SESSION_CURRENT_CONTEXT_ORGANIZATION,
                yfcElemCurrentOrg);
    }

    public static void setActiveChangeRequestInSession(
            HttpSession session,
            Element changeRequest) {
        if (SCUIUtils.isVoid(changeRequest)) {
            return;
        }
        setObjInSession(session, "ActiveChangeRequest",
                changeRequest);
    }

    /**
     * Removal happens whether or not a change request is stored.
     */
    public static void removeActiveChangeRequestInSession(HttpSession session) {
        removeObjFromSession(session, "ActiveChangeRequest");

    }

}
