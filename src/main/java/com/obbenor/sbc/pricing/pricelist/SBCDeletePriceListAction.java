/*
 * Deletes a pricelist whose header arrives as JSON in a request parameter. onExecute converts that
 * JSON to XML and returns MASHUPERROR when it is absent. For a seller organization outside
 * enterprise context, it first removes the seller's assignment and the enterprise's pricelist
 * assignments, then runs the configured mashup on the header. Mashup and API failures are stored
 * on the context under SCUI_EXCEPTION_ATTR, and the matching error result is returned instead of
 * "success".
 */
package com.obbenor.sbc.pricing.pricelist;

import com.obbenor.sbc.helpers.SBCOrgContextHelper;
import com.obbenor.ui.web.framework.SCUIException;
import com.obbenor.ui.web.framework.SCUIMashupException;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.ui.web.framework.utils.SCUIJSONUtils;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.obbenor.ui.web.platform.struts.SCUIAction;
import com.opensymphony.xwork2.ActionContext;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.ui.backend.util.APIManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SBCDeletePriceListAction extends SCUIAction {
    /**
     * Result name returned when the pricelist parameter is missing or a mashup throws
     * SCUIMashupException.
     */
    public static final String MASHUPERROR = "MASHUPERROR";

    public static final long serialVersionUID = -9168476287032205925L;

    /**
     * Result name returned when a mashup throws APIManager.XMLExceptionWrapper.
     */
    public static final String APIERROR = "APIERROR";

    /**
     * Mashup run last in onExecute, with the parsed pricelist element as input.
     */
    public String mashupId = null;

    /**
     * Name of the request parameter that holds the pricelist JSON.
     */
    public String inputNs = null;

    /**
     * Context attribute name under which processOutput stores an output element.
     */
    public String outputNs = null;

    protected String onExecute(SCUIContext uiContext) {
        // Both flags are read before the try block, so any exception from the org context helper
        // propagates to the caller.
        boolean isSeller = SBCOrgContextHelper.isSellerOrgContext(uiContext);
        boolean isEnterprise = SBCOrgContextHelper.isEnterpriseContext(uiContext);
        try {
            
            String pricelistData = uiContext.getRequest().getParameter(inputNs);
            Element priceListInfo = null;
            if(pricelistData != null){
               // Only the document element of the converted JSON is kept, and it is later passed
               // unchanged to the configured mashup.
               priceListInfo =  SCUIJSONUtils.getXmlFromJSON(pricelistData).getDocumentElement();
            }
            // Without the parameter there is no pricelist to delete.
            if(priceListInfo == null){
                return MASHUPERROR;
            }
            // DOM getAttribute returns an empty string when PricelistHeaderKey is absent, so the
            // assignment inputs then carry an empty key.
            String pricelistKey = priceListInfo.getAttribute("PricelistHeaderKey");
			
            // The assignment cleanup runs only when the context is a seller and not also an
            // enterprise. In any other context, only the configured mashup runs.
            if(isSeller && !isEnterprise){
                Document assignPricelistToSellerDoc = YFCDocument.createDocument("PricelistSellerAssignment").getDocument();
                Element assignPricelistToSellerEl = assignPricelistToSellerDoc.getDocumentElement();
                assignPricelistToSellerEl.setAttribute("PricelistHeaderKey", pricelistKey);
                
                // The enterprise code is the ParentOrganizationCode of the current context
                // organization, not the seller's own code.
                assignPricelistToSellerEl.setAttribute("EnterpriseCode",SBCOrgContextHelper.getCurrentContextOrg(uiContext).getAttribute("ParentOrganizationCode"));
                assignPricelistToSellerEl.setAttribute("SellerOrganizationCode", SBCOrgContextHelper.getContextOrganizationCode(uiContext));
                
                invokeMashup("deletePricelistSellerAssignment_Mashup", assignPricelistToSellerEl,uiContext);
            
                Document delPricelistAssignDoc = YFCDocument.createDocument("PricelistAssignment").getDocument();
                Element delPricelistAssignEl = delPricelistAssignDoc.getDocumentElement();
                delPricelistAssignEl.setAttribute("PricelistHeaderKey", pricelistKey);
                
                delPricelistAssignEl.setAttribute("EnterpriseCode",SBCOrgContextHelper.getCurrentContextOrg(uiContext).getAttribute("ParentOrganizationCode"));
                
                // These deletions run one after another. If either throws, the later mashups,
                // including the header delete at the end, are not reached.
                invokeMashup("deletePricelistAssignmentList", delPricelistAssignEl,uiContext);
                
            }
			
            invokeMashup(mashupId, priceListInfo,uiContext);
            return "success";
        } catch (SCUIMashupException mashupEx) {
            // The exception is kept on the context under SCUI_EXCEPTION_ATTR, and the error result
            // name is returned.
            uiContext.replaceAttribute("SCUI_EXCEPTION_ATTR", mashupEx);
            return MASHUPERROR;
        } catch (APIManager.XMLExceptionWrapper xme) {
            uiContext.replaceAttribute("SCUI_EXCEPTION_ATTR", xme);
            return APIERROR;
        }
    }

    /**
     * Takes the mashup id explicitly so onExecute can run fixed assignment mashups and the
     * configured one through the same call. The helper's result is cast to Element.
     */
    protected Element invokeMashup(String mashupID, Element inputEl ,SCUIContext uiContext) {
        return (Element) SCUIMashupHelper.invokeMashup(mashupID, inputEl, uiContext);       
	}

    protected Element massageInput(Element input, SCUIContext uiContext) {
        return input;
    };

    protected Element massageOutput(Element output, SCUIContext uiContext) {
        return output;
    }

    /**
     * A blank mashup id gives false when throwEx is false. When throwEx is true, it throws an
     * SCUIException tagged with the current action's name under "actionId".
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
     * The output is stored only when outputNs is non-blank. Otherwise the element is dropped.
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
