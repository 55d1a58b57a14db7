/*
 * Struts action that deletes one pricing rule. It reads the rule as JSON from the request
 * parameter named by inputNs, converts it to XML and sends it to the mashup named by mashupId.
 * Both names are set through the setters. In seller context two cleanup mashups keyed by the same
 * PricingRuleKey run before the rule delete. Mashup and API failures are kept on the context under
 * SCUI_EXCEPTION_ATTR and turned into the MASHUPERROR or APIERROR result; otherwise the result is
 * success.
 */
package com.obbenor.sbc.pricing.pricingrule;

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

import org.w3c.dom.Element;

/**
 * Deletes a pricing rule through the configured mashup. In seller context the seller and customer
 * assignments of the rule are removed first.
 */
public class SBCDeletePricingRuleAction extends SCUIAction {
  /**
   * Result names that onExecute returns for the two kinds of failure.
   */
  public static final String MASHUPERROR = "MASHUPERROR";
  public static final long serialVersionUID = -9168476287032205925L;
  public static final String APIERROR = "APIERROR";
  /**
   * Mashup that performs the final rule delete.
   */
  public String mashupId = null;
  /**
   * Name of the request parameter that carries the rule as JSON.
   */
  public String inputNs = null;
  /**
   * Context attribute name that processOutput stores output under; it is skipped when unset.
   */
  public String outputNs = null;

  // ----------------------------------------------------------------------------
  // action execution (optional override)
  // ----------------------------------------------------------------------------
  @Override
  protected String onExecute(SCUIContext uiContext) {
    String successString = "success";
    boolean isSeller = SBCOrgContextHelper.isSellerOrgContext(uiContext);
    SBCOrgContextHelper.isEnterpriseContext(uiContext);
    try {				
      String pricingRuleData = uiContext.getRequest().getParameter(inputNs);
      Element pricingRuleInfo = null;
      if (pricingRuleData != null) {
        // The root of the converted JSON supplies PricingRuleKey and is also the input of the
        // final delete mashup.
        pricingRuleInfo = SCUIJSONUtils.getXmlFromJSON(pricingRuleData).getDocumentElement();
      }
      // Without the inputNs parameter there is no rule to delete.
      if (pricingRuleInfo == null) {
        return MASHUPERROR;
      }
      String pricingRuleKey = pricingRuleInfo.getAttribute("PricingRuleKey");
            // Assignments are removed before the rule. If either cleanup mashup throws, the rule
            // delete is never attempted and the matching error result is returned.
            if (isSeller) {
                Element sellerAssignment = YFCDocument.createDocument("PricingRuleSellerAssignment").getDocument().getDocumentElement();
                sellerAssignment.setAttribute("PricingRuleKey", pricingRuleKey);
                // In seller context the context org is the seller itself: its parent goes in as
                // EnterpriseCode and its own code goes in as SellerOrganizationCode.
                sellerAssignment.setAttribute("EnterpriseCode", SBCOrgContextHelper.getCurrentContextOrg(uiContext).getAttribute("ParentOrganizationCode"));
                sellerAssignment.setAttribute("SellerOrganizationCode", SBCOrgContextHelper.getContextOrganizationCode(uiContext));
                invokeMashup("deletePricingRuleSellerAssignment_Mashup", sellerAssignment,	uiContext);
                
            	// The customer assignment cleanup uses the same key and enterprise but no seller
            	// code.
            	Element customerAssignment = YFCDocument.createDocument("PricingRuleAssignment").getDocument().getDocumentElement();
            	customerAssignment.setAttribute("PricingRuleKey", pricingRuleKey);
            	customerAssignment.setAttribute("EnterpriseCode", SBCOrgContextHelper.getCurrentContextOrg(uiContext).getAttribute("ParentOrganizationCode"));
            	invokeMashup("managePricingRuleAssignmentForDeletion", customerAssignment, uiContext);
            }
	  	// This call runs in every context, after any seller cleanup has succeeded.
	  	invokeMashup(mashupId, pricingRuleInfo, uiContext);
    } catch (SCUIMashupException mashupEx) {
      // The exception is stored on the context so it is still there after the action has returned
      // the error result.
      uiContext.replaceAttribute("SCUI_EXCEPTION_ATTR", mashupEx);
      return MASHUPERROR;
    } catch (APIManager.XMLExceptionWrapper xme) {
      uiContext.replaceAttribute("SCUI_EXCEPTION_ATTR", xme);
      return APIERROR;
    }

    return successString;
  }

  /**
   * All mashup calls in onExecute go through this method, so a subclass can override it to change
   * how mashups are invoked.
   */
  protected Element invokeMashup(String mashupID, Element inputEl, SCUIContext uiContext) {
    return (Element) SCUIMashupHelper.invokeMashup(mashupID, inputEl, uiContext);
  }

  // ----------------------------------------------------------------------------
  // input/output manipulation (optional override)
  // ----------------------------------------------------------------------------

  protected Element massageInput(Element input, SCUIContext uiContext) {
    // base doesn't do anything
    return input;
  }

  protected Element massageOutput(Element output, SCUIContext uiContext) {
    // base doesn't do anything
    return output;
  }

  /**
   * Returns true when mashupId is set. Otherwise it returns false, or, when throwEx is true,
   * throws an SCUIException tagged with the current action's name.
   */
  protected boolean validateMashup(SCUIContext uiContext, boolean throwEx) {
    if (SCUIUtils.isVoid(getMashupId())) {
      if (!throwEx) return false;

      SCUIException uiException = new SCUIException("no mashup id provided for action.");
      uiException.setAttribute("actionId", ActionContext.getContext().getName());
      throw uiException;
    }
    return true;
  }

  /**
   * Stores the output only when an output namespace is configured.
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
