/*
 * Fans one override input out into several OrgGroupOverride records and submits them together. The
 * document types come from the getDocumentTypeListMashup output. createManageRuleInput builds one
 * record per DocumentParams child plus one record with no document type from that list. All
 * records are then sent as a single multi-XAPI call under the "common-manageOrgGroupOverride"
 * mashup id. The caller gets back its own input element, not the XAPI result.
 */
package com.obbenor.sbc.system.managerOverrides;

import com.obbenor.baseutil.SCXmlUtil;
import com.obbenor.sbc.common.util.SBCUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.extensions.ISCUIMashup;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.obbenor.ui.web.platform.handlers.SCUIXAPIMashupLeaf;
import com.obbenor.ui.web.platform.utils.SCUIPlatformUtils;
import com.obbenor.ui.web.platform.utils.SCUIXAPIMashupUtils;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ManageOrgGroupOverrideMashup implements ISCUIMashup {

    private static final long serialVersionUID = -3532341226479250238L;

    public Object execute(Object input, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
    Element docTypes =  (Element)SCUIMashupHelper.invokeMashup("getDocumentTypeListMashup", null, uiContext);
    // Each DocumentParams child contributes one DocumentType. For example, three children give
    // four OrgGroupOverride records, three typed and one untyped.
    ArrayList<Element> docTypesList = SCXmlUtil.getChildren(docTypes, "DocumentParams");
    
    Element inputElem = (Element)input;
    Element massagedEle = createManageRuleInput(inputElem,docTypesList);
    
    YFCElement manageOrgGroupOverrideInput = SCUIPlatformUtils.getYFCElementFor(massagedEle);
    callManageRuleMultiXAPI(manageOrgGroupOverrideInput,uiContext,"common-manageOrgGroupOverride");
    // Returns the unchanged input, so callers see nothing from the manage call.
    return input;
  }

      // Builds one override per document type, plus one without a document type
      private Element createManageRuleInput(Element inputElem,ArrayList<Element> docTypesList){
          // Every record hangs under a new OrgGroupOverrideList root, which is what
          // callManageRuleMultiXAPI later searches.
          Document massagedDoc = YFCDocument.createDocument("OrgGroupOverrideList").getDocument();     
          
          for(Element docType:docTypesList){
            Element orgGroupOverrideElement = massagedDoc.createElement("OrgGroupOverride");
            massagedDoc.getDocumentElement().appendChild(orgGroupOverrideElement);
            
              orgGroupOverrideElement.setAttribute("DocumentType", docType.getAttribute("DocumentType"));
              
              // The input's attributes are copied after DocumentType is set. If the input itself
              // has a DocumentType attribute, it overwrites the value taken from the list.
              for(int m=0;m<inputElem.getAttributes().getLength();m++)               
              {
                Node attr = inputElem.getAttributes().item(m);
                String ruleSetAttr = attr.getNodeName();
                String ruleSetValue = attr.getNodeValue();
                orgGroupOverrideElement.setAttribute(ruleSetAttr, ruleSetValue);
              }
          }
              
          // This last record carries only the input's own attributes. It has a DocumentType only
          // if the input supplies one.
          Element orgGroupOverrideElement = massagedDoc.createElement("OrgGroupOverride");
          massagedDoc.getDocumentElement().appendChild(orgGroupOverrideElement);
          for(int m=0;m<inputElem.getAttributes().getLength();m++)               
          {
            Node attr = inputElem.getAttributes().item(m);
            String ruleSetAttr = attr.getNodeName();
            String ruleSetValue = attr.getNodeValue();
            orgGroupOverrideElement.setAttribute(ruleSetAttr, ruleSetValue);
          }
          
          return massagedDoc.getDocumentElement();
      }

  /**
   * Converts the list back to DOM and collects its OrgGroupOverride elements. SBCUtils turns them
   * into one leaf each under the given mashup id, and all leaves go out in one
   * invokeMultiXAPICall. A void element skips the call entirely.
   */
  private void  callManageRuleMultiXAPI(YFCElement manageRuleList, SCUIContext uiContext,String manageMashupId) {
    
  if(!SCUIUtils.isVoid(manageRuleList) && manageRuleList instanceof YFCElement) {
          Element inputElem = SBCUtils.getElementFor(manageRuleList);      
            if(!SCUIUtils.isVoid(inputElem)){
                          
              ArrayList<Element> inputElementsNodeList = SCXmlUtil.getElements(inputElem,"OrgGroupOverride");
                  
                  ArrayList<SCUIXAPIMashupLeaf> leafArray = SBCUtils.getMultiXAPILeafArrayList( inputElementsNodeList,  uiContext , manageMashupId);
                  SCUIXAPIMashupUtils.invokeMultiXAPICall(uiContext, null, leafArray);
                }
        }
  }


}
