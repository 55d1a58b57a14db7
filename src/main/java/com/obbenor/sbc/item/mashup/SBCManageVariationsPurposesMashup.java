/*
 * Before the item variations details call, works out where the classification purpose's attribute
 * sits in the Item document and requests it through the mashup's output template. The attribute
 * name comes from the first ClassificationPurpose in getClassificationPurposeListOutput. The
 * XMLName-to-XMLGroup map built from getEntityAttributeListOutput supplies its group. The
 * resulting ReferenceBinding, ReferenceGroup and ReferenceName are written onto that
 * ClassificationPurpose element, and the request input is returned unchanged.
 */
package com.obbenor.sbc.item.mashup;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.obbenor.ui.web.platform.mashup.SCUIXAPIMashup;

import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SBCManageVariationsPurposesMashup extends SCUIXAPIMashup {
 
	/**
	 * Rebuilt from the entity attribute list on every massageInput call; it holds data only for
	 * the latest call.
	 */
	private HashMap entityAttributeMap = null;
	boolean searchDataRequired = false; 
	boolean fetchFavoriteOnly = false;
	int maxFavoriteSavedSearch = 0;	
	
	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		Element templateItemElem = null;
		Element apiElement = SCXmlUtils.getChildElement(mashupMetaData.getMashupElement(), "API");
		Element outputTemplate = SCXmlUtils.getChildElement(apiElement, "Template");
		if(outputTemplate != null){
			NodeList itemElements = outputTemplate.getElementsByTagName("Item");
			if(itemElements.getLength() != 0){
				templateItemElem = (Element)itemElements.item(0);
			}
		}
    	
    	Element itemDetailsInput = (Element) uiContext.getAttribute("getItemVarDetailsInput");
    	
    	Element classificationPurposeOutput = (Element) uiContext.getAttribute("getClassificationPurposeListOutput");
    	Element classificationPurposeElem = SCXmlUtils.getChildElement(classificationPurposeOutput, "ClassificationPurpose");
    	String sAttributeName = SCXmlUtils.getAttribute(classificationPurposeElem, "AttributeName");
    	
    	// Map each entity attribute XMLName to its XMLGroup
    	Element entityAttributeListOutput = (Element)uiContext.getAttribute("getEntityAttributeListOutput");
    	
    	entityAttributeMap = new HashMap<String, String>();
    	NodeList entityAttributeNodeList = entityAttributeListOutput.getElementsByTagName("Attribute");
    	int entityAttributeLength = entityAttributeNodeList.getLength();
        for (int i = 0; i < entityAttributeLength; i++) {
    		Element entityAttributeElem = (Element) entityAttributeNodeList.item(i);
    		String sXMLName = entityAttributeElem.getAttribute("XMLName");
    		String sXMLGroup = entityAttributeElem.getAttribute("XMLGroup");
    		
    		// When XMLName repeats, the later XMLGroup replaces the earlier one.
    		entityAttributeMap.put(sXMLName, sXMLGroup);
    	}
    	
    	// Strip "Extn_" from the attribute name
		if(sAttributeName.startsWith("Extn_")){
    		// Cuts the five-character prefix, so "Extn_Size" becomes "Size". The stripped name is
    		// the key looked up in the map and the attribute name written to the template.
    		sAttributeName = sAttributeName.substring(5);
    	}
		// An attribute of Item itself (empty or unmapped group) is set on the template Item and bound
		// by its name alone.
		String sXMLGroup = (String) entityAttributeMap.get(sAttributeName);
		Element elemName = SCUIUtils.isVoid(sXMLGroup) ? templateItemElem : SCXmlUtils.getChildElement(templateItemElem, sXMLGroup, true);
		elemName.setAttribute(sAttributeName, "");
		// Example: name N mapped to group G gives binding "G.N" and an empty N attribute on the G
		// element under the template Item. An unmapped N gives binding "N", and the attribute goes
		// directly on the template Item.
		String sReferenceBinding = SCUIUtils.isVoid(sXMLGroup) ? sAttributeName : sXMLGroup + "." + sAttributeName;
		classificationPurposeElem.setAttribute("ReferenceBinding", sReferenceBinding);
		classificationPurposeElem.setAttribute("ReferenceGroup", sXMLGroup);
		classificationPurposeElem.setAttribute("ReferenceName", sAttributeName);
		
    	return inputEl;
	}

}
