/*
 * Turns a request to remove service item associations into a MultiApi document that calls
 * modifyItemAssociations once per association. massageInput collects every Association under the
 * input's Remove element and passes the list to createMultiApiInput. That method adds one API
 * element per entry and has createAPIInput fill each with an Input and an empty Template.
 */
package com.obbenor.sbc.item.mashup;

import com.obbenor.baseutil.SCXmlUtil;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.platform.mashup.SCUIXAPIMashup;

import java.util.List;

import org.w3c.dom.Element;

public class SBCRemoveServiceItemAssociationMashup extends SCUIXAPIMashup {
    
    @Override
    public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, final SCUIContext uiContext) {
        List<Element> associations = SCXmlUtil.getChildren(SCXmlUtil.getChildElement(inputEl, "Remove"), "Association");
        return createMultiApiInput(uiContext, associations); 
    } 
    
    /**
     * The output keeps the order of the list, one API per association. An empty list yields a
     * MultiApi element with no API children.
     */
    public static Element createMultiApiInput(SCUIContext uiContext, List<Element> associations) {
        Element eMultiAPI = SCXmlUtil.createDocument("MultiApi").getDocumentElement();
        for (Element eAssociation : associations) {
            Element eApi = SCXmlUtil.createChild(eMultiAPI, "API");
            eApi.setAttribute("Name", "modifyItemAssociations");         
            createAPIInput(eAssociation, eApi);
        }
        return eMultiAPI; 
    }
    
    /**
     * Maps one input Association onto the API's input shape, so the input Association needs an
     * Item child. Example: an Association whose Item has ItemKey K1 and whose AssociatedKey is K2
     * gives an AssociationList with ItemKey K1. That list removes one Association, with the same
     * type and effective dates, whose Item has ItemKey K2.
     */
    private static void createAPIInput(Element eInputAssociation, Element eApi) {
        Element eInputItem = SCXmlUtil.getChildElement(eInputAssociation, "Item");
        Element eInput = SCXmlUtil.createChild(eApi, "Input");
        Element associationList = SCXmlUtil.createChild(eInput, "AssociationList");
        associationList.setAttribute("ItemKey", eInputItem.getAttribute("ItemKey"));
        Element eRemove = SCXmlUtil.createChild(associationList, "Remove");
        Element eAssociation = SCXmlUtil.createChild(eRemove, "Association");
        eAssociation.setAttribute("AssociationType", eInputAssociation.getAttribute("AssociationType"));
        eAssociation.setAttribute("EffectiveFrom", eInputAssociation.getAttribute("EffectiveFrom"));
        eAssociation.setAttribute("EffectiveTo", eInputAssociation.getAttribute("EffectiveTo"));
        Element eItem = SCXmlUtil.createChild(eAssociation, "Item");
        eItem.setAttribute("ItemKey", eInputAssociation.getAttribute("AssociatedKey"));
        SCXmlUtil.createChild(eApi, "Template"); 
    }
}
