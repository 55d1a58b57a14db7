/*
 * Builds the list of item-attribute XPaths offered for a return-window validation. It calls the
 * getValidationInputTemplate mashup with a Validation element keyed RETURN_WINDOW. One CommonCode
 * entry is added if the first PrimaryInformation element has MinReturnWindow. Another is added for
 * each attribute of the first Extn element. The list is stored under the request attribute
 * "getCustomerInfoOutput", and the action always returns "success".
 */
package com.obbenor.sbc.system.managerOverrides;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.ui.web.platform.struts.SCUIAction;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.util.YFCCommon;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SBCGetItemAttributes extends SCUIAction {
    private static final long serialVersionUID = 1L;
public static final String GET_RETURN_WINDOW_INPUT_TEMPLATE_MASHUP = "getValidationInputTemplate";
    public static final String GET_RETURN_WINDOW_INPUT_TEMPLATE_OUTPUT_DATA_NS = "getCustomerInfoOutput";
    public static final String GET_VALIDATION_KEY = "RETURN_WINDOW";
  /**
   * Holds the mashup output of the latest execution only.
   */
  private Element valOutput;
  public String outputNs=null;
 @Override
protected String onExecute(SCUIContext uiContext) {
  Element commonCodeList = YFCDocument.createDocument("CommonCodeList").getDocument().getDocumentElement();
  // A template with empty attributes that is cloned for each entry, so the template itself never
  // changes.
  Element commonCode = YFCDocument.createDocument("CommonCode").getDocument().getDocumentElement();
  commonCode.setAttribute("CodeShortDescription", "");
  commonCode.setAttribute("CodeValue", "");
  
     Element valInput = YFCDocument.createDocument("Validation").getDocument().getDocumentElement();
     valInput.setAttribute("ValidationKey", GET_VALIDATION_KEY);
  
  valOutput = invokeMashup(GET_RETURN_WINDOW_INPUT_TEMPLATE_MASHUP,valInput,uiContext);
  Element commonCodeEntry;
  
  // Takes the first PrimaryInformation anywhere below the output root. A missing element or
  // attribute just skips this entry.
  Element primaryInformation = getFirstChildElementWithTagName(valOutput,"PrimaryInformation");
  if(!YFCCommon.isVoid(primaryInformation) && primaryInformation.hasAttributes() && primaryInformation.hasAttribute("MinReturnWindow"))
    {
    commonCodeEntry = (Element) commonCode.cloneNode(true);
    commonCodeEntry.setAttribute("CodeShortDescription", "/OrderLine/ItemDetails/PrimaryInformation/@MinReturnWindow");
    commonCodeEntry.setAttribute("CodeValue", "/OrderLine/ItemDetails/PrimaryInformation/@MinReturnWindow");
    // The clone belongs to the template's document. It is imported into the list's document first,
    // because DOM appendChild rejects nodes from another document.
    commonCodeEntry = (Element) commonCodeList.getOwnerDocument().importNode(commonCodeEntry, true);
    commonCodeList.appendChild(commonCodeEntry);
    }
  // Each Extn attribute becomes a selectable XPath entry
  Element extnElement = getFirstChildElementWithTagName(valOutput,"Extn");
  if(!YFCCommon.isVoid(extnElement) && extnElement.hasAttributes())
    {
      NamedNodeMap attributes = extnElement.getAttributes();
      for(int i = 0 ; i < attributes.getLength() ; i++)
        {
         Node attribute = attributes.item(i);
        String extnAttribute = attribute.getNodeName();
        // For example, an Extn attribute named ExtnReturnDays gives
        // "/OrderLine/ItemDetails/Extn/@ExtnReturnDays" as both the description and the value.
        commonCodeEntry = (Element) commonCode.cloneNode(true);
        commonCodeEntry.setAttribute("CodeShortDescription", "/OrderLine/ItemDetails/Extn/@"+extnAttribute);
        commonCodeEntry.setAttribute("CodeValue", "/OrderLine/ItemDetails/Extn/@"+extnAttribute);
        commonCodeEntry = (Element) commonCodeList.getOwnerDocument().importNode(commonCodeEntry, true);
        commonCodeList.appendChild(commonCodeEntry);
        }
    }
  // The list can be empty when the output has neither a matching PrimaryInformation nor Extn
  // attributes.
  uiContext.getRequest().setAttribute(GET_RETURN_WINDOW_INPUT_TEMPLATE_OUTPUT_DATA_NS, commonCodeList);
     return "success";
 }
 
/**
 * Protected so a subclass can change how the mashup is called; the untyped result is cast to
 * Element.
 */
protected Element invokeMashup(String mashupID, Element inputEl, SCUIContext uiContext) {
     return (Element)SCUIMashupHelper.invokeMashup(mashupID, inputEl, uiContext);       
}
/**
 * Searches all descendants in document order and returns null when none match.
 */
private Element getFirstChildElementWithTagName(Element node, String tagName) {
    NodeList tagList = node.getElementsByTagName(tagName);
    Element tag = null;
    if (tagList.getLength() > 0) {
      tag = (Element) tagList.item(0);
    }
    return tag;
  }
public String getOutputNs() {
    return outputNs;
}

public void setOutputNs(String outputNs) {
    this.outputNs = outputNs;
}
}
