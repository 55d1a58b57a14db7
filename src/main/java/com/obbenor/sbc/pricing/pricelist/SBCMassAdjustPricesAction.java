/*
 * Runs one configured mashup for a price adjustment request and picks the next result from the
 * request. onExecute first validates that a mashup id is set, then reads the input element named
 * by inputNs. The element passes through massageInput, the mashup, massageOutput and processOutput
 * in that order. The result name comes from the request's "Action" parameter, or "success" when
 * that is blank. Mashup and API failures are stored under SCUI_EXCEPTION_ATTR and mapped to error
 * result names.
 */
package com.obbenor.sbc.pricing.pricelist;

import com.obbenor.baseutil.SCXmlUtil;
import com.obbenor.ui.web.framework.SCUIException;
import com.obbenor.ui.web.framework.SCUIMashupException;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.obbenor.ui.web.platform.struts.SCUIAction;
import com.obbenor.ui.web.platform.utils.SCUIXAPIActionUtils;
import com.opensymphony.xwork2.ActionContext;
import com.yantra.yfc.ui.backend.util.APIManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SBCMassAdjustPricesAction extends SCUIAction {

    private static Document inTemplDoc =
    SCXmlUtil.createFromString("<Attribute />");
    
    private static Document outTemplDoc =
    SCXmlUtil.createFromString("<AttributeList>" +
        "<Attribute ShortDescription=\"\" />"+
    "</AttributeList>");

    private static Document inputDoc =
    SCXmlUtil.createFromString("<Attribute />");

    public static final String MASHUPERROR = "MASHUPERROR";
    public static final long serialVersionUID = 1L;
    public static final String APIERROR = "APIERROR";

    /**
     * Mashup invoked by invokeMashup. It must be non-blank, or onExecute throws before reaching
     * the mashup.
     */
    public String mashupId = null;

    public String inputNs = null;

    public String outputNs = null;

    protected String onExecute(SCUIContext uiContext) {
        // Called with throwEx true and outside the try block, so a missing mashup id ends the
        // action with an SCUIException instead of an error result.
        validateMashup(uiContext, true);
        // The input element is read before the try block, so a failure here is not mapped to
        // MASHUPERROR or APIERROR.
        Element inputEl = SCUIXAPIActionUtils.getInputElement(uiContext, getInputNs());
        inputEl = massageInput(inputEl, uiContext);
       
        try {
            Element outEl = invokeMashup(inputEl, uiContext);
            outEl = massageOutput(outEl, uiContext);
            // With a non-blank outputNs, the mashup output becomes available to the next view as a
            // context attribute.
            processOutput(outEl, uiContext);
            String nextAction = uiContext.getRequest().getParameter("Action");
                
            // The caller chooses the next result. For example, Action=refresh returns "refresh",
            // while a missing or blank parameter returns "success".
            if(!SCUIUtils.isVoid(nextAction)) {
            	return nextAction;
            }
            else
            	return "success";
        } catch (SCUIMashupException mashupEx) {
            // Only SCUIMashupException and APIManager.XMLExceptionWrapper are turned into result
            // names. Other exceptions propagate.
            uiContext.replaceAttribute("SCUI_EXCEPTION_ATTR", mashupEx);
            return MASHUPERROR;
        } catch (APIManager.XMLExceptionWrapper xme) {
            uiContext.replaceAttribute("SCUI_EXCEPTION_ATTR", xme);
            return APIERROR;
        }
    }

    /**
     * Always uses the configured mashup id and casts the helper's result to Element.
     */
    protected Element invokeMashup(Element inputEl, SCUIContext uiContext) {
        return (Element) SCUIMashupHelper.invokeMashup(getMashupId(), inputEl, uiContext);       
	}

    protected Element massageInput(Element input, SCUIContext uiContext) {
        return input;
    };

    protected Element massageOutput(Element output, SCUIContext uiContext) {
        return output;
    }

    /**
     * Returns false, or throws SCUIException carrying the action name, when the mashup id is
     * blank. Otherwise returns true.
     */
    protected boolean validateMashup(SCUIContext uiContext, boolean throwEx) {
        if (SCUIUtils.isVoid(getMashupId())) {
            if (!throwEx)
                return false;
            else {
                SCUIException uiException = new SCUIException("no mashup id provided for action.");
                uiException.setAttribute("actionId", ActionContext.getContext().getName());
                throw uiException;
            }
        }
        return true;
    };

    /**
     * Skips storing when outputNs is blank.
     */
    protected void processOutput(Element outputEl, SCUIContext uiContext) {
        if (!SCUIUtils.isVoid(getOutputNs()))
            uiContext.setAttribute(getOutputNs(), outputEl);
    }

    public String getInputNs() {
        return inputNs;
    }

    public void setInputNs(String inputNs) {
        this.inputNs = inputNs;
    }

    public String getOutputNs() {
        return outputNs;
    }

    public void setOutputNs(String outputNs) {
        this.outputNs = outputNs;
    }

    public String getMashupId() {
        return mashupId;
    }

    public void setMashupId(String mashupId) {
        this.mashupId = mashupId;
    }

}
