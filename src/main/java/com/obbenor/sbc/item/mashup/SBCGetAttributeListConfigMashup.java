/*
 * Prepares each Attribute in an attribute-list output for assignment, following the same two
 * passes as the search-side config action. The first pass calls SBCAttributeUtils.createField with
 * ASSIGNMENT for every Attribute. It then fetches that attribute's default values and, when an
 * element is returned, replaces its AttributeAllowedValueList children with it. INTEGER and
 * DECIMAL attributes are collected during that pass. Afterwards a single map from
 * SBCAttributeUtils supplies their CreateField and ModifyPopUP values, matched by AttributeKey.
 */
package com.obbenor.sbc.item.mashup;

import com.obbenor.baseutil.SCXmlUtil;
import com.obbenor.sbc.common.util.SBCAttributeUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.platform.mashup.SCUIXAPIMashup;
import com.yantra.yfc.dom.YFCDocument;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Mashup for getAttributeListConfig API 
 */
public class SBCGetAttributeListConfigMashup extends SCUIXAPIMashup {
	/*
	 * (non-Javadoc)
	 * @see
	 * com.obbenor.ui.web.platform.mashup.SCUIXAPIMashup#massageOutput
	 * (org .w3c.dom.Element,
	 * com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData,
	 * com.obbenor.ui.web.framework.context.SCUIContext)
	 */
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// Holds only the INTEGER and DECIMAL attributes, which need extra CreateField and
		// ModifyPopUP data.
		List<Element> attributes = new ArrayList<Element>();
		NodeList nl = outEl.getElementsByTagName("Attribute");
	
		for (int i = 0; i < nl.getLength(); i++) {
			Element attributeElem = (Element) nl.item(i);
			String sDataType = attributeElem.getAttribute("DataType");
			// Passed on to the default-value lookup. getAttribute gives an empty string when the
			// attribute is absent, so the later equals("Y") test is false, not a null error.
			String theAllowMultipleValues = attributeElem.getAttribute("AllowMultipleValues");
			// Without braces, this condition controls only the add. createField and the lookup
			// after it apply to every attribute.
			if( sDataType.equals("INTEGER") || sDataType.equals("DECIMAL"))
				attributes.add(attributeElem);
     		SBCAttributeUtils.createField(attributeElem, "ASSIGNMENT");
     		// One mashup call is made per attribute in the output.
     		Element attrDefValElem = getDefaultValuesForAttribute(attributeElem.getAttribute("AttributeKey"),sDataType,theAllowMultipleValues, uiContext);
     		
     		if(attrDefValElem != null)
     		{
         		NodeList attrAllowedValueList = attributeElem.getElementsByTagName("AttributeAllowedValueList");
         		// The NodeList is live, so iterating from the last index keeps earlier indexes
         		// pointing at nodes that are still present while removeChild shrinks it.
         		for(int nodelistCount=attrAllowedValueList.getLength()-1;nodelistCount>=0;nodelistCount--)
         		{
         			attributeElem.removeChild(attrAllowedValueList.item(nodelistCount));
         		}

         		// The fetched default-value element takes the place of the removed lists.
         		SCXmlUtil.importElement(attributeElem, attrDefValElem);
     		}
		}
		// The map is requested only if at least one numeric attribute was found.
		if(attributes.size() > 0){

            Map<String,Element> createFields = SBCAttributeUtils.getCreateFieldsForNumberAttibutes(uiContext,attributes);

            // Every Attribute is checked against the map by AttributeKey. Those without an entry,
            // including all non-numeric ones, keep their attributes unchanged.
            for (int j = 0; j < nl.getLength(); j++) {

                Element attributeElem = (Element) nl.item(j);
                String sAttributeKey = attributeElem.getAttribute("AttributeKey");
                Element eAttribute = createFields.get(sAttributeKey);
                if(eAttribute!=null) {

                    // Both values are copied from the map entry onto the attribute, so the UI
                    // reads them from the attribute itself.
                    SCXmlUtil.setAttribute(attributeElem, "CreateField", SCXmlUtil.getAttribute(eAttribute, "CreateField"));
                    SCXmlUtil.setAttribute(attributeElem, "ModifyPopUP", SCXmlUtil.getAttribute(eAttribute, "ModifyPopUP"));

                }
                



            }

        }
		return outEl;
	}
	/**
	 * Invoke allowedValuesDefaultValuesMashup with given attribute key
	 * 
	 */	
	private Element getDefaultValuesForAttribute(String anAttributeKey,String aDataType,String aAllowMultipleValues, SCUIContext uiContext)
	{
      // Builds an AttributeAllowedValue request limited to default values for the given key.
      Element theAllowedValInputElem = YFCDocument.createDocument("AttributeAllowedValue").getDocument().getDocumentElement();
      theAllowedValInputElem.setAttribute("AttributeKey",anAttributeKey);
      theAllowedValInputElem.setAttribute("IsDefaultValue","Y");
	   Element defaultValueListElem = (Element) SCUIMashupHelper.invokeMashup("allowedValuesDefaultValuesMashup",theAllowedValInputElem,uiContext);
	   
  if((aDataType.equals("INTEGER") || aDataType.equals("DECIMAL")) && aAllowMultipleValues.equals("Y")){
		SBCAttributeUtils.getComputedAllowedValueList(defaultValueListElem, aDataType);
  }
    
	  // The element returned by the mashup is handed back for import into the attribute. It may be
	  // null, in which case the caller keeps the existing allowed-value lists.
	  return defaultValueListElem;
	}

}
