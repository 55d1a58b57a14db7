/*
 * Extends combo-box list models held as XML List elements with Value and Description attributes,
 * modifying and returning the same element it is given. combodmodel finds the item's
 * InheritedAttribute with the matching Name and looks up its Value in the list. It then appends a
 * "C" entry labelled with the inherited description. combodModelForShippingAndDelivery first
 * appends an "M" entry with a localized label, then delegates to combodmodel.
 */
package com.obbenor.sbc.itemadmin.util;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.ui.web.framework.helpers.SCUILocalizationHelper;
import com.obbenor.ui.web.framework.utils.SCUIContextHelper;
import com.obbenor.ui.web.framework.utils.SCUIUtils;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class itemutil {
	
	
	/**
	 * Method to add combo model for some of the attributes that inherits from classification codes.
	 * 	
	 * @param itemdetails
	 * @param attributename
	 * @param listmodel
	 * @return the list model
	 */
	public static Element combodmodel(Element itemdetails,String attributename,Element listmodel)
	{
		
		
		// This literal is the label prefix, and the inherited value's description follows in
		// parentheses.
		String useDefault = "Use Classification Definition";
		
		if(itemdetails!=null)
		{
		    // getElementsByTagName matches InheritedAttribute elements at any depth below
		    // itemdetails, not only direct children.
		    NodeList ndInheritedAttributes = itemdetails.getElementsByTagName("InheritedAttribute");
		    if(ndInheritedAttributes!=null)
		    {
		    	for(int r=0;r< ndInheritedAttributes.getLength();r++)
		    	{
		    		Element elemInheritedAttribute = (Element) ndInheritedAttributes.item(r);
		    		
		    		String strAttributename = elemInheritedAttribute.getAttribute("Name");
		    		String strAttributevalue = elemInheritedAttribute.getAttribute("Value");
		    		
		    		// Only the first matching name is used, and the method returns right after
		    		// appending one entry. With no match, listmodel comes back unchanged.
		    		if(SCUIUtils.equals(attributename, strAttributename))
		    		{
		    			// The lookup runs before the "C" entry is appended, so it cannot match
		    			// itself. Example: inherited Value "Y" with a list entry Value "Y",
		    			// Description "Yes" gives the label "Use Classification Definition(Yes)".
		    			String attributeValueDesc = getDescriptionForInheritedValue(strAttributevalue,listmodel);
		    			
		    			if(SCUIUtils.isVoid(attributeValueDesc))
		    			{
		    				// With no matching list entry, the label becomes "Use Classification
		    				// Definition()".
		    				attributeValueDesc = "" ;
		    			}
		    			
		    			Element elemUseDefault = SCXmlUtils.createChild(listmodel,"List");
		    			elemUseDefault.setAttribute("Value", "C");
		    			elemUseDefault.setAttribute("Description", useDefault+"("+attributeValueDesc+")");
		    			return listmodel;
		    		}
		    	}
		    	return listmodel;
		    	
		    }
		}
			return listmodel;
	}


	/**
	 * Scans only the direct children of listmodel and returns the first matching Description, or
	 * null when none matches.
	 */
	private static String getDescriptionForInheritedValue(String strAttributevalue,
			Element listmodel) {
		
		Iterator<Element> itr = SCXmlUtils.getChildren(listmodel);
		while(itr.hasNext())
		{
			Element listElement = itr.next();
			String listAttrValue = listElement.getAttribute("Value");
			if(SCUIUtils.equals(listAttrValue, strAttributevalue))
			{
				return listElement.getAttribute("Description");
			}
		}
		return null;
	}
	
	
	/**
	 * Wrapper API to avoid duplicating of same combo model.
	 * @param itemDetails
	 * @param attributeName
	 * @param list
	 * @param request
	 * @param response
	 * @return the list model
	 */
	public static Element combodModelForShippingAndDelivery(Element itemDetails,String attributeName,Element list,HttpServletRequest request,HttpServletResponse response){
		
	     // This entry is appended before combodmodel runs, so it comes before the "C" entry and is
	     // also searched. An inherited value "M" therefore resolves to this label.
	     Element elemUseDefault = SCXmlUtils.createChild(list,"List");
	    
	    elemUseDefault.setAttribute("Value", "M");
	    
		// For any other attribute name, the "M" entry gets no Description attribute.
		if(SCUIUtils.equals(attributeName, "IsDeliveryAllowed")){
			// The char 'b' plus the String gives the key "b_OnlyIfSomethingIsDelivered".
			elemUseDefault.setAttribute("Description", SCUILocalizationHelper.getString(SCUIContextHelper.getUIContext(request,response),'b'+"_OnlyIfSomethingIsDelivered"));
		}else if(SCUIUtils.equals(attributeName, "IsShippingAllowed")){
			elemUseDefault.setAttribute("Description", SCUILocalizationHelper.getString(SCUIContextHelper.getUIContext(request,response),'b'+"_OnlyIfDelNotPossible"));
		}
		
		return itemutil.combodmodel(itemDetails, attributeName, list);
	}

}
