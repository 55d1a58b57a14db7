/*
 * Picks item attribute details for defaulting by trying attribute group types in a fixed priority.
 * massageOutput records which group types the output lists, then for each of ASSIGNMENT, SPEC,
 * FOR_FILTER, DISTINCT_ATTRIBUTES, SEARCH and DISPLAY_ATTRIBUTES that is listed calls
 * callAPIForGrpType, which fetches item details for that one type and cleans them through
 * massageGroupTypeOutput. The first result holding an ItemAttribute is imported under the output
 * and returned. groupTypesMap is instance state rebuilt on each massageOutput call.
 */
package com.obbenor.sbc.item.mashup;

import com.obbenor.baseutil.SCXmlUtil;
import com.obbenor.sbc.common.util.SBCAttributeUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.obbenor.ui.web.platform.struts.SCUIXAPIMashupAction;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.util.YFCDataTypeRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SBCManageAttributesDefaultingMashup extends SCUIXAPIMashupAction {
	YFCDataTypeRepository dataTypeRepository = YFCDataTypeRepository.getInstance();
	YFCElement queryTypeList = null;
	/**
	 * Keys are the group type names from the current output; values are always true and only key
	 * presence is checked.
	 */
	private HashMap groupTypesMap = null;
	YFCElement defaultQueryTypeList = YFCDocument.getDocumentFor("<QueryType QueryType=\"EQ\" QueryTypeDesc=\"is\"/>").getDocumentElement();


	public Object execute(Object input, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		return null;
	}

	/**
	 * Returns the item details of the first attribute group type that has
	 * item attributes, or the output unchanged if none has.
	 * @param output
	 * @param uiContext
	 * @return
	 */
	protected Element massageOutput(Element output, SCUIContext uiContext) {
		groupTypesMap = new HashMap();
		Element eItemAttributeGroupTypeList = SCXmlUtil.getChildElement(output, "ItemAttributeGroupTypeList");
		// Only direct children of ItemAttributeGroupTypeList are read, so a repeated type name is
		// recorded once.
		Iterator itr = SCXmlUtil.getChildren(eItemAttributeGroupTypeList);
		while(itr.hasNext()) {
			Element eItemAttributeGroupType = (Element)itr.next();
			String sItemAttributeGroupType = eItemAttributeGroupType.getAttribute("ItemAttributeGroupType");
			groupTypesMap.put(sItemAttributeGroupType, true);
		}

		boolean bIsValid = false;
		// Each listed type costs one mashup call, and types after a match are never fetched: with
		// SPEC and SEARCH listed and SPEC returning attributes, SEARCH is skipped.
		if(groupTypesMap.containsKey("ASSIGNMENT")) {
			Element assignApiOutput = callAPIForGrpType(output, uiContext, "ASSIGNMENT");
			bIsValid = isValidForDefaulting(assignApiOutput);
			if(bIsValid) {
				// The API result is imported under output via SCXmlUtil.importElement, and that
				// imported element, not output, is returned.
				return SCXmlUtil.importElement(output, assignApiOutput);
			}
		}
		if(groupTypesMap.containsKey("SPEC")) {
			Element specApiOutput = callAPIForGrpType(output, uiContext, "SPEC");
			bIsValid = isValidForDefaulting(specApiOutput);
			if(bIsValid) {
				return SCXmlUtil.importElement(output, specApiOutput);


			}
		}

		if(groupTypesMap.containsKey("FOR_FILTER")) {
			Element filterApiOutput = callAPIForGrpType(output, uiContext, "FOR_FILTER");
			bIsValid = isValidForDefaulting(filterApiOutput);
			if(bIsValid) {
				return SCXmlUtil.importElement(output, filterApiOutput);


			}
		}
		if(groupTypesMap.containsKey("DISTINCT_ATTRIBUTES")) {
			Element distinctApiOutput = callAPIForGrpType(output, uiContext, "DISTINCT_ATTRIBUTES");
			bIsValid = isValidForDefaulting(distinctApiOutput);
			if(bIsValid) {
				return SCXmlUtil.importElement(output, distinctApiOutput);


			}
		}
		if(groupTypesMap.containsKey("SEARCH")) {
			Element searchApiOutput = callAPIForGrpType(output, uiContext, "SEARCH");
			bIsValid = isValidForDefaulting(searchApiOutput);
			if(bIsValid) {
				return SCXmlUtil.importElement(output, searchApiOutput);


			}
		}
		if(groupTypesMap.containsKey("DISPLAY_ATTRIBUTES")) {
			Element displayApiOutput = callAPIForGrpType(output, uiContext, "DISPLAY_ATTRIBUTES");
			bIsValid = isValidForDefaulting(displayApiOutput);
			if(bIsValid) {
				return SCXmlUtil.importElement(output, displayApiOutput);
			}
		}

		// Reached when none of the six types is listed or none returned an ItemAttribute.
		return output;
	}

	//Return true if any ItemAttribute available
	private boolean isValidForDefaulting(Element apiOutput) {
		if(apiOutput.getElementsByTagName("ItemAttribute").getLength() > 0){
			return true;
		}
		return false;
	}

	/**
	 * Sends a new Item with a single ItemAttributeGroupType of sGrpType, so the details come back
	 * for that one group type only.
	 */
	private Element callAPIForGrpType(Element output, SCUIContext uiContext, String sGrpType) {
		Element itemElem = YFCDocument.createDocument("Item").getDocument().getDocumentElement();
		SCXmlUtil.setAttributes(output, itemElem);
		Element grpTypeListElem = SCXmlUtil.createChild(itemElem, "ItemAttributeGroupTypeList");
		Element grpTypeElem = SCXmlUtil.createChild(grpTypeListElem, "ItemAttributeGroupType");
		grpTypeElem.setAttribute("ItemAttributeGroupType", sGrpType);
		Element apiOutput = (Element)SCUIMashupHelper.invokeMashup("manageItemAttributes_getItemDetailsForAttribute", itemElem, uiContext);
		// Cleaning runs before isValidForDefaulting, so anything under a removed Dummy group is
		// not counted.
		massageGroupTypeOutput(uiContext, apiOutput);
		return apiOutput;
	}

	/**
	 * Drops groups with ID Dummy from the first group type's list, gives every item attribute a
	 * field and binding via SBCAttributeUtils, and for INTEGER or DECIMAL attributes copies
	 * CreateField and ModifyPopUP from one batch lookup keyed by AttributeKey.
	 */
	private void massageGroupTypeOutput(SCUIContext uiContext, Element apiOutput) {
		Element eItemAttributeGroupTypeList = SCXmlUtil.getChildElement(apiOutput, "ItemAttributeGroupTypeList");
		Element eItemAttributeGroupType = SCXmlUtil.getChildElement(eItemAttributeGroupTypeList,"ItemAttributeGroupType");
		Element eItemAttributeGroupList = SCXmlUtil.getChildElement(eItemAttributeGroupType,"ItemAttributeGroupList");
		Iterator itr = SCXmlUtil.getChildren(eItemAttributeGroupList);
		while(itr.hasNext()) {
			Element eItemAttributeGroup = (Element)itr.next();
			String sItemAttributeGroupID = eItemAttributeGroup.getAttribute("ItemAttributeGroupID");
			if(SCUIUtils.equals(sItemAttributeGroupID, "Dummy")) {
				eItemAttributeGroupList.removeChild(eItemAttributeGroup);
			}
		}
		//Collect numeric attributes to look up their CreateField and ModifyPopUP values
		List<Element> attributes = new ArrayList<Element>();
		NodeList itemAttributeListElem = apiOutput.getElementsByTagName("ItemAttribute");
		for(int j = 0; j <itemAttributeListElem.getLength(); j++ ) {
			Element itemAttributeElem = (Element) itemAttributeListElem.item(j);
			Element attributeElem = SCXmlUtil.getChildElement(itemAttributeElem, "Attribute");
			String sDataType = attributeElem.getAttribute("DataType");
			if(sDataType.equals("INTEGER") || sDataType.equals("DECIMAL") ){
				attributes.add(attributeElem);
			}
			// ASSIGNMENT is passed whatever group type was requested, and this runs for every
			// attribute, numeric or not.
			SBCAttributeUtils.createField(attributeElem, "ASSIGNMENT");
			SBCAttributeUtils.createBinding(itemAttributeElem);
		}
		if(attributes.size() > 0) {
			Map<String, Element> createFields = SBCAttributeUtils.getCreateFieldsForNumberAttibutes(uiContext ,attributes);
			//Copy CreateField to output
			for(int j = 0; j <itemAttributeListElem.getLength(); j++ ) {
				Element itemAttributeElem = (Element) itemAttributeListElem.item(j);
				Element attributeElem = SCXmlUtil.getChildElement(itemAttributeElem, "Attribute");
				String sAttributeKey = attributeElem.getAttribute("AttributeKey");
				Element eAttribute = createFields.get(sAttributeKey);
				// Attributes whose key has no entry in the lookup keep their CreateField and
				// ModifyPopUP unchanged.
				if(eAttribute != null) {
					SCXmlUtil.setAttribute(attributeElem, "CreateField", SCXmlUtil.getAttribute(eAttribute, "CreateField"));
					SCXmlUtil.setAttribute(attributeElem, "ModifyPopUP", SCXmlUtil.getAttribute(eAttribute, "ModifyPopUP"));
				}
			}
		}
	}



}
