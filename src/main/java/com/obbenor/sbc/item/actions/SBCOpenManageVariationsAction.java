/*
 * Opens the manage-variations view for an entitlement. It invokes a configured mashup and then
 * adds a ShortDescription to each rule's attribute value. onExecute runs in order: validate, read
 * input, massageInput, mashup call, massageOutput, processOutput. It then returns "ItemAdded" when
 * the Add request parameter is "Y", and "success" otherwise. Each description comes from a direct
 * getAttributeList API call, built from static input and output templates. Mashup and API wrapper
 * failures are stored in the context and mapped to error result names.
 */
package com.obbenor.sbc.item.actions;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.ui.web.framework.SCUIException;
import com.obbenor.ui.web.framework.SCUIMashupException;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.obbenor.ui.web.platform.struts.SCUIAction;
import com.obbenor.ui.web.platform.utils.SCUIPlatformUtils;
import com.obbenor.ui.web.platform.utils.SCUIXAPIActionUtils;
import com.opensymphony.xwork2.ActionContext;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.log.YFCLogLevel;
import com.yantra.yfc.ui.backend.util.APICall;
import com.yantra.yfc.ui.backend.util.APIManager;

import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SBCOpenManageVariationsAction extends SCUIAction
{
  public static final String MASHUPERROR = "MASHUPERROR";
  public static final long serialVersionUID = -9168476287032205925L;
  public static final String APIERROR = "APIERROR";
  public String mashupId = null;
  public String inputNs = null;
  public String outputNs = null;

  protected final String onExecute(SCUIContext uiContext)
  {
    // A missing mashup ID throws here, outside the try, so it is not converted into MASHUPERROR or
    // APIERROR.
    validateMashup(uiContext, true);

    Element inputEl = SCUIXAPIActionUtils.getInputElement(uiContext, getInputNs());
    inputEl = massageInput(inputEl, uiContext);

    try
    {
      Element outEl = invokeMashup(inputEl, uiContext);
      outEl = massageOutput(outEl, uiContext);
      processOutput(outEl, uiContext);
      // The Add parameter is only consulted after every step has succeeded; a caught failure
      // returns its error result instead.
      String isItemAdded = uiContext.getRequest().getParameter("Add");
      if (SCUIUtils.equals(isItemAdded, "Y"))
        return "ItemAdded";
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
    return (Element)SCUIMashupHelper.invokeMashup(getMashupId(), inputEl, uiContext);
  }

  protected Element massageInput(Element input, SCUIContext uiContext)
  {
    return input;
  }

  /**
   * Every non-empty AttributeValue child triggers a lookup, whether or not it has an AttributeID.
   * This differs from SBCEntitlementAttrUtils, which requires one.
   */
  protected Element massageOutput(Element output, SCUIContext uiContext)
  {
    Element detailList = SCXmlUtils.getChildElement(output,"EntitlementRuleDetailList");
    
    Iterator<Element> iter = SCXmlUtils.getChildren(detailList);
    
    while (iter.hasNext()) {
      Element rule = iter.next();
      Element attributeInfo = SCXmlUtils.getChildElement(rule, "AttributeValue");
      
      if (!SCUIUtils.isVoid(attributeInfo)) {
        appendAttributeInformation(attributeInfo, uiContext, output);
        
      }

    }
    
    return output;
  }
  /**
   * These static template documents are shared by every request and only read; each call builds its
   * own input document.
   */
  private static Document inTemplDoc = SCXmlUtils.createFromString("<Attribute />");
  /**
   * The output template names ShortDescription on each Attribute under AttributeList, which is the
   * only value read from the API result.
   */
  private static Document outTemplDoc = SCXmlUtils.createFromString("<AttributeList><Attribute ShortDescription=\"\" /></AttributeList>");

  /**
   * Looks up one attribute value by its ID, group and domain, using the entitlement's
   * OrganizationCode as the calling organization. It copies the returned ShortDescription onto
   * attrElem, changing the mashup output in place.
   */
  private void appendAttributeInformation(Element attrElem, SCUIContext uiContext, Element entitlementInfo)
  {
    Element inTemplElem = inTemplDoc.getDocumentElement();
    Element outTemplElem = outTemplDoc.getDocumentElement();
    // A fresh input document is created on each call, so the per-call IDs are never written into
    // the static templates.
    Document inputDoc = SCXmlUtils.createFromString("<Attribute />");
    Element inputElem = inputDoc.getDocumentElement();

    // The IDs are copied as they stand. An absent attribute becomes an empty string, as DOM
    // getAttribute returns.
    inputElem.setAttribute("AttributeID", attrElem.getAttribute("AttributeID"));
    inputElem.setAttribute("AttributeGroupID", attrElem.getAttribute("AttributeGroupID"));
    inputElem.setAttribute("AttributeDomainID", attrElem.getAttribute("AttributeDomainID"));
    inputElem.setAttribute("CallingOrganizationCode", entitlementInfo.getAttribute("OrganizationCode"));
    // The two static templates are passed to the API call by way of YFC element views.
    APICall apiCall = new APICall("getAttributeList", SCUIPlatformUtils.getYFCElementFor(inTemplElem), 
      SCUIPlatformUtils.getYFCElementFor(outTemplElem), "Attribute", "Attribute", false, false);
    try
    {
      if (logger.isTimerEnabled()) {
        logger.beginTimer("SBCOpenItemEntitlementDetailsAction: onExecute");
      }
      // This direct API call bypasses the mashup layer, and its input is the per-call element
      // filled above.
      YFCElement retEl = SCUIPlatformUtils.invokeXAPI(apiCall, SCUIPlatformUtils.getYFCElementFor(inputElem), uiContext);
      // A null result leaves the attribute value without a description.
      if (retEl == null) {
        return;
      }
      // When the result has no Attribute child, the value is left without a description.
      YFCElement attr = retEl.getChildElement("Attribute");
      if (attr == null) {
        return;
      }
      attrElem.setAttribute("ShortDescription", attr.getAttribute("ShortDescription"));
    } catch (APIManager.XMLExceptionWrapper e) {
      if (logger.isEnabledFor(YFCLogLevel.ERROR)) {
        logger.error("SBCOpenItemEntitlementDetailsAction: APIException occurred " + SCUIUtils.getExceptionAsString(e));
        logger.error("SBCOpenItemEntitlementDetailsAction: Throwing Exception");
      }
      // The error is logged and rethrown. It stops the loop in massageOutput, so later rules get
      // no description, and onExecute maps it to APIERROR.
      throw e;
    } finally {
      // The timer is ended in finally, so it closes on early return, success and exception alike.
      if (logger.isTimerEnabled())
        logger.endTimer("SBCOpenItemEntitlementDetailsAction: onExecute");
    }
  }

  /**
   * Returns true when a mashup ID is set. When it is empty, it returns false if throwEx is false;
   * otherwise it throws an SCUIException carrying the current action's name.
   */
  protected boolean validateMashup(SCUIContext uiContext, boolean throwEx)
  {
    if (SCUIUtils.isVoid(getMashupId())) {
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
