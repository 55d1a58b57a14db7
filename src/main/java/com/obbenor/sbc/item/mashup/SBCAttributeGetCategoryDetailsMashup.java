package com.obbenor.sbc.item.mashup;

import com.obbenor.baseutil.SCXmlUtil;
import com.obbenor.sbc.common.util.SBCAttributeUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.obbenor.ui.web.platform.mashup.SCUIXAPIMashup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SBCAttributeGetCategoryDetailsMashup extends SCUIXAPIMashup {

	/** Map to hold attribute elements keyed by attribute key **/
	private HashMap attributeKeyMap = null;
	
	/**
	 * Regroups the item attributes of the output by attribute and adds an AttributeList to the category
	 */
	@Override
	public Element massageOutput(Element output,SCUIMashupMetaData mashupMetaData,SCUIContext uiContext) {

		
		// Reset on every call because the instance keeps this map as a field; without it,
		// attributes from a previous output would leak into this one.
		attributeKeyMap = new HashMap();
		
		NodeList itemAttributeGroupTypeListElem = output
				.getElementsByTagName("ItemAttributeGroupType");
		
		//process only if the output has ItemAttributeGroupType elements
		if (SCUIUtils.isVoid(itemAttributeGroupTypeListElem)) {
			
			// A void NodeList means no ItemAttributeGroupType anywhere, so the output is returned
			// unchanged.
			return output;
		}

		Element itemAttributeGroupType;
		for (int i = 0; i < itemAttributeGroupTypeListElem.getLength(); i++) {

			itemAttributeGroupType = (Element) itemAttributeGroupTypeListElem
					.item(i);
			this.processItemAttributeGroupType(itemAttributeGroupType);
		}

		//regenerate a new output with structure suitable for UI consumption
		return this.createOutput(uiContext, output);
		

	}

	/**
	 * Processes the ItemAttributeGroup elements of an ItemAttributeGroupType
	 * 
	 * @param itemAttributeGroupType
	 */
	private void processItemAttributeGroupType(Element itemAttributeGroupType) {
		NodeList itemAttributeGroupListElem = itemAttributeGroupType
				.getElementsByTagName("ItemAttributeGroup");

		Element itemAttributeGroupElem;
		for (int i = 0; i < itemAttributeGroupListElem.getLength(); i++) {

			itemAttributeGroupElem = (Element) itemAttributeGroupListElem
					.item(i);
			
			this.processItemAttributeGroup(itemAttributeGroupType,
					itemAttributeGroupElem);
		}

	}

	/**
	 * Processes the ItemAttribute elements of an ItemAttributeGroup
	 * 
	 * @param itemAttributeGroupType
	 * @param itemAttributeGroupElem
	 */
	private void processItemAttributeGroup(Element itemAttributeGroupType,
			Element itemAttributeGroupElem) {

		NodeList itemAttributeNodeList = itemAttributeGroupElem
				.getElementsByTagName("ItemAttribute");
		Element itemAttributeElem;
		for (int i = 0; i < itemAttributeNodeList.getLength(); i++) {

			itemAttributeElem = (Element) itemAttributeNodeList.item(i);
			this.processItemAttribute(itemAttributeGroupType,
					itemAttributeGroupElem, itemAttributeElem);
		}

	}

	/**
	 * Processes the children of ItemAttribute element
	 * 
	 * @param itemAttributeGroupType
	 * @param itemAttributeGroupElem
	 * @param itemAttributeElem
	 */
	private void processItemAttribute(Element itemAttributeGroupType,
			Element itemAttributeGroupElem, Element itemAttributeElem) {

		Element attributeElem = SCXmlUtil.getChildElement(itemAttributeElem,
				"Attribute");
		
		//Skip item attributes without an Attribute element
		if(SCUIUtils.isVoid(attributeElem)){
			// Such an item attribute cannot be keyed, so it is dropped from the regrouped result.
			return;
		}
		
	
		Element assignedValueListElem = SCXmlUtil.getChildElement(itemAttributeElem,
				"AssignedValueList");
		
		// The first ItemAttribute seen for a key gets the AssignedValueList and a fresh
		// ItemAttributeList; later ones with the same key only add entries to that list. An absent
		// key is the empty string, so all unkeyed attributes merge into one entry.
		String attributeKey = attributeElem.getAttribute("AttributeKey");
		//Map holds one element per attribute
		if (!attributeKeyMap.containsKey(attributeKey)) {
			
			// first occurrence: attach assigned values and a new ItemAttributeList
			SCXmlUtil.importElement(attributeElem, assignedValueListElem);

			Element itemAttributeListElem = SCXmlUtil.createChild(attributeElem,
					"ItemAttributeList");

			this.processAttributeElem(itemAttributeListElem, itemAttributeElem,
					itemAttributeGroupType, itemAttributeGroupElem, attributeElem);
			
			attributeKeyMap.put(attributeKey, attributeElem);
		} else {

			Element addedAttributeElem = (Element) attributeKeyMap
					.get(attributeKey);
			
			Element addedItemAttributeListElem = SCXmlUtil.getChildElement(addedAttributeElem,
					"ItemAttributeList");
			
			this.processAttributeElem(addedItemAttributeListElem,
					itemAttributeElem, itemAttributeGroupType,
					itemAttributeGroupElem, addedAttributeElem);
		}

	}

	/**
	 * Copies an ItemAttribute element into the attribute's ItemAttributeList element
	 * 
	 * @param itemAttributeListElem
	 * @param itemAttributeElem
	 * @param itemAttributeGroupType
	 * @param itemAttributeGroupElem
	 * @param attributeElem
	 */
	private void processAttributeElem(Element itemAttributeListElem, Element itemAttributeElem,
			Element itemAttributeGroupType, Element itemAttributeGroupElem,
			Element attributeElem) {

		
		Element newItemAttributeElem = SCXmlUtil.createChild(itemAttributeListElem,
				"ItemAttribute");
		
		// Copies the source ItemAttribute's attributes first, so the group fields set below
		// override any same-named ones.
		SCXmlUtil.setAttributes(itemAttributeElem, newItemAttributeElem);
		

		// Update the descriptions
		newItemAttributeElem.setAttribute(
				"ClassificationPurposeCode",
				itemAttributeGroupType
						.getAttribute("ClassificationPurposeCode"));
		
		newItemAttributeElem.setAttribute(
				"ClassificationPurposeCodeDescription",
				itemAttributeGroupType
						.getAttribute("Description"));

		newItemAttributeElem
				.setAttribute(
						"ItemAttributeGroupID",
						itemAttributeGroupElem
								.getAttribute("ItemAttributeGroupID"));

		newItemAttributeElem
				.setAttribute(
						"ItemAttributeGroupDescription",
						itemAttributeGroupElem
								.getAttribute("ItemAttributeGroupDescription"));

		String isInherited = newItemAttributeElem
				.getAttribute("IsInherited");
		
		// Set on the shared Attribute element, so one inherited occurrence marks the attribute for
		// every group it appears in.
		if (SCUIUtils.equals(isInherited, "Y")) {
			//Mark the attribute as inherited from a category
			attributeElem.setAttribute("IsInheritedFromCategory", "Y");
		}
		

	}
	
	/**
	 * Adds an AttributeList built from attributeKeyMap to the category element of the output
	 * 
	 * @param uiContext
	 * @param output
	 * 
	 * @return the output element
	 */
	
	private Element createOutput(SCUIContext uiContext, Element output) {

		// Nothing was collected, so the output is returned unchanged with no empty AttributeList
		// added.
		if (attributeKeyMap.isEmpty()) {
			return output;
		}
		Element categoryElem = output;
		if(!categoryElem.getNodeName().equalsIgnoreCase("Category"))	
		{
			// When the root is not Category, only a direct Category child is looked for; without
			// one the output is returned untouched.
			categoryElem = SCXmlUtil.getChildElement(output, "Category");
		if(SCUIUtils.isVoid(categoryElem)){
			return output;
			}
		}

		List<Element> attributes = new ArrayList<Element>();
		
		Element attributeListElem = SCXmlUtil.createChild(categoryElem, "AttributeList");

		
		// HashMap order is unspecified, so the order of attributes in AttributeList is not stable
		// between runs.
		Set keySet = attributeKeyMap.keySet();
		
		Iterator itr = keySet.iterator();
		while (itr.hasNext()) {

			String key = (String) itr.next();
			Element attributeElem = (Element) attributeKeyMap.get(key);
			
			String sDataType =  attributeElem.getAttribute("DataType");
			// Only INTEGER and DECIMAL attributes get numeric field settings; getAttribute yields
			// "" when DataType is missing, so equals cannot hit null.
			if(sDataType.equals("INTEGER") || sDataType.equals("DECIMAL"))
			{
				attributes.add(attributeElem);
			}
			
			// Add createfield and modifypopup rule to attributeElem
			SBCAttributeUtils.createField(attributeElem, "ASSIGNMENT");
			
	
			// Each element is imported after createField, so the copy in AttributeList carries the
			// ASSIGNMENT field settings.
			SCXmlUtil.importElement(attributeListElem, attributeElem);
		}
		if(attributes.size()>0)
		{
		// The imported copies are updated, not the map's elements, because only the copies end up
		// in the output.
		Iterator<Element> children = SCXmlUtil.getChildren(attributeListElem);
		Map<String, Element> createFields = SBCAttributeUtils.getCreateFieldsForNumberAttibutes(uiContext, attributes);
		
		  while (children.hasNext()) {
	          Element attributeElem = children.next();
	          String sAttributeKey = attributeElem.getAttribute("AttributeKey");
	          // Attributes with no entry in createFields keep the values createField gave them.
	          Element eAttribute = createFields.get(sAttributeKey);
	          if(eAttribute!=null)
	          {
	            SCXmlUtil.setAttribute(attributeElem, "CreateField", SCXmlUtil.getAttribute(eAttribute, "CreateField"));
	            SCXmlUtil.setAttribute(attributeElem, "ModifyPopUP", SCXmlUtil.getAttribute(eAttribute, "ModifyPopUP"));
	           
	          }
	      }
		}
		
		
		return output;
	
	
	}
	


}
