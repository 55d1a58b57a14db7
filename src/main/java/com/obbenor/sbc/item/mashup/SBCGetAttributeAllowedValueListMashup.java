/*
 * Turns an attribute's allowed-value list into the list a UI field shows. massageInput saves the
 * attribute's DataType and IsValueMandatory in fields, and massageOutput reads them, so both must
 * run in that order on the same instance. For DECIMAL and INTEGER, the API output is replaced by a
 * new ComputedAttributeAllowedValueList built from values that SBCAttributeUtils computes. Any
 * other type keeps the API output. When the value is not mandatory, an entry with an empty Value
 * and ShortDescription is added.
 */
package com.obbenor.sbc.item.mashup;

import com.obbenor.baseutil.SCXmlUtil;
import com.obbenor.sbc.common.util.SBCAttributeUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.platform.mashup.SCUIXAPIMashup;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Mashup for getAttributeAllowedValueListMashup API 
 */
public class SBCGetAttributeAllowedValueListMashup extends SCUIXAPIMashup {
	/**
	 * Per-request state set by massageInput. A missing attribute leaves an empty string, which
	 * sends massageOutput down the non-numeric path with no blank entry.
	 */
	private String sDataType;
	private String isValueMandatory;
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		sDataType=inputEl.getAttribute("DataType");
		isValueMandatory=inputEl.getAttribute("IsValueMandatory");
		return inputEl;
	}


	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		
		
		// Only these two exact type names get computed values. Any other text, including lower
		// case, keeps the API list.
		if(sDataType.equals("DECIMAL")||sDataType.equals("INTEGER")){
			List<BigDecimal> computedValues=SBCAttributeUtils.getComputedAllowedValueList(outEl,sDataType);
			Element computedValueList=SCXmlUtil.createDocument("ComputedAttributeAllowedValueList").getDocumentElement();
			Element computedValue=null;
			// More than 30 values come back as null: no value is listed, the field is typed in.
			Iterator<BigDecimal> iterator =computedValues == null ? Collections.<BigDecimal>emptyIterator() : computedValues.iterator();
			// The blank entry is created before the loop so it becomes the first child, giving an
			// empty choice at the top of the list. Only the exact value N adds it.
			if(isValueMandatory.equals("N")){
				 computedValue =
                     SCXmlUtil.createChild(computedValueList,"ComputedAttributeAllowedValue");
				 computedValue.setAttribute("Value", "");
				 computedValue.setAttribute("ShortDescription", "");
			}
			while(iterator.hasNext()){
				BigDecimal value=iterator.next();
				computedValue =
                         SCXmlUtil.createChild(computedValueList,"ComputedAttributeAllowedValue");
				if(sDataType.equals("DECIMAL")){
					computedValue.setAttribute("Value", value.toString());
				}
				else if(sDataType.equals("INTEGER")){

					// intValue drops any fraction, so a computed 3.9 is listed as 3.
					computedValue.setAttribute("Value", Integer.toString(value.intValue()));
				
				}
				
			}
			// The new element replaces outEl, so callers receive ComputedAttributeAllowedValueList
			// as the root instead of the API's own list.
			return computedValueList;
		}
		else{
			// Here the blank entry is added to the API's own output element, after whatever
			// children it already has.
			if(isValueMandatory.equals("N")){
				 Element attrAllowedValue =
                     SCXmlUtil.createChild(outEl,"AttributeAllowedValue");
				 attrAllowedValue.setAttribute("Value", "");
				 attrAllowedValue.setAttribute("ShortDescription", "");	
			}
			return outEl;
		}
		
	}
	

}
