/*
 * Handles a configurator BOM posted as the ConfigXML parameter. If the BOM text carries
 * errors='true', it is saved as a configuration through the manageConfiguration mashup, and the
 * returned configuration key is passed back on a None element. Otherwise the BOM is stored on the
 * item held in the session, and that item's refreshed details are returned. Both paths put their
 * result in the itemDetailsOutput context attribute and return "success". The session must already
 * hold ItemKey and ModelName before the second path runs.
 */
package com.obbenor.sbc.item.actions;

import com.obbenor.baseutil.SCXmlUtil;
import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.sbc.helpers.SBCOrgContextHelper;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.ui.web.platform.struts.SCUIAction;
import com.obbenor.ui.web.platform.utils.SCUIPlatformUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SBCItemConfigBOMHandler extends SCUIAction
{

  protected String onExecute(SCUIContext uiContext)
  {
    String bom = uiContext.getRequest().getParameter("ConfigXML");

    // This is a plain substring match on the raw text. The marker must appear exactly, with single
    // quotes, for the error path to be taken.
    if (bom.contains("errors='true'"))
    {
      String conKey = callManageConfiguration(bom, uiContext);
      Element noneElem = SCXmlUtils.createDocument("None").getDocumentElement();
      noneElem.setAttribute("ConfigurationKey", conKey);

      uiContext.setAttribute("itemDetailsOutput", noneElem);
      return "success";
    }
    else
    {
      commitBomDetails(bom, uiContext);

      Element itemDetails = getItemDetails(uiContext);
      uiContext.setAttribute("itemDetailsOutput", itemDetails);

      return "success";
    }

  }

  /**
   * Parses the BOM and wraps its root inside a manageConfiguration element that carries the
   * context organization's code. It returns the configId attribute of the mashup result as the
   * configuration key.
   */
  private String callManageConfiguration(String escBom, SCUIContext uiContext)
  {
    Document bomDoc = SCXmlUtil.createFromString(escBom);

    SCUIPlatformUtils.getYFCElementFor( bomDoc.getDocumentElement() );
    
    Element manageConfiguration = SCXmlUtils.createDocument("manageConfiguration").getDocumentElement();
    // The parsed BOM root is copied in as a child of manageConfiguration, so the mashup receives
    // the complete BOM under that element.
    SCXmlUtil.importElement(manageConfiguration, bomDoc.getDocumentElement());

    SCUIPlatformUtils.getYFCElementFor( manageConfiguration );
    
    // The organization code is the session's context organization.
    manageConfiguration.setAttribute("OrganizationCode", SBCOrgContextHelper.getCurrentContextOrg(uiContext).getAttribute("OrganizationCode"));
    
    Element retEl = (Element)SCUIMashupHelper.invokeMashup("manageConfiguration", manageConfiguration, uiContext);
    return SCXmlUtil.getAttribute(retEl, "configId");
  }

  /**
   * Builds an ItemList holding one Item, keyed by the session's ItemKey. Its primary information
   * is set to the posted BOM and the session's model name, with both configurable flags "Y". It is
   * then saved through the manageitem_itemflow mashup.
   */
  private void commitBomDetails(String escBom, SCUIContext uiContext)
  {
    String itemKey = (String) uiContext.getSession().getAttribute("ItemKey");
    String modelName = (String) uiContext.getSession().getAttribute("ModelName");

    Element manageInput = SCXmlUtils.createDocument("ItemList").getDocumentElement();
    Element item = SCXmlUtils.createChild(manageInput, "Item");
    item.setAttribute("ItemKey", itemKey);

    Element prmInfo = SCXmlUtils.createChild(item, "PrimaryInformation");
    prmInfo.setAttribute("ConfigurationModelName", modelName);
    // The BOM is stored as the raw request string in an attribute value, without parsing.
    prmInfo.setAttribute("BOMXML", escBom);
    prmInfo.setAttribute("IsPreConfigured", "Y");
    prmInfo.setAttribute("IsConfigurable", "Y");

    SCUIMashupHelper.invokeMashup("manageitem_itemflow", manageInput, uiContext);
  }

  /**
   * Reads the item back by the session's ItemKey. When called after commitBomDetails, the details
   * include the BOM just committed.
   */
  private Element getItemDetails(SCUIContext uiContext)
  {
    String itemKey = (String) uiContext.getSession().getAttribute("ItemKey");

    Element dtlsInput = SCXmlUtils.createDocument("Item").getDocumentElement();
    dtlsInput.setAttribute("ItemKey", itemKey);

    return (Element) SCUIMashupHelper.invokeMashup("bundle_getitemdetails", dtlsInput, uiContext);
  }
}
