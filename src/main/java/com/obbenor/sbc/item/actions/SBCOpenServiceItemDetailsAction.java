/*
 * Runs a configured mashup for an item-details request and then picks a navigation result from the
 * item's group code. onExecute gathers one request element per input namespace of the mashup and
 * lets the XAPI aggregator handler reshape that map into mashup input. It then invokes the mashup
 * and hands the output back to the handler. The group code comes from the itemdetailsNS input
 * element, or from the getItemDetails_output context attribute when the input has none, and is
 * mapped to one of three results. Mashup and API failures are stored in the context and turned
 * into their own result codes. The mashup id cannot be set from request parameters because
 * acceptableParameterName refuses that name.
 */
package com.obbenor.sbc.item.actions;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.sbc.common.util.SBCUtils;
import com.obbenor.ui.web.framework.SCUIMashupException;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.ui.web.framework.utils.SCUIContextHelper;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.obbenor.ui.web.platform.handlers.SCUIXAPIAggregatorMashupHandler;
import com.obbenor.ui.web.platform.struts.SCUIAction;
import com.obbenor.ui.web.platform.utils.SCUIXAPIActionUtils;
import com.opensymphony.xwork2.ActionContext;
import com.yantra.yfc.log.YFCLogLevel;
import com.yantra.yfc.ui.backend.util.APIManager;
import com.yantra.yfc.util.YFCCommon;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.ServletActionContext;
import org.w3c.dom.Element;

/**
 * SBCOpenServiceItemDetailsAction is for navigation to ServiceItemDetails
 */
public class SBCOpenServiceItemDetailsAction extends SCUIAction {

    /**
     * Result returned when the mashup throws SCUIMashupException, after the exception is stored in
     * the context under SCUI_EXCEPTION_ATTR.
     */
    public static final String MASHUPERROR = "MASHUPERROR";

    public static final long serialVersionUID = -6168476287032205925L;

    /**
     * Result returned when the call throws APIManager.XMLExceptionWrapper, after storing it under
     * the same context attribute used for mashup errors.
     */
    public static final String APIERROR = "APIERROR";

    /**
     * Request parameter name that acceptableParameterName rejects in any letter case.
     */
    private static final String PARAMETER_MASHUPID = "mashupId";

    /**
     * Mashup ID to invoke
     */
    public String mashupId = null;

    public String inputNs = null;

    public String outputNs = null;

    /**
     * Input is collected before invokeMashup, and the group-code fallback reads the context only
     * after processOutput has run. DS, PS or SS give ProvidedOrDeliveryService, and KIT, DKIT,
     * COMPL or INVC give OtherServices.
     */
    @Override
    protected final String onExecute(SCUIContext uiContext) {

        try {

            // Populate inputs from the request
            HashMap inputElbyInputNS = this.getInput(uiContext);

            // Get the inputs in the format required for the mashup
            SCUIXAPIAggregatorMashupHandler aggregatorHandler = new SCUIXAPIAggregatorMashupHandler();
            // Turns the namespace-to-element map into the multi-input map that the mashup
            // invocation takes.
            HashMap multiInputMap = aggregatorHandler.getInputApiElement(uiContext, this.getMashupId(), inputElbyInputNS);

            // Invoke the mashup
            HashMap outputMap = this.invokeMashup(multiInputMap, uiContext);

            // Set the output in the context
            aggregatorHandler.processOutput(uiContext, outputMap, true);

            // Navigate to required page
            Element inputEl = null;
            // The instanceof test keeps the cast from failing, so a missing or non-Element value
            // leaves inputEl null.
            Object itemDetailsInput = inputElbyInputNS.get("itemdetailsNS");
            if (itemDetailsInput instanceof Element) {
                inputEl = (Element) itemDetailsInput;
            }
            String itemGroupCode = SCXmlUtils.getAttribute(inputEl, "ItemGroupCode");
            // Check the output element in case there is not itemGroupCode in inputEl
            Element outEl = (Element) uiContext.getAttribute("getItemDetails_output");
            // A code on the input always wins. Example: the input has no ItemGroupCode and the
            // output element carries ItemGroupCode="KIT", so itemGroupCode becomes KIT and the
            // method returns OtherServices.
            if(SCUIUtils.isVoid(itemGroupCode) && !SCUIUtils.isVoid(outEl)){
            	itemGroupCode = SCXmlUtils.getAttribute(outEl, "ItemGroupCode");
            }
            
            if("DS".equals(itemGroupCode) ||
            		"PS".equals(itemGroupCode) ||
            		"SS".equals(itemGroupCode)){            	
            	return "ProvidedOrDeliveryService";
            }
            else if("KIT".equals(itemGroupCode) ||
            		"DKIT".equals(itemGroupCode) ||
            		"COMPL".equals(itemGroupCode) ||
            		"INVC".equals(itemGroupCode)){
            	return "OtherServices";            	
            }            
            // Reached for any other code, including an empty one when neither element supplies it.
            return "success";

        }

        catch (SCUIMashupException mashupEx) {
            if (logger.isEnabledFor(YFCLogLevel.ERROR)) {
                logger.error("SCUIXAPIAggregatorMashupAction: MashupException occurred" + mashupEx.toString());
                logger.error("SCUIXAPIAggregatorMashupAction: Throwing Exception.");
            }
            uiContext.replaceAttribute("SCUI_EXCEPTION_ATTR", mashupEx);
            return MASHUPERROR;
        }

        catch (APIManager.XMLExceptionWrapper xme) {
            if (logger.isEnabledFor(YFCLogLevel.ERROR)) {
                logger.error("SCUIXAPIAggregatorMashupAction: XMLExceptionWrapper occurred" + xme.toString());
                logger.error("SCUIXAPIAggregatorMashupAction: Throwing Exception.");
            }
            uiContext.replaceAttribute("SCUI_EXCEPTION_ATTR", xme);
            return APIERROR;
        }

    }

    /**
     * Delegates to SCUIXAPIActionUtils with this action's mashup id and the name of the current
     * Struts action taken from ActionContext.
     */
    protected boolean validateMashup(SCUIContext uiContext, boolean throwEx) {
        return SCUIXAPIActionUtils.validateMashup(this.getMashupId(), ActionContext.getContext().getName(), true);
    }

    /**
     * Calls the mashup named by mashupId with the aggregated input and casts the result to a
     * HashMap, so the helper must return one.
     */
    protected HashMap invokeMashup(HashMap multiInputMap, SCUIContext uiContext) {
        return (HashMap) SCUIMashupHelper.invokeMashup(this.getMashupId(), multiInputMap, uiContext);
    }

    /**
     * Builds a map from each input namespace the mashup declares to the element read from the
     * request for that namespace. Because the namespaces come from a set, each one is visited once
     * and no entry is overwritten.
     */
    @SuppressWarnings("unchecked")
    private HashMap getInput(SCUIContext uiContext) {

        // Form inputElbyInputNS
        HashSet inputNsSet = (HashSet) SCUIXAPIAggregatorMashupHandler.getInputNs(uiContext, this.getMashupId());
        String inputNs = null;
        Element inputEl = null;
        HashMap inputElbyInputNS = new HashMap();

        Iterator it = inputNsSet.iterator();
        while (it.hasNext()) {
            inputNs = (String) it.next();

            inputEl = SCUIXAPIActionUtils.getInputElement(uiContext, inputNs);

            inputElbyInputNS.put(inputNs, inputEl);

            if (logger.isDebugEnabled()) {
                logger.debug("SCUIXAPIAggregatorMashupAction: For input namespace " + inputNs);
                logger.debug("SCUIXAPIAggregatorMashupAction: input element in request " + SCXmlUtils.getString(inputEl));
            }
        }

        return inputElbyInputNS;
    }

    /**
     * Gets the mashup id.
     * 
     * @return mashup id
     */
    public String getMashupId() {
        return this.mashupId;
    }

    /**
     * Sets the mashup id.
     * 
     * @param mashupId
     *            The mashup id.
     */
    public void setMashupId(final String mashupId) {
        this.mashupId = mashupId;
    }

    /**
     * Struts asks this before binding each request parameter to the action. The superclass test
     * runs first. A name it accepts is still refused when it equals mashupId, ignoring case and
     * compared in the user's locale, so a request cannot change which mashup this action runs.
     */
    @Override
    public boolean acceptableParameterName(String parameterName) {

        HttpServletRequest request = ServletActionContext.getRequest();
        HttpServletResponse response = getServletResponse();
        SCUIContext uiContext = SCUIContextHelper.getUIContext(request, response);

        boolean isParamAcceptable = super.acceptableParameterName(parameterName);

        if (!isParamAcceptable) {
            return false;
        }
        if (YFCCommon.equalsIgnoreCase(PARAMETER_MASHUPID, parameterName, SBCUtils.getULocale(uiContext))) {
            return false;
        }

        return true;
    }

}
