/*
 * Extends an item-details API call so it also returns the item fields named by the classification
 * purpose and by attribute references, and gathers the item's non-distinct attributes into a flat
 * list. massageInput builds an XML-name-to-group map from the context, writes the needed fields as
 * empty attributes into the mashup's output template, and returns the stored item details instead
 * of inputEl. massageOutput merges the API result with those stored details and, when the item has
 * a model, stores the model item's primary information in context.
 */
package com.obbenor.sbc.item.mashup;

import com.obbenor.baseutil.SCXmlUtil;
import com.obbenor.sbc.common.util.SBCAttributeUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.obbenor.ui.web.platform.mashup.SCUIXAPIMashup;

import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Mashup class to get item details for attribute references
 *
 */
public class SBCGetItemDetailsForAttributeReferences extends SCUIXAPIMashup {
	
	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element apiElement = SCXmlUtil.getChildElement(mashupMetaData.getMashupElement(), "API");
		Element outputTemplate = SCXmlUtil.getChildElement(apiElement, "Template");
		Element templateItemElem = SCXmlUtil.getChildElement(outputTemplate, "Item");
		// Item details must already be in context under this key; this element is edited here and
		// read again in massageOutput.
		Element itemDetailsOutput = (Element)uiContext.getAttribute("itemDetailsOutput");
		HashMap<String,String> entityAttributeMap = getEntityAttributeListMap(uiContext);
		
		Element classificationPurposeListOutput = (Element)uiContext.getAttribute("getClassificationPurposeList_output");
		updateTemplateForClassification(templateItemElem, entityAttributeMap, classificationPurposeListOutput, itemDetailsOutput);
		
		//updating template and set attributeName 
		Element attributeListElem = SCXmlUtil.createChild(itemDetailsOutput, "ItemAttributeList");
		// The new ItemAttributeList sits beside ItemAttributeGroupTypeList, not inside it, so
		// copies added below never enter this node list, which covers every depth under the group
		// type list.
		Element itemAttributeGroupTypeElem = SCXmlUtil.getChildElement(itemDetailsOutput, "ItemAttributeGroupTypeList");
		NodeList itemAttributeNodeList = itemAttributeGroupTypeElem.getElementsByTagName("ItemAttribute");
		int itemAttributeLength = itemAttributeNodeList.getLength();
		for(int j = 0; j <itemAttributeLength; j++ ) {
			Element itemAttributeElem = (Element) itemAttributeNodeList.item(j);
			// Attributes in group GRP_KEY_DISTINCT are neither copied nor used to extend the
			// template.
			if(!SCUIUtils.equals(SCXmlUtil.getAttribute(itemAttributeElem, "ItemAttributeGroupKey"), "GRP_KEY_DISTINCT")) {
				Element newItemAttributeElem = SCXmlUtil.importElement(attributeListElem, (Element)itemAttributeElem.cloneNode(true));
				Element attributeElem = SCXmlUtil.getChildElement(newItemAttributeElem, "Attribute");
				newItemAttributeElem.setAttribute("AttributeValue", SBCAttributeUtils.getAttributeValue(newItemAttributeElem));
				SCXmlUtil.setAttribute(newItemAttributeElem, "DataType", SCXmlUtil.getAttribute(attributeElem, "DataType"));
				// The original, not the copy, is passed, so ReferenceGroup and ReferenceName are
				// set only on the attribute under ItemAttributeGroupTypeList.
				updateTemplateForAttributes(templateItemElem, entityAttributeMap, itemAttributeElem);
			}
		}
		return itemDetailsOutput;
	}
	
	/**
	 * Adds the ClassificationPurpose attribute to the template and records where its value will
	 * appear. Example: "Extn_Color" becomes "Color"; if the map gives group "Extn", Item/Extn gets
	 * Color="" and the path is "Item.Extn.Color", otherwise Item gets Color="" and the path is
	 * "Item.Color".
	 */
	private void updateTemplateForClassification(Element templateItemElem,
			HashMap<String, String> entityAttributeMap, Element classificationPurposeListOutput, Element itemDetailsOutput) {
		Element classificationPurposeElement = SCXmlUtil.getChildElement(classificationPurposeListOutput, "ClassificationPurpose");
		if(SCUIUtils.isVoid(classificationPurposeElement)){
			return;
		}
		String attributeName = classificationPurposeElement.getAttribute("AttributeName");
		if(SCUIUtils.isVoid(attributeName)){
			return;
		}
		if(attributeName.startsWith("Extn_")){
			attributeName = attributeName.replaceAll("Extn_", "");
		}
		String sXMLGroup = entityAttributeMap.get(attributeName);
		if(!SCUIUtils.isVoid(sXMLGroup)) {
			Element elemName = SCXmlUtil.getChildElement(templateItemElem, sXMLGroup, true);
			elemName.setAttribute(attributeName, "");
			itemDetailsOutput.setAttribute("ClassificationValuePath", "Item." + sXMLGroup + "." + attributeName);
		}
		else {
			templateItemElem.setAttribute(attributeName, "");
			itemDetailsOutput.setAttribute("ClassificationValuePath", "Item." + attributeName);
		}
	}

	/**
	 * Only YFS_ITEM references extend the template: the column goes under its XML group, or
	 * directly on Item when the map has no group, and the looked-up group, null for an unmapped
	 * name, is copied onto the item attribute.
	 */
	private void updateTemplateForAttributes(Element templateItemElem, HashMap<String,String> entityAttributeMap, Element itemAttributeElem) {
		Element attributeElem = SCXmlUtil.getChildElement(itemAttributeElem, "Attribute");
		Element attributeReferenceElem = SCXmlUtil.getChildElement(attributeElem,"AttributeReference");
		if(SCUIUtils.isVoid(attributeReferenceElem)){
			return;
		}
		
		String sReferenceName = attributeReferenceElem.getAttribute("ReferenceName");
		String sTableName = attributeReferenceElem.getAttribute("TableName");
		if(SCUIUtils.equals(sTableName, "YFS_ITEM")) {
			String sXMLGroup = entityAttributeMap.get(sReferenceName);
			if(!SCUIUtils.isVoid(sXMLGroup)) {
				Element elemName = SCXmlUtil.getChildElement(templateItemElem, sXMLGroup, true);
				elemName.setAttribute(sReferenceName, "");
			}
			else {
				templateItemElem.setAttribute(sReferenceName, "");
			}
			itemAttributeElem.setAttribute("ReferenceGroup", sXMLGroup);
			itemAttributeElem.setAttribute("ReferenceName", sReferenceName);
		}
	}
	/**
	 * Maps each Attribute's XMLName to its XMLGroup, using an empty string when there is no group;
	 * Attribute elements at any depth are read and a repeated XMLName keeps the last group seen.
	 */
	private HashMap<String, String> getEntityAttributeListMap(SCUIContext uiContext) {
		Element entityAttributeListOutput = (Element)uiContext.getAttribute("getEntityAttributeListOutput");
		HashMap<String, String> entityAttributeMap = new HashMap<String, String>();
		NodeList entityAttributeNodeList = entityAttributeListOutput.getElementsByTagName("Attribute");
		int entityAttributeLength = entityAttributeNodeList.getLength();
		for(int i = 0; i<entityAttributeLength; i++ ) {
			Element entityAttributeElem = (Element) entityAttributeNodeList.item(i);
			String sXMLName = entityAttributeElem.getAttribute("XMLName");
			String sXMLGroup = entityAttributeElem.getAttribute("XMLGroup");
			if(SCUIUtils.isVoid(sXMLGroup)) {
				sXMLGroup="";
			}
			entityAttributeMap.put(sXMLName, sXMLGroup);
		}
		return entityAttributeMap;
	}

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element itemDetailsOutput = (Element)uiContext.getAttribute("itemDetailsOutput");
		SCXmlUtil.mergeElement(outEl, itemDetailsOutput, false);

		//Set parent item details to context
		try {
			// Both lookups pass true, so a missing ClassificationCodes or PrimaryInformation does
			// not give null and the attributes read from it are simply void.
			Element classificationCodes = SCXmlUtil.getChildElement(itemDetailsOutput, "ClassificationCodes", true);
			String modelItem = SCXmlUtil.getAttribute(classificationCodes, "Model");
			Element primaryInformation = SCXmlUtil.getChildElement(itemDetailsOutput, "PrimaryInformation", true);
			String modelItemUOM = SCXmlUtil.getAttribute(primaryInformation, "ModelItemUnitOfMeasure");

			// The model is fetched only when Model is set, and a missing UOM is sent empty:
			// Model="M1" with no ModelItemUnitOfMeasure sends ItemID="M1" UnitOfMeasure="".
			if(!SCUIUtils.isVoid(modelItem)){
				if(SCUIUtils.isVoid(modelItemUOM)){
					modelItemUOM = "";
				}
				Element itemElement = SCXmlUtil.createDocument("Item").getDocumentElement();
				itemElement.setAttribute("ItemID", modelItem);
				itemElement.setAttribute("UnitOfMeasure", modelItemUOM);
				Element parentItemElement = (Element) SCUIMashupHelper.invokeMashup("itemdetails_primaryinfo", itemElement, uiContext);
				uiContext.setAttribute("modelItemDetailsOutput", parentItemElement);
			}
		}catch(Exception e) {
			//do nothing
		}
		// A failed model lookup is swallowed above, so outEl is still returned and
		// modelItemDetailsOutput is just not set.
		return outEl;
	}

}
