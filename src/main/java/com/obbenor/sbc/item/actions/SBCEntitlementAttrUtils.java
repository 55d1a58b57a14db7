/*
 * Adds attribute configuration to entitlement rule details. For each rule under
 * EntitlementRuleDetailList whose AttributeValue child has an AttributeID, it calls the attribute
 * lookup mashup and imports the returned Attribute into that AttributeValue. The output element is
 * changed in place and returned. Every lookup in one call uses the OrganizationCode of the output
 * root as the calling organization.
 */
package com.obbenor.sbc.item.actions;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.obbenor.ui.web.platform.struts.SCUIAction;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.log.YFCLogLevel;
import com.yantra.yfc.ui.backend.util.APIManager;

import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SBCEntitlementAttrUtils
{
  
  /**
   * Shared static logger, used for the lookup timer and for error logging in
   * appendAttributeInformation.
   */
  public static YFCLogCategory  logger = YFCLogCategory.instance(SCUIAction.class);
  
  public static Element fetchAndAppendAttributeDetails(Element output, SCUIContext uiContext)
  {
    Element detailList = SCXmlUtils.getChildElement(output,"EntitlementRuleDetailList");
    
    Iterator<Element> iter = SCXmlUtils.getChildren(detailList);
    
    // Rules with no AttributeValue child, or whose AttributeValue lacks AttributeID, are skipped
    // without a lookup.
    while (iter.hasNext()) {
      Element rule = iter.next();
      Element attributeInfo = SCXmlUtils.getChildElement(rule, "AttributeValue");
      
      if (!SCUIUtils.isVoid(attributeInfo) && SCXmlUtils.hasAttribute(attributeInfo, "AttributeID")) {
        appendAttributeInformation(attributeInfo, uiContext, output);
        
      }
    }
    return output;
  }
  public static void appendAttributeInformation(Element attrElem, SCUIContext uiContext, Element entitlementInfo)
  {
    // Each call builds its own input document, so concurrent requests do not share it.
    Document inputDoc = SCXmlUtils.createFromString("<Attribute />");
    Element inputElem = inputDoc.getDocumentElement();
    
    // The three IDs are copied as they stand. An absent attribute becomes an empty string, as DOM
    // getAttribute returns.
    inputElem.setAttribute("AttributeID", attrElem.getAttribute("AttributeID"));
    inputElem.setAttribute("AttributeGroupID", attrElem.getAttribute("AttributeGroupID"));
    inputElem.setAttribute("AttributeDomainID", attrElem.getAttribute("AttributeDomainID"));
    inputElem.setAttribute("CallingOrganizationCode", entitlementInfo.getAttribute("OrganizationCode"));
    try
    {
      if (logger.isTimerEnabled()) {
        logger.beginTimer("SBCOpenItemEntitlementDetailsAction: onExecute");
      }
      Element retEl = (Element) SCUIMashupHelper.invokeMashup("attributelookup-getattributeconfiguration", inputElem, uiContext);
      // A null mashup result leaves the AttributeValue element untouched.
      if (retEl == null) {
        return;
      }
      Element attr = SCXmlUtils.getChildElement(retEl, "Attribute");
      
      // The looked-up Attribute becomes a child of the caller's AttributeValue element, so it
      // appears inside the returned output.
      SCXmlUtils.importElement(attrElem, attr);
    } catch (APIManager.XMLExceptionWrapper e) {
      if (logger.isEnabledFor(YFCLogLevel.ERROR)) {
        logger.error("SBCOpenItemEntitlementDetailsAction: APIException occurred " + SCUIUtils.getExceptionAsString(e));
        logger.error("SBCOpenItemEntitlementDetailsAction: Throwing Exception");
      }
      // The API error is logged and rethrown. One failed lookup therefore stops the loop in
      // fetchAndAppendAttributeDetails, and later rules get no lookup.
      throw e;
    } finally {
      // The timer is ended in finally, so it closes on early return, normal completion and
      // exception alike.
      if (logger.isTimerEnabled()) {
        logger.endTimer("SBCOpenItemEntitlementDetailsAction: onExecute");
      }
    }
  }
}
