/*
 * Opens an entitlement's details through a configured mashup and routes on its Purpose. onExecute
 * runs in a fixed order: validate the mashup ID, read the input from the input namespace, pass it
 * through massageInput, invoke the mashup, post-process the output, then publish it under the
 * output namespace. The mashupId, inputNs and outputNs fields are set through the public setters
 * before execution. massageOutput also prepares a multi-API input for fetching rule detail items,
 * and adds attribute configuration to each rule through SBCEntitlementAttrUtils.
 */
package com.obbenor.sbc.item.actions;

import com.obbenor.baseutil.SCXmlUtil;
import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.sbc.common.util.SBCUtils;
import com.obbenor.ui.web.framework.SCUIException;
import com.obbenor.ui.web.framework.SCUIMashupException;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.obbenor.ui.web.platform.struts.SCUIAction;
import com.obbenor.ui.web.platform.utils.SCUIXAPIActionUtils;
import com.opensymphony.xwork2.ActionContext;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.ui.backend.util.APIManager;

import java.util.Iterator;

import org.w3c.dom.Element;

public class SBCOpenItemEntitlementDetailsAction extends SCUIAction
{
  public static final String MASHUPERROR = "MASHUPERROR";
  public static final long serialVersionUID = -9168476287032205925L;
  public static final String APIERROR = "APIERROR";
  public String mashupId = null;
  public String inputNs = null;
  public String outputNs = null;

  protected final String onExecute(SCUIContext uiContext)
  {
    // With throwEx true, a missing mashup ID throws here, before any input is read. This exception
    // is outside the try below, so it is not turned into an error result name.
    validateMashup(uiContext, true);
    Element inputEl = SCUIXAPIActionUtils.getInputElement(uiContext, getInputNs());
    inputEl = massageInput(inputEl, uiContext);

    // Only mashup exceptions and API wrapper exceptions are caught. Each is stored under
    // SCUI_EXCEPTION_ATTR, replacing any earlier one, and the matching error result name is
    // returned.
    try
    {
      Element outEl = invokeMashup(inputEl, uiContext);
      outEl = massageOutput(outEl, uiContext);
      processOutput(outEl, uiContext);

      // Purpose "BUYING" gives "buying" and "SELLING" gives "selling". Any other value, or none,
      // gives "success".
      if ("BUYING".equals(SCXmlUtils.getAttribute(outEl, "Purpose")))
        return "buying";
      if ("SELLING".equals(SCXmlUtils.getAttribute(outEl, "Purpose")))
        return "selling";
      return "success";
    } catch (SCUIMashupException mashupEx) {
      uiContext.replaceAttribute("SCUI_EXCEPTION_ATTR", mashupEx);

      return MASHUPERROR;
    } catch (APIManager.XMLExceptionWrapper xme) {
      uiContext.replaceAttribute("SCUI_EXCEPTION_ATTR", xme);

      return APIERROR;
    }
  }

  protected Element invokeMashup(Element inputEl, SCUIContext uiContext)
  {
    return (Element) SCUIMashupHelper.invokeMashup(getMashupId(), inputEl, uiContext);
  }

  /**
   * Overridable step before the mashup call; here the input passes through unchanged.
   */
  protected Element massageInput(Element input, SCUIContext uiContext)
  {
    return input;
  }

  protected Element massageOutput(Element output, SCUIContext uiContext)
  {
    if (output != null)
    {
      // Build a multi-API input with one page per rule detail of source type "03"
      Element multiApiInput = YFCDocument.createDocument("EntitlementRuleDetailItemList").getDocument().getDocumentElement();
      Element entitlementRuleDetailList = SCXmlUtil.getChildElement(output, "EntitlementRuleDetailList");
      // The rule details are sorted by SequenceNo first, so the Page elements below are created in
      // sequence order.
      SBCUtils.sortChildren(entitlementRuleDetailList, new String[] { "SequenceNo" }, true, true);
      Iterator it = SCXmlUtil.getChildren(entitlementRuleDetailList);
      while (it.hasNext()) {
        Element entitlementRuleDetail = (Element)it.next();
        // For example, if there are three rule details and only the second has SourceType "03",
        // the list gets exactly one Page, keyed by that detail's EntitlementRuleDetailKey.
        if (SCUIUtils.equals(SCXmlUtil.getAttribute(entitlementRuleDetail, "SourceType"), "03"))
        {
          Element getPageApiInput = SCXmlUtil.createChild(multiApiInput, "Page");
          Element getPageApiEle = SCXmlUtil.createChild(getPageApiInput, "API");

          Element apiInputElem = SCXmlUtil.createChild(getPageApiEle, "Input");
          Element entitlementRuleDetailItem = SCXmlUtil.createChild(apiInputElem, "EntitlementRuleDetailItem");
          entitlementRuleDetailItem.setAttribute("EntitlementRuleDetailKey", entitlementRuleDetail.getAttribute("EntitlementRuleDetailKey"));
        }

      }

      // The list is stored in the context as getEntitlementRuleDetailItemList_input even when no
      // Page was added.
      multiApiInput.setAttribute("XPath", "EntitlementRuleDetailItemList/Page");
      uiContext.setAttribute("getEntitlementRuleDetailItemList_input", multiApiInput);
    }
    // The attribute enrichment runs on the output after the multi-API input is built, and its
    // result becomes the massaged output.
    return SBCEntitlementAttrUtils.fetchAndAppendAttributeDetails(output, uiContext); }

  /**
   * Returns true when a mashup ID is set. When it is empty, it returns false if throwEx is false;
   * otherwise it throws an SCUIException tagged with the current action's name.
   */
  protected boolean validateMashup(SCUIContext uiContext, boolean throwEx) {
    if (SCUIUtils.isVoid(getMashupId()))
    {
      if (!throwEx)
        return false;
      SCUIException uiException = new SCUIException("no mashup id provided for action.");

      uiException.setAttribute("actionId", ActionContext.getContext().getName());
      throw uiException;
    }

    return true;
  }

  /**
   * Nothing is published when outputNs is empty.
   */
  protected void processOutput(Element outputEl, SCUIContext uiContext) {
    if (!SCUIUtils.isVoid(getOutputNs()))
      uiContext.setAttribute(getOutputNs(), outputEl);
  }

  public String getInputNs()
  {
    return this.inputNs;
  }
  public void setInputNs(String inputNs) {
    this.inputNs = inputNs;
  }
  public String getOutputNs() {
    return this.outputNs;
  }
  public void setOutputNs(String outputNs) {
    this.outputNs = outputNs;
  }
  public String getMashupId() {
    return this.mashupId;
  }
  public void setMashupId(String mashupId) {
    this.mashupId = mashupId;
  }
}
