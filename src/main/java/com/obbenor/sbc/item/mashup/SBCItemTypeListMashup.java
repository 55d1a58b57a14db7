/*
 * Builds the ItemTypeList returned to the caller, each entry an ItemType with a fixed code and a
 * localized description; no API supplies the list itself. Only the rule lookup changes the result,
 * adding LK when its value is Y.
 */
package com.obbenor.sbc.item.mashup;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.extensions.ISCUIMashup;
import com.obbenor.ui.web.framework.helpers.SCUILocalizationHelper;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

public class SBCItemTypeListMashup implements ISCUIMashup {

	public Object execute(Object input, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		Element itemTypeList = SCXmlUtils.createDocument("ItemTypeList").getDocumentElement();
		String useLogicalKits = "N";//default
		try{
			// Any failure here, including a null result, is caught below and leaves the default N;
			// a missing RuleSetValue reads as an empty string, which also leaves LK out.
			Element rulesElement = (Element)SCUIMashupHelper.invokeMashup("createitem_getRuleDetails", null, uiContext);
			useLogicalKits = rulesElement.getAttribute("RuleSetValue");
		}catch(Exception xapiException){
			// when the api called fails then the default value of useLogicalKits will be taken which is N
		}
		// Entries are appended in this order: REGULAR, BUNDLE, LK when enabled, PK, DPK, MODEL.
		createChildElementAndSetAttribute(itemTypeList, "REGULAR", SCUILocalizationHelper.getString(uiContext, "b_ItemType_Regular"));
		createChildElementAndSetAttribute(itemTypeList, "BUNDLE", SCUILocalizationHelper.getString(uiContext, "b_ItemType_Bundle"));
		// Only the exact value Y enables logical kits; y or Yes do not.
		if(useLogicalKits.equals("Y")){
			createChildElementAndSetAttribute(itemTypeList, "LK", SCUILocalizationHelper.getString(uiContext, "b_ItemType_LK"));
		}
		createChildElementAndSetAttribute(itemTypeList, "PK", SCUILocalizationHelper.getString(uiContext, "b_ItemType_PK"));
		createChildElementAndSetAttribute(itemTypeList, "DPK", SCUILocalizationHelper.getString(uiContext, "b_ItemType_DPK"));
		createChildElementAndSetAttribute(itemTypeList, "MODEL", SCUILocalizationHelper.getString(uiContext, "b_ItemType_Item_With_Variation"));
		
		return itemTypeList;
	}

	/**
	 * Appends one ItemType child carrying the code and its description.
	 */
	private void createChildElementAndSetAttribute(Element parentElement,String itemTypeCode, String itemTypeDescription) {
		Element childElement = SCXmlUtils.createChild(parentElement, "ItemType");
		childElement.setAttribute("ItemTypeCode", itemTypeCode);
		childElement.setAttribute("ItemTypeDescription", itemTypeDescription);
	}
}
