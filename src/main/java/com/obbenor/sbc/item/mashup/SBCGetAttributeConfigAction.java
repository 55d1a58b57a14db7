/*
 * Struts action that prepares each Attribute in an attribute-config output for search use. For
 * every Attribute it calls SBCAttributeUtils.createField with SEARCH. It then fetches the
 * attribute's default values through allowedValuesDefaultValuesMashup, and when an element comes
 * back, swaps the existing AttributeAllowedValueList children for it. INTEGER and DECIMAL
 * attributes are gathered along the way. A second pass then copies CreateField and ModifyPopUP
 * onto them from a map that SBCAttributeUtils builds, keyed by AttributeKey.
 */
package com.obbenor.sbc.item.mashup;

import com.obbenor.baseutil.SCXmlUtil;
import com.obbenor.sbc.common.util.SBCAttributeUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.ui.web.platform.struts.SCUIXAPIMashupAction;
import com.yantra.yfc.dom.YFCDocument;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Mashup for getAttributeConfigAction API
 */
public class SBCGetAttributeConfigAction extends SCUIXAPIMashupAction {
	private static final long serialVersionUID = 1L;

	protected Element massageOutput(Element output,SCUIContext uiContext) {
		List<Element> attributes = new ArrayList<Element>();
		NodeList nl = output.getElementsByTagName("Attribute");
		
		for (int i = 0; i < nl.getLength(); i++) {
			Element attributeElem = (Element) nl.item(i);
			String sDataType = attributeElem.getAttribute("DataType");
			// The if has no braces, so it governs only the add. createField and the default-value
			// lookup below run for every attribute, numeric or not.
			if( sDataType.equals("INTEGER") || sDataType.equals("DECIMAL"))
				attributes.add(attributeElem);
     		SBCAttributeUtils.createField(attributeElem, "SEARCH");
     		// One mashup call per attribute, so an output with 20 attributes makes 20 calls.
     		Element attrDefValElem = getDefaultValuesForAttribute(attributeElem.getAttribute("AttributeKey"), uiContext);
     		
     		if(attrDefValElem != null)
     		{
         		NodeList attrAllowedValueList = attributeElem.getElementsByTagName("AttributeAllowedValueList");
         		// getElementsByTagName returns a live list, so removing from the end keeps the
         		// lower indexes valid while the loop runs.
         		for(int nodelistCount=attrAllowedValueList.getLength()-1;nodelistCount>=0;nodelistCount--)
         		{
         			attributeElem.removeChild(attrAllowedValueList.item(nodelistCount));
         		}

         		// The returned default-value element takes the place of the removed lists under
         		// the attribute.
         		SCXmlUtil.importElement(attributeElem, attrDefValElem);
     		}
		}
		// The map is built only when at least one numeric attribute was found, which avoids the
		// extra call otherwise.
		if(attributes.size() > 0){

            Map<String,Element> createFields = SBCAttributeUtils.getCreateFieldsForNumberAttibutes(uiContext,attributes);

            // This second pass walks every Attribute again and updates only those whose
            // AttributeKey has an entry in the map. All others are left as they are.
            for (int j = 0; j < nl.getLength(); j++) {

                Element attributeElem = (Element) nl.item(j);
                String sAttributeKey = attributeElem.getAttribute("AttributeKey");
                Element eAttribute = createFields.get(sAttributeKey);
                if(eAttribute!=null) {

                    SCXmlUtil.setAttribute(attributeElem, "CreateField", SCXmlUtil.getAttribute(eAttribute, "CreateField"));
                    SCXmlUtil.setAttribute(attributeElem, "ModifyPopUP", SCXmlUtil.getAttribute(eAttribute, "ModifyPopUP"));

                }
                



            }

        }
		return output;
	}
	
	/**
	 * Invoke allowedValuesDefaultValuesMashup with given attribute key
	 * 
	 */
	private Element getDefaultValuesForAttribute(String anAttributeKey, SCUIContext uiContext)
	{
      // The input asks only for values flagged as defaults for this one attribute key.
      Element theAllowedValInputElem = YFCDocument.createDocument("AttributeAllowedValue").getDocument().getDocumentElement();
      theAllowedValInputElem.setAttribute("AttributeKey",anAttributeKey);
      theAllowedValInputElem.setAttribute("IsDefaultValue","Y");
	  return (Element) SCUIMashupHelper.invokeMashup("allowedValuesDefaultValuesMashup",theAllowedValInputElem,uiContext);
	}
}
