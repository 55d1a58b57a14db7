/*
 * Display convertor for elements: when an element carries AttributePostFix, it looks up that
 * code's short description through the common-getATTRIBUTE_POST_FIX mashup. It writes the
 * description back onto the same element as SBCAttributePostFixDescForDisplay. Void input and
 * elements without the attribute are returned untouched.
 */
package com.obbenor.sbc.core.presentation;

import com.obbenor.baseutil.SCXmlUtil;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.ui.web.framework.presentation.data.ISCUIDataConvertor;
import com.obbenor.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SBCAttributePostFixDisplayElementConvertor implements ISCUIDataConvertor<Element> 
{
    public static final String ATTRIBUTE_POSTFIX_MASHUP = "common-getATTRIBUTE_POST_FIX";
    
    @Override
    public Element convertValue(String name, Element input, SCUIContext uiContext)
    {    	
    	if (SCUIUtils.isVoid(input))
    	{
    		return input;
    	}
    	
    	return getDisplayValue(input, uiContext);
    }
    
    private Element getDisplayValue(Element input, SCUIContext uiContext) 
    {
		if (input.hasAttribute("AttributePostFix")) {
			
			// The input element is changed in place and also returned, so the caller's own element
			// gains the description attribute.
			input.setAttribute("SBCAttributePostFixDescForDisplay",
					getAttributeDisplayValue(input.getAttribute("AttributePostFix"), uiContext));			
		}
		
    	return input;
    }

    private String getAttributeDisplayValue(String anAttributeValue, SCUIContext uiContext)
    {
        String theAttributeDisplayValue = "";
        
        // The mashup input is a CommonCode element whose CodeValue is the postfix, e.g.
        // AttributePostFix="X" sends CodeValue="X".
        final Document inputDoc = SCXmlUtil.createDocument("CommonCode");
        final Element rootElm = inputDoc.getDocumentElement();
        rootElm.setAttribute("CodeValue", anAttributeValue);
		
		Element commonCodeApiOutput = (Element)SCUIMashupHelper.invokeMashup(ATTRIBUTE_POSTFIX_MASHUP, rootElm, uiContext);
		
		// An empty string is written when the mashup returns nothing or its output has no
		// CommonCode child.
		if (!SCUIUtils.isVoid(commonCodeApiOutput)) {			
			final Element codeElem = SCXmlUtil.getChildElement(commonCodeApiOutput, "CommonCode");
			if (!SCUIUtils.isVoid(codeElem)) {
				theAttributeDisplayValue = codeElem.getAttribute("CodeShortDescription");
			}			
		}
    	
    	return theAttributeDisplayValue;
    }

}
