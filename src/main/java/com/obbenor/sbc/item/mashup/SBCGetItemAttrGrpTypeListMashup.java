/*
 * Builds the input for an item attribute group type list and records, in the UI context, whether
 * the current catalog is the maintenance catalog. The decision rests on the classification purpose
 * output stored in the context under getClassificationPurposeListMaster_output. If a
 * ClassificationPurpose is found there, SBCIsMaintenanceCatalog is set to Y. Otherwise the input
 * is limited to IsForSelling=Y and the flag is set to N.
 */
package com.obbenor.sbc.item.mashup;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.obbenor.ui.web.platform.mashup.SCUIXAPIMashup;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Mashup for getItemAttributeGroupTypeList API
 */
public class SBCGetItemAttrGrpTypeListMashup extends SCUIXAPIMashup {
	/*
	 * (non-Javadoc)
	 * @see
	 * com.obbenor.ui.web.platform.mashup.SCUIXAPIMashup#massageInput
	 * (org .w3c.dom.Element,
	 * com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData,
	 * com.obbenor.ui.web.framework.context.SCUIContext)
	 */
	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		boolean isMasterCatalog = false;
		// A missing input is replaced by an empty ItemAttributeGroupType element, so the
		// IsForSelling filter below always has an element to go on.
		if(SCUIUtils.isVoid(inputEl))
		{
			Document doc = SCXmlUtils.createDocument("ItemAttributeGroupType");
			inputEl = doc.getDocumentElement();
		}
		Element masterCatalogElem = (Element)uiContext.getAttribute("getClassificationPurposeListMaster_output");
		if(!SCUIUtils.isVoid(masterCatalogElem)){
			Element classificationPurposeElem = null;
			// The stored output may hold ClassificationPurpose either inside a
			// ClassificationPurposeList or directly under its root. Both shapes are checked.
			Element childElem = SCXmlUtils.getChildElement(masterCatalogElem, "ClassificationPurposeList");
			if(SCUIUtils.isVoid(childElem))
			{
				classificationPurposeElem = SCXmlUtils.getChildElement(masterCatalogElem, "ClassificationPurpose");
			}
			else{
				classificationPurposeElem = SCXmlUtils.getChildElement(childElem, "ClassificationPurpose");
			}

			// Any ClassificationPurpose element found counts as the maintenance catalog, whatever
			// its attributes.
			if(!SCUIUtils.isVoid(classificationPurposeElem))
			{
				isMasterCatalog = true;				
			}
			
		}
		// When the context attribute is missing or holds no ClassificationPurpose, the code takes
		// the selling path.
		if(isMasterCatalog)
		{
			uiContext.setAttribute("SBCIsMaintenanceCatalog", "Y");
		}
		else
		{
			// Only the selling path narrows the query. The maintenance path leaves the input as it
			// came.
			inputEl.setAttribute("IsForSelling", "Y");
			uiContext.setAttribute("SBCIsMaintenanceCatalog", "N");	
		}
		return inputEl;
		
	}
	


}
