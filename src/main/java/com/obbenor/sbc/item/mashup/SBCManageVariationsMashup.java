/*
 * Prepares item attribute data for a variations screen in two phases. massageInput copies the
 * classification purpose's reference fields onto the cached item details and builds a flat
 * ItemAttributeList there. It also adds each YFS_ITEM-referenced attribute to the Item element of
 * the mashup's API output template, so the call requests those fields. massageOutput then gives
 * every returned item its own ItemAttributeList holding copied attributes plus one
 * "a"+ItemAttributeKey attribute per copy with that item's value. Each phase rebuilds
 * entityAttributeMap from getEntityAttributeListOutput in the UI context before using it.
 */
package com.obbenor.sbc.item.mashup;

import com.obbenor.baseutil.SCXmlUtil;
import com.obbenor.sbc.common.util.SBCAttributeUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.obbenor.ui.web.platform.mashup.SCUIXAPIMashup;

import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SBCManageVariationsMashup extends SCUIXAPIMashup {
	
	/**
	 * Maps XMLName to XMLGroup. It is instance state, replaced on every massageInput and
	 * massageOutput call, so it holds data only for the most recent call.
	 */
	private HashMap entityAttributeMap = null;
	boolean searchDataRequired = false; 
	boolean fetchFavoriteOnly = false;
	int maxFavoriteSavedSearch = 0;	
	
	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		Element templateItemElem = null;
		// Finds the first Item element inside the mashup's API Template. templateItemElem stays
		// null when there is no Template or it contains no Item.
		Element apiElement = SCXmlUtil.getChildElement(mashupMetaData.getMashupElement(), "API");
		Element outputTemplate = SCXmlUtil.getChildElement(apiElement, "Template");
		if(outputTemplate != null){
			NodeList itemElements = outputTemplate.getElementsByTagName("Item");
			if(itemElements.getLength() != 0){
				templateItemElem = (Element)itemElements.item(0);
			}
		}		    	
    	
    	Element itemDetailsInput = (Element) uiContext.getAttribute("getitemdetailsinput");
    	Element classificationPurposeOutput = (Element) uiContext.getAttribute("getClassificationPurposeListOutput");
    	Element classificationPurposeElem = SCXmlUtil.getChildElement(classificationPurposeOutput, "ClassificationPurpose");
    	Element itemDetailsOutput = (Element)uiContext.getAttribute("getItemDetailsOutput");
    	// The first ClassificationPurpose's ReferenceBinding, ReferenceGroup and ReferenceName are
    	// copied onto the cached getItemDetailsOutput element. A DOM getAttribute on a missing
    	// attribute yields an empty string.
    	itemDetailsOutput.setAttribute("ReferenceBinding", classificationPurposeElem.getAttribute("ReferenceBinding"));
    	itemDetailsOutput.setAttribute("ReferenceGroup", classificationPurposeElem.getAttribute("ReferenceGroup"));
    	itemDetailsOutput.setAttribute("ReferenceName", classificationPurposeElem.getAttribute("ReferenceName"));
    	
    	// Map each entity attribute XMLName to its XMLGroup
    	Element entityAttributeListOutput = (Element)uiContext.getAttribute("getEntityAttributeListOutput");
    	
    	entityAttributeMap = new HashMap<String, String>();
    	NodeList entityAttributeNodeList = entityAttributeListOutput.getElementsByTagName("Attribute");
    	int entityAttributeLength = entityAttributeNodeList.getLength();
        for (int i = 0; i < entityAttributeLength; i++) {
    		Element entityAttributeElem = (Element) entityAttributeNodeList.item(i);
    		String sXMLName = entityAttributeElem.getAttribute("XMLName");
    		String sXMLGroup = entityAttributeElem.getAttribute("XMLGroup");
    		
    		// When XMLName repeats, the later entry's XMLGroup overwrites the earlier one.
    		entityAttributeMap.put(sXMLName, sXMLGroup);
    	}

        // Use the list of attributes to prepare list of attributes to be set into the output of "getItemDetails" API
        Element attributeListElem = SCXmlUtil.createChild(itemDetailsOutput, "ItemAttributeList");
        // The new ItemAttributeList is a sibling of ItemAttributeGroupTypeList, not a descendant.
        // The clones appended to it therefore never enter this live NodeList, and the length read
        // once stays accurate while the loop runs.
        Element itemAttributeGroupTypeElem = SCXmlUtil.getChildElement(itemDetailsOutput, "ItemAttributeGroupTypeList");
        NodeList itemAttributeNodeList = itemAttributeGroupTypeElem.getElementsByTagName("ItemAttribute");
        int itemAttributeLength = itemAttributeNodeList.getLength();
        for (int j = 0; j < itemAttributeLength; j++) {
    		Element itemAttributeElem = (Element) itemAttributeNodeList.item(j);
    		Element attributeElem = SCXmlUtil.getChildElement(itemAttributeElem, "Attribute");
    	
    		if(SCUIUtils.isVoid(attributeElem)){
    			// Skip item attributes without an Attribute child
    			continue;
    		}
    		// Skip attributes that are part of Dummy groups
    		if (SCUIUtils.equals(SCXmlUtil.getAttribute(itemAttributeElem, "ItemAttributeGroupKey"), "Dummy")) {
				continue;
			}
    		// DataType is lifted onto the ItemAttribute and createField stamps CreateField on the
    		// nested Attribute. Both happen before the deep clone below, so the copy carries them.
    		itemAttributeElem.setAttribute("DataType", attributeElem.getAttribute("DataType"));
    		createField(attributeElem);
    		Element attributeReferenceElem = SCXmlUtil.getChildElement(attributeElem, "AttributeReference");
    		if(!SCUIUtils.isVoid(attributeReferenceElem)){
	    		String sReferenceName = attributeReferenceElem.getAttribute("ReferenceName");
				String sTableName = attributeReferenceElem.getAttribute("TableName");
				// For YFS_ITEM references, the entity map turns ReferenceName into its XMLGroup.
				// An empty attribute of that name is set on the group element under the template
				// Item, so the API template asks for the field. Example: ReferenceName R mapped to
				// group G gives ReferenceBinding "G.R" and ReferenceGroup "G".
				if(SCUIUtils.equals(sTableName, "YFS_ITEM")){
					String sXMLGroup = (String) entityAttributeMap.get(sReferenceName);
					Element elemName = SCXmlUtil.getChildElement(templateItemElem, sXMLGroup, true);
					elemName.setAttribute(sReferenceName, "");
					String sReferenceBinding = sXMLGroup + "." + sReferenceName;
					itemAttributeElem.setAttribute("ReferenceBinding", sReferenceBinding);
					itemAttributeElem.setAttribute("ReferenceGroup", sXMLGroup);
				}
				// ReferenceName is set for every reference. References to other tables, such as
				// YFS_ITEM_ALIAS, get no binding and leave the template unchanged.
				itemAttributeElem.setAttribute("ReferenceName", sReferenceName);
			}
    		// A deep copy is added, so the flat list holds its own elements and the originals stay
    		// in the group tree.
    		SCXmlUtil.importElement(attributeListElem, (Element) itemAttributeElem.cloneNode(true));
    	}
    	// The request input is returned unchanged; this method's effects are on the context
    	// elements and the metadata template.
    	return inputEl;
	}

	/**
	 * Runs on the API result, treating each child of outEl as an item. Each item gets a new
	 * ItemAttributeList holding deep copies of its attributes that have an Attribute child and are
	 * not in a Dummy group. For each copy, the list also gets an attribute "a" plus
	 * ItemAttributeKey holding the value from getAttributeValue.
	 */
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
    	Element entityAttributeListOutput = (Element) uiContext.getAttribute("getEntityAttributeListOutput");
    	
    	entityAttributeMap = new HashMap<String, String>();
    	NodeList entityAttributeNodeList = entityAttributeListOutput.getElementsByTagName("Attribute");
    	int entityAttributeLength = entityAttributeNodeList.getLength();
        for (int i = 0; i < entityAttributeLength; i++) {
    		Element entityAttributeElem = (Element) entityAttributeNodeList.item(i);
    		String sXMLName = entityAttributeElem.getAttribute("XMLName");
    		String sXMLGroup = entityAttributeElem.getAttribute("XMLGroup");
    		
    		entityAttributeMap.put(sXMLName, sXMLGroup);
    	}
    	
    	// Iterate through ItemList, and enrich ItemAttributeList with assignment data and information about attribute group
		for(Iterator itemsIterator = SCXmlUtil.getChildren(outEl); itemsIterator.hasNext();) { 

			Element itemElem = (Element) itemsIterator.next();
			// As in massageInput, the new list is not inside ItemAttributeGroupTypeList, so the
			// clones do not grow the live NodeList read below.
			Element attributeListElem = SCXmlUtil.createChild(itemElem, "ItemAttributeList");
	        Element itemAttributeGroupTypeElem = SCXmlUtil.getChildElement(itemElem, "ItemAttributeGroupTypeList");
	        NodeList itemAttributeListElem = itemAttributeGroupTypeElem.getElementsByTagName("ItemAttribute");
	        int itemAttributeLength = itemAttributeListElem.getLength();
	        for (int i = 0; i < itemAttributeLength; i++) {
	    		Element itemAttributeElem = (Element) itemAttributeListElem.item(i);
	    		Element attributeElem = SCXmlUtil.getChildElement(itemAttributeElem, "Attribute");
	    		String sItemAttributeKey = itemAttributeElem.getAttribute("ItemAttributeKey");
	    		
	    		if((SCUIUtils.isVoid(attributeElem)) || (SCUIUtils.equals(SCXmlUtil.getAttribute(itemAttributeElem, "ItemAttributeGroupKey"), "Dummy"))){
	    			continue;
	    		}

				String sValue = getAttributeValue(itemElem, itemAttributeElem);
				SCXmlUtil.importElement(attributeListElem, (Element) itemAttributeElem.cloneNode(true));

				// Example: ItemAttributeKey 123 on an INTEGER attribute whose first assigned
				// IntegerValue is 5 sets a123="5" on this item's ItemAttributeList.
				attributeListElem.setAttribute("a" + sItemAttributeKey, sValue);
			}
	     } 		
		return outEl;
	}
	
	// Sets the CreateField attribute that tells the UI which kind of field displays the attribute
	public static void createField(Element attributeElem) {
    	String sDataType = attributeElem.getAttribute("DataType");
    	String sCreateField = "";
    	Element eAttributeReference = SCXmlUtil.getChildElement(attributeElem, "AttributeReference");
    	// Priority order: a reference carrying ReferenceName wins, then DerivedFromAttributeKey,
    	// then the data type. Any data type not handled below leaves CreateField as an empty
    	// string.
    	if(eAttributeReference != null && SCXmlUtil.hasAttribute(eAttributeReference, "ReferenceName")){
    		String sTableName = eAttributeReference.getAttribute("TableName");
    		if(SCUIUtils.equals(sTableName, "YFS_ITEM_ALIAS")){
    			sCreateField = "AliasReferenceLabel";
    		}else{
    			sCreateField = "ReferenceLabel";
    		}
    	}else if(SCXmlUtil.hasAttribute(attributeElem, "DerivedFromAttributeKey")){ 
    		sCreateField = "DerivedLabel";
    	}else  if (sDataType.equals("BOOLEAN")) {
    		sCreateField = "CheckBox";
    	}else if (sDataType.equals("TEXT")) {
    		if(SCXmlUtil.getBooleanAttribute(attributeElem, "IsAllowedValueDefined")){
    				sCreateField = "Combo";
    		}else{
    			sCreateField = "TextBox";
    		}    		
    	}else  if (sDataType.equals("INTEGER") || sDataType.equals("DECIMAL")) {
			boolean shownAsText = true;
    		if(SCXmlUtil.getBooleanAttribute(attributeElem, "IsAllowedValueDefined")){
    			// SBCAttributeUtils first appends computed allowed values. Combo is chosen only if
    			// at least one ComputedAttributeAllowedValue then exists under the attribute;
    			// otherwise the number is shown in a TextBox.
    			SBCAttributeUtils.appendCalculatedNumberAttributeValues(attributeElem);
    			// If allowed values are assigned to the attribute
    			if (attributeElem.getElementsByTagName("ComputedAttributeAllowedValue").getLength() > 0) {
    				shownAsText = false;
    			}
    		}
    		if (shownAsText){
        		sCreateField = "TextBox";    			
    		}else {
    			sCreateField = "Combo";
    		}
    	}
    	attributeElem.setAttribute("CreateField", sCreateField);
   }

    // Returns the alias value for attributes referencing YFS_ITEM_ALIAS, otherwise
    // the value of the first assigned value according to the attribute's data type.
	public static String getAttributeValue(Element itemElem, Element itemAttributeElem) {		
		Element attributeElem = SCXmlUtil.getChildElement(itemAttributeElem, "Attribute");
		String sDataType = attributeElem.getAttribute("DataType");
		String sValue = "";
		Element attributeReferenceElem = SCXmlUtil.getChildElement(attributeElem, "AttributeReference");
		if(!SCUIUtils.isVoid(attributeReferenceElem)){
			String sReferenceName = attributeReferenceElem.getAttribute("ReferenceName");
			String sTableName = attributeReferenceElem.getAttribute("TableName");
			if(SCUIUtils.equals(sTableName, "YFS_ITEM_ALIAS")){
				Element itemAliasListElem = SCXmlUtil.getChildElement(itemElem, "ItemAliasList");
				Iterator itemAliasIterator = SCXmlUtil.getChildren(itemAliasListElem);
				// Every alias is scanned, and the last one whose AliasName equals ReferenceName
				// wins. With no match the result is an empty string, and assigned values are not
				// consulted.
				if(itemAliasIterator.hasNext()){
					while(itemAliasIterator.hasNext()){
						Element itemAliasElem = (Element)itemAliasIterator.next();
						String sAliasName = SCXmlUtil.getAttribute(itemAliasElem, "AliasName");
						String sAliasValue = SCXmlUtil.getAttribute(itemAliasElem, "AliasValue");
						if(SCUIUtils.equals(sAliasName, sReferenceName)){
							sValue = sAliasValue;
						}
					}
				}
				return sValue;
			}	
		}
		
		// This is reached when there is no reference or the reference is to a table other than
		// YFS_ITEM_ALIAS. Only the first AssignedValue is read, and the data type picks which of
		// its attributes to use. Other data types, or an empty list, yield an empty string.
		Element assignedValueListElem = SCXmlUtil.getChildElement(itemAttributeElem, "AssignedValueList");
		Iterator assignedValueIterator = SCXmlUtil.getChildren(assignedValueListElem);
		if(assignedValueIterator.hasNext()){
			if(assignedValueIterator.hasNext()){
				// Use the first assigned value
				Element assignedValueElem = (Element) assignedValueIterator.next();
				if (sDataType.equals("TEXT") || sDataType.equals("BOOLEAN"))
				{
					sValue = SCXmlUtil.getAttribute(assignedValueElem, "Value");
				}else if (sDataType.equals("INTEGER"))
				{
					sValue = SCXmlUtil.getAttribute(assignedValueElem, "IntegerValue");
				}else if (sDataType.equals("DECIMAL"))
				{
					sValue = SCXmlUtil.getAttribute(assignedValueElem, "DoubleValue");
				}
				
			}
		}
		return sValue;
	}
	
	
}
