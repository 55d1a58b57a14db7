/*
 * Reshapes an item-attribute output document before it goes back to the UI. It first removes
 * attribute groups whose ItemAttributeGroupID is "Dummy" from the first group type. It then walks
 * every ItemAttribute left in the output and lets SBCAttributeUtils build a field and a binding
 * for each. INTEGER and DECIMAL attributes are collected on that pass so that one call can fetch
 * their CreateField and ModifyPopUP values. A second pass copies those values back, matching on
 * AttributeKey.
 */
package com.obbenor.sbc.item.mashup;

import com.obbenor.baseutil.SCXmlUtil;
import com.obbenor.sbc.common.util.SBCAttributeUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.obbenor.ui.web.platform.struts.SCUIXAPIMashupAction;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.util.YFCDataTypeRepository;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SBCManageAttributesMashup extends SCUIXAPIMashupAction {
	
	YFCDataTypeRepository dataTypeRepository = YFCDataTypeRepository.getInstance();
	YFCElement queryTypeList = null;
	YFCElement defaultQueryTypeList = YFCDocument.getDocumentFor("<QueryType QueryType=\"EQ\" QueryTypeDesc=\"is\"/>").getDocumentElement();
	
	protected Element massageOutput(Element output, SCUIContext uiContext) {
		
		// Each step takes only the first matching child, so Dummy groups under any later
		// ItemAttributeGroupType or ItemAttributeGroupList are not removed.
		Element eItemAttributeGroupTypeList = SCXmlUtil.getChildElement(output, "ItemAttributeGroupTypeList");
		Element eItemAttributeGroupType = SCXmlUtil.getChildElement(eItemAttributeGroupTypeList, "ItemAttributeGroupType");
		Element eItemAttributeGroupList = SCXmlUtil.getChildElement(eItemAttributeGroupType, "ItemAttributeGroupList");
		
		Iterator itr = SCXmlUtil.getChildren(eItemAttributeGroupList);
		while(itr.hasNext()){
			Element eItemAttributeGroup = (Element)itr.next();
			String sItemAttributeGroupID = eItemAttributeGroup.getAttribute("ItemAttributeGroupID");
			if(SCUIUtils.equals(sItemAttributeGroupID, "Dummy")){
				 eItemAttributeGroupList.removeChild(eItemAttributeGroup);
			}			
		}
		
		Element attributeElem = null;
		Element itemAttributeElem=null;
		 
		List<Element> attributes = new ArrayList<>();
		// The tag search runs after the Dummy removal and covers all descendants of output, so
		// attributes of every group still attached are visited, and those of removed groups are
		// not.
		NodeList itemAttributeListElem = output.getElementsByTagName("ItemAttribute");
		    for (int j = 0; j < itemAttributeListElem.getLength(); j++) {
		    	itemAttributeElem = (Element) itemAttributeListElem.item(j);
		    	attributeElem = SCXmlUtil.getChildElement(itemAttributeElem, "Attribute");
				String sDataType = attributeElem.getAttribute("DataType");
				// Only numeric attributes need the extra CreateField and ModifyPopUP lookup; every
				// attribute, numeric or not, still gets a field and a binding below.
				if (sDataType.equals("INTEGER") || sDataType.equals("DECIMAL")) {
					attributes.add(attributeElem);
				}
				SBCAttributeUtils.createField(attributeElem, "ASSIGNMENT");
				SBCAttributeUtils.createBinding(itemAttributeElem);
			}
		// The lookup runs only when at least one numeric attribute was found. Attributes with no
		// entry in the returned map, such as all TEXT ones, are left as the first pass made them.
		if (attributes.size() > 0) {
			Map<String, Element> createFields = SBCAttributeUtils.getCreateFieldsForNumberAttibutes(uiContext, attributes);
			for (int j = 0; j < itemAttributeListElem.getLength(); j++) {
				itemAttributeElem = (Element) itemAttributeListElem.item(j);
				attributeElem = SCXmlUtil.getChildElement(itemAttributeElem, "Attribute");
				String sAttributeKey = attributeElem.getAttribute("AttributeKey");
				Element eAttribute = createFields.get(sAttributeKey);
				if (eAttribute != null) {
					SCXmlUtil.setAttribute(attributeElem, "CreateField", SCXmlUtil.getAttribute(eAttribute, "CreateField"));
					SCXmlUtil.setAttribute(attributeElem, "ModifyPopUP", SCXmlUtil.getAttribute(eAttribute, "ModifyPopUP"));
				}
			}

		}
		    	
		return output; 
		
	}	
}
