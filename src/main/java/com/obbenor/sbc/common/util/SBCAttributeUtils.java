/*
 * Sorts catalog attribute elements into UI field kinds by writing CreateField and ModifyPopUP
 * attributes on them, and reads an item's assigned value according to its DataType. For INTEGER
 * and DECIMAL attributes it also expands allowed values, written as single values and stepped
 * ranges, into an explicit list that is capped at MAX_CALCULATED_RECORDS. When a number attribute
 * has allowed values, createField calls appendCalculatedNumberAttributeValues, which goes through
 * computeAllowedValueList and getComputedAllowedValueList to the decimal or integer helper. A
 * batch path, getCreateFieldsForNumberAttibutes, builds one MultiApi request with a paged
 * getAttributeAllowedValueList call per attribute, invokes a mashup, and classifies each attribute
 * from its returned page. Apart from the logger and the cap, there is no shared state, and every
 * method changes the DOM elements it is given in place.
 */
package com.obbenor.sbc.common.util;

import com.obbenor.baseutil.SCXmlUtil;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.framework.mashup.SCUIMashupRegistry;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Has no instance state; every method is static and works only on the elements and lists its
 * caller passes in.
 */
public class SBCAttributeUtils {

    /**
     * Used only for debug messages about malformed allowed values; these checks log and never stop
     * processing.
     */
    private static YFCLogCategory cat = YFCLogCategory.instance(SBCAttributeUtils.class);
    /**
     * When more than this many values are computed, getComputedAllowedValueList returns null and
     * the attribute falls back to a text box; the helper loops also stop once the list grows past
     * it.
     */
    private static final int MAX_CALCULATED_RECORDS = 30;

    /**
     * Method to create binding namespace for attributes
     * 
     * @param itemAttributeElem
     */
    public static void createBinding(Element itemAttributeElem) {
        // Only the Attribute child is checked; without it nothing is added to the element.
        Element attributeElem = SCXmlUtil.getChildElement(itemAttributeElem, "Attribute");

        //If Attribute Element exists
        if (!YFCCommon.isVoid(attributeElem)) {

            //Create ItemAssignedValueList Element
            Element itemAssignedValueListElem = SCXmlUtil.createChild(itemAttributeElem, "ItemAssignedValueList");

            //Check if AssignedValueList exists.
            Element assignedValueListElem = SCXmlUtil.getChildElement(itemAttributeElem, "AssignedValueList");

            // Walks the direct children of AssignedValueList in document order.
            Iterator it = SCXmlUtil.getChildren(assignedValueListElem);

            //If AssignedValueList children exists, iterate and create AssignedValue element under ItemAssignedValues
            if (it.hasNext()) {
                while (it.hasNext()) {

                    Element assignedValueElem = (Element) it.next();
                    Element itemAssignedValueElem = SCXmlUtil.createChild(itemAssignedValueListElem,
                        "ItemAssignedValue");
                    // One ItemAssignedValue is created per AssignedValue and filled from that
                    // AssignedValue's attributes, so both lists keep the same order and length.
                    SCXmlUtil.setAttributes(assignedValueElem, itemAssignedValueElem);

                }
            }

        }
    }

    /**
     * Method to create CreateField Element with value depending upon the Data Type
     * 
     * @param attributeElem
     */
    public static void createField(Element attributeElem) {

        // A void element makes this a no-op; otherwise CreateField and ModifyPopUP are always
        // written, both as "" when DataType matches none of the branches below.
        if (!YFCCommon.isVoid(attributeElem)) {

            // DataType matters only after the reference and derived checks, which win whatever the
            // type is.
            String sDataType = attributeElem.getAttribute("DataType");
            String sModifyPopUP = "";
            String sCreateField = "";
            Element eAttributeReference = SCXmlUtil.getChildElement(attributeElem, "AttributeReference");

            //If element is a reference field this takes highest preference
            //If the field is Derived from another field this is second most preference

            if (eAttributeReference != null && SCXmlUtil.hasAttribute(eAttributeReference, "ReferenceName")) {
                sCreateField = "ReferenceLabel";
            } else if (SCXmlUtil.hasAttribute(attributeElem, "DerivedFromAttributeKey")) {
                sCreateField = "DerivedLabel";
            } else if (sDataType.equals("BOOLEAN")) {
                sCreateField = "CheckBox";
            } else if (sDataType.equals("TEXT")) {
                //If Multi Select is defined
                if (SCXmlUtil.getBooleanAttribute(attributeElem, "AllowMultipleValues")) {
                    // A multi-valued text attribute is always a grid; ModifyPopUP then chooses the
                    // editor used inside the grid.
                    sCreateField = "Grid";
                    if (SCXmlUtil.getBooleanAttribute(attributeElem, "IsAllowedValueDefined")) {
                        Element attributeAllowedValueList = SCXmlUtil.getChildElement(attributeElem,
                            "AttributeAllowedValueList");
                        // The list element must be present; an empty TotalNumberOfRecords counts as
                        // 0, as in the two-argument overload.
                        String sTotal = attributeAllowedValueList.getAttribute("TotalNumberOfRecords");
                        int noOfValues = YFCCommon.isVoid(sTotal) ? 0 : Integer.parseInt(sTotal);

                        // The threshold is the literal 30, the same number as
                        // MAX_CALCULATED_RECORDS but not tied to it; a total of 30 gives COMBO and
                        // 31 gives TRIGGER.
                        if (noOfValues <= 30) { // If number of options is less than or equal to 30 display a combo.
                            sModifyPopUP = "COMBO";
                        } else {
                            sModifyPopUP = "TRIGGER";
                        }
                    } else {
                        // A multi-valued attribute with no defined allowed values gets free-text
                        // grid cells.
                        sModifyPopUP = "TEXT";
                    }
                } // If Single Select & Values are defined
                else if (!SCXmlUtil.getBooleanAttribute(attributeElem, "AllowMultipleValues") && SCXmlUtil.getBooleanAttribute(attributeElem, "IsAllowedValueDefined")) {
                    // A single-valued attribute with allowed values gets one dropdown or trigger
                    // field, chosen by the same count of 30.
                    Element attributeAllowedValueList = SCXmlUtil.getChildElement(attributeElem,
                        "AttributeAllowedValueList");
                    String sTotal = attributeAllowedValueList.getAttribute("TotalNumberOfRecords");
                    int noOfValues = YFCCommon.isVoid(sTotal) ? 0 : Integer.parseInt(sTotal);

                    if (noOfValues <= 30) { // If number of options is less than or equal to 30 display a combo.
                        sCreateField = "Combo";
                    } else {
                        sCreateField = "Trigger";
                    }
                } //If Values not defined
                else if (!SCXmlUtil.getBooleanAttribute(attributeElem, "AllowMultipleValues") && !SCXmlUtil.getBooleanAttribute(attributeElem, "IsAllowedValueDefined")) {
                    // The allowed length picks the widget: 30 gives TextBox, while 30.5 or 31
                    // gives TextArea.
                    Double dAllowedLength = SCXmlUtil.getDoubleAttribute(attributeElem, "AllowedValueLength");
                    if (dAllowedLength <= 30) {
                        sCreateField = "TextBox";
                    } else {
                        sCreateField = "TextArea";
                    }
                }
            } else if (sDataType.equals("INTEGER") || sDataType.equals("DECIMAL")) { //Calculated attribute values are displayed as combo.
                // Numbers start as text and switch to a combo only when expanding the allowed
                // values produced at least one value.
                boolean shownAsText = true;
                // This overload always expands, unlike the purpose overload, which expands only
                // when IsAllowedValueDefined is set; each call appends a new
                // ComputedAttributeAllowedValueList child.
                appendCalculatedNumberAttributeValues(attributeElem);
                // getElementsByTagName searches all descendants, so a computed list appended by an
                // earlier call on the same element also counts here.
                if ((attributeElem.getElementsByTagName("ComputedAttributeAllowedValue").getLength() > 0)) {
                    shownAsText = false;
                }

                if (SCXmlUtil.getBooleanAttribute(attributeElem, "AllowMultipleValues")) {
                    sCreateField = "Grid";
                    if (shownAsText) {
                        sModifyPopUP = "TEXT";
                    } else {
                        sModifyPopUP = "COMBO";
                    }
                } else if (shownAsText) {
                    sCreateField = "TextBox";
                } else {
                    sCreateField = "Combo";
                }
            }

            // Both attributes are written even when empty, so any earlier classification on the
            // same element is overwritten.
            attributeElem.setAttribute("CreateField", sCreateField);
            attributeElem.setAttribute("ModifyPopUP", sModifyPopUP);

        }
    }

    /**
     * Uses the same classification, but for Price_ attributes, references and derived attributes
     * the result depends on purpose: ASSIGNMENT gives a read-only label and SEARCH gives an
     * editable field. For those three cases any other purpose leaves CreateField as "", while the
     * type-based branches ignore purpose.
     */
    public static void createField(Element attributeElem,String purpose) {

        if (!YFCCommon.isVoid(attributeElem)) {

            String sDataType = attributeElem.getAttribute("DataType");
            String sModifyPopUP = "";
            String sCreateField = "";
            Element eAttributeReference = SCXmlUtil.getChildElement(attributeElem, "AttributeReference");

            	// The Price_ prefix is checked before the reference, so an AttributeID such as
            	// Price_List with ASSIGNMENT gives ComputedLabel even when a ReferenceName exists.
            	if(attributeElem.getAttribute("AttributeID").startsWith("Price_")){
              	 	if(purpose.equals("ASSIGNMENT")){
            			sCreateField = "ComputedLabel";
            		} else if( purpose.equals("SEARCH")){
            			sCreateField = "TextBox";
            		}
              } else if (eAttributeReference != null && SCXmlUtil.hasAttribute(eAttributeReference, "ReferenceName")) {
            		 	 // A reference attribute is shown as a label when assigning values but is
            		 	 // searched as free text.
            		 	 if(purpose.equals("ASSIGNMENT")){
           					sCreateField = "ReferenceLabel";
           				} else if( purpose.equals("SEARCH")){
           					sCreateField = "TextBox";
           				}	 
            		
            	} else if (SCXmlUtil.hasAttribute(attributeElem, "DerivedFromAttributeKey")) {
            		// A derived attribute is a label when assigning values but a Combo when
            		// searching.
            		if(purpose.equals("ASSIGNMENT")){
            			sCreateField = "DerivedLabel";
            		} else if( purpose.equals("SEARCH")){
            			sCreateField = "Combo";
            		}
            		
                } else if (sDataType.equals("BOOLEAN")) {
                	sCreateField = "CheckBox";
                	
            	} else if (sDataType.equals("TEXT")) {
                	//If Multi Select is defined
            		if (SCXmlUtil.getBooleanAttribute(attributeElem, "AllowMultipleValues")) {
                		sCreateField = "Grid";
                		if(SCXmlUtil.getBooleanAttribute(attributeElem, "IsAllowedValueDefined")){
                			Element attributeAllowedValueList = SCXmlUtil.getChildElement(attributeElem,"AttributeAllowedValueList");
                			// A missing or void TotalNumberOfRecords leaves the count at 0, which
                			// selects COMBO.
                			int noOfValues = 0;
                			if(!YFCCommon.isVoid(attributeAllowedValueList.getAttribute("TotalNumberOfRecords"))){
                				noOfValues = Integer.parseInt(attributeAllowedValueList.getAttribute("TotalNumberOfRecords"));
                			}

                			if(noOfValues <=30){                			//If number of options is less than or equal to 30 display a combo.
                					sModifyPopUP = "COMBO";
                			}else{
                					sModifyPopUP = "TRIGGER";
                			}
                		} else{
                			sModifyPopUP = "TEXT";
                		}
                		//If Single Select & Values are defined	
                	} else if(!SCXmlUtil.getBooleanAttribute(attributeElem, "AllowMultipleValues") && SCXmlUtil.getBooleanAttribute(attributeElem, "IsAllowedValueDefined")){
                		Element attributeAllowedValueList = SCXmlUtil.getChildElement(attributeElem, 
                				"AttributeAllowedValueList");
                		int noOfValues = 0;
                		if(!YFCCommon.isVoid(attributeAllowedValueList.getAttribute("TotalNumberOfRecords"))){
                			noOfValues = Integer.parseInt(attributeAllowedValueList.getAttribute("TotalNumberOfRecords"));
                		}

                		if(noOfValues <=30){	//If number of options is less than or equal to 30 display a combo.
                			sCreateField = "Combo";
                		}else{
                			sCreateField = "Trigger";
                		}
                		//If Values not defined
                	} else if(!SCXmlUtil.getBooleanAttribute(attributeElem, "AllowMultipleValues") && !SCXmlUtil.getBooleanAttribute(attributeElem, "IsAllowedValueDefined")){
                		// AllowedValueLength chooses between a single-line box and a text area,
                		// with 30 as the last length that still gives TextBox.
                		Double dAllowedLength = SCXmlUtil.getDoubleAttribute(attributeElem, "AllowedValueLength");
                		if(dAllowedLength <=30){
                				sCreateField = "TextBox";
                		}else{
                				sCreateField = "TextArea";
                		}
                				
                	}
                } else if (sDataType.equals("INTEGER") || sDataType.equals("DECIMAL")) { //Calculated attribute values are displayed as combo.
                	boolean shownAsText = true;
                	// Expansion happens only when IsAllowedValueDefined is set; otherwise the
                	// number stays a TextBox, or a grid with TEXT cells when multi-valued.
                	if(SCXmlUtil.getBooleanAttribute(attributeElem, "IsAllowedValueDefined")){
                		appendCalculatedNumberAttributeValues(attributeElem);
                		if ((attributeElem
                        .getElementsByTagName("ComputedAttributeAllowedValue").getLength() > 0)) {
                			shownAsText = false;
                		}
                	}

                	if(SCXmlUtil.getBooleanAttribute(attributeElem, "AllowMultipleValues")){
                		sCreateField = "Grid";
                		if (shownAsText) {
                				sModifyPopUP = "TEXT";
                	    } else {
                	    		sModifyPopUP = "COMBO";
                	    }  
                	 }else if(shownAsText){
                			sCreateField = "TextBox";
                		} else {
                			sCreateField = "Combo";
                		}        		
                }

            // As in the other overload, both attributes are always overwritten, with "" where no
            // branch chose a value.
            attributeElem.setAttribute("CreateField", sCreateField);
            attributeElem.setAttribute("ModifyPopUP", sModifyPopUP);
			
        }
    }
    /**
     * Method to return attribute value from Item Attribute Element
     * 
     * @param itemAttributeElem
     * @return the assigned value, or an empty string if none is assigned
     */
    public static String getAttributeValue(Element itemAttributeElem) {
        // The Attribute child must be present, because its DataType decides which attribute of the
        // assigned value holds the value.
        Element attributeElem = SCXmlUtil.getChildElement(itemAttributeElem, "Attribute");
        String sDataType = attributeElem.getAttribute("DataType");
        String sValue = "";

        Element assignedValueListElem = SCXmlUtil.getChildElement(itemAttributeElem, "AssignedValueList");
        Iterator<Element> assignedValueIterator = SCXmlUtil.getChildren(assignedValueListElem);

        if (assignedValueIterator.hasNext()) {
            // Only the first AssignedValue is read; for a multi-valued attribute the rest are
            // ignored.
            if (assignedValueIterator.hasNext()) {
                Element assignedValueElem = assignedValueIterator.next();

                // TEXT and BOOLEAN read Value, INTEGER reads IntegerValue and DECIMAL reads
                // DoubleValue; any other type returns "".
                if (sDataType.equals("TEXT") || sDataType.equals("BOOLEAN")) {
                    sValue = SCXmlUtil.getAttribute(assignedValueElem, "Value");
                } else if (sDataType.equals("INTEGER")) {
                    sValue = SCXmlUtil.getAttribute(assignedValueElem, "IntegerValue");
                } else if (sDataType.equals("DECIMAL")) {
                    sValue = SCXmlUtil.getAttribute(assignedValueElem, "DoubleValue");
                }
            }
        }

        return sValue;
    }

    /**
     * Method to get the updates for number fields incase of Multi API call
     * 
     * @param attributes
     * @return map of attribute key to the updated attribute element
     */
    
    public static Map<String, Element> getCreateFieldsForNumberAttibutes(SCUIContext uiContext, List<Element> attributes) {

        // Keyed by AttributeKey; if two input attributes share a key, the later one replaces the
        // earlier in the map.
        Map<String, Element> createFieldsMap = new HashMap<String, Element>();

        // A single MultiApi document collects one getPage request per attribute, so all attributes
        // are resolved with one mashup invocation.
        Element eMultiAPI = SCXmlUtil.createDocument("MultiApi").getDocumentElement();

        //Get the Template
        SCUIMashupRegistry mashupRegistry = SCUIMashupHelper.getMashupRegistry(uiContext);
        // The output template is taken from the registered allowedValuesMashup definition and
        // reused for every nested call; that mashup must be registered for this lookup to work.
        SCUIMashupMetaData mashupMetaData = mashupRegistry.getMashupMetaData("allowedValuesMashup");
        Element eMashup = mashupMetaData.getMashupElement();

        // Selects the AttributeAllowedValueList element of the mashup's template, which is what
        // each nested call should return.
        Element eTemplate = SCXmlUtil.getXpathElement(eMashup,
            "/mashup/API/Template/AttributeAllowedValueList");

        for (Element eAttribute : attributes) {
            String attributeKey = eAttribute.getAttribute("AttributeKey");
            Element eApi = SCXmlUtil.createChild(eMultiAPI, "API");
            eApi.setAttribute("Name", "getPage");
            Element eInput = SCXmlUtil.createChild(eApi, "Input");
            // Adds this attribute's paged allowed-value request under its own API element, in the
            // same order as the attributes list.
            updatePageAPIInputForGetAttributeAllowedValueList(attributeKey, eInput, eTemplate);
        }

        //Call the Multi API call
        Element eMultiApiOutput = (Element) SCUIMashupHelper.invokeMashup(
            "attributes_getAllowedValuesForNumberAttributes", eMultiAPI, uiContext);
        // The returned API elements are read in order and paired with the input attributes by
        // position.
        Iterator<Element> eApiList = SCXmlUtil.getChildren(eMultiApiOutput);

        // Index i matches the i-th output API to the i-th attribute, so outputs must come back in
        // request order and no more of them than there are attributes.
        int i = 0;

        while (eApiList.hasNext()) {
            Element eApi = eApiList.next();
            Element eOutput = SCXmlUtil.getChildElement(eApi, "Output");
            Element ePage = SCXmlUtil.getChildElement(eOutput, "Page");
            Element eAttribute = attributes.get(i);
            // Classifies this attribute from its page and records it in the map.
            updateCreateFieldsMap(createFieldsMap, eAttribute, ePage);

            i++;
        }

        return createFieldsMap;

    }
    
    /**
     * Method to update the Create Field map
     * @param createFieldsMap
     * @param eAttribute
     * @param ePage
     */
    private static void updateCreateFieldsMap(Map<String, Element> createFieldsMap, Element eAttribute, Element ePage) {

        // Sets the same field kinds as createField's number branch, but from a fetched page
        // instead of the element's own allowed-value list.
        String sDataType = eAttribute.getAttribute("DataType");
        String sAttributeKey = eAttribute.getAttribute("AttributeKey");
        boolean showTextBox = false;

        // Only a final page is expanded; a page that is not the last means there were more
        // allowed-value records than one page of 31 could hold, so a text box is chosen without
        // computing anything.
        if (SCXmlUtil.getBooleanAttribute(ePage, "IsLastPage")) {
            // The page's Output holds the AttributeAllowedValueList element that
            // computeAllowedValueList looks up.
            Element eOutput = SCXmlUtil.getChildElement(ePage, "Output");
            //Compute the allowed value list to arrive at the exact list
            List<BigDecimal> computedValues = SBCAttributeUtils.computeAllowedValueList(eOutput, sDataType);

            // Null, which means the cap was exceeded, and an empty list both mean a text box; for
            // example, a range of 1-100 with step 1 goes past 30 values and becomes a TextBox.
            if (SCUIUtils.isVoid(computedValues) || computedValues.size() == 0) {
                showTextBox = true;
            }
        } else {
            showTextBox = true;
        }

        // A multi-valued attribute always gets a grid, and only the cell editor depends on the
        // computed values.
        if (SCXmlUtil.getBooleanAttribute(eAttribute, "AllowMultipleValues")) {
            //If Multi-Valued always show the grid
            eAttribute.setAttribute("CreateField", "Grid");
            if (showTextBox) {
                eAttribute.setAttribute("ModifyPopUP", "TEXT");
            } else {
                eAttribute.setAttribute("ModifyPopUP", "COMBO");
            }
        } else {
            //If Non Multi Valued show Combo or TextBox
            eAttribute.setAttribute("ModifyPopUP", "");
            if (showTextBox) {
                eAttribute.setAttribute("CreateField", "TextBox");
            } else {
                eAttribute.setAttribute("CreateField", "Combo");
            }
        }

        // The attribute element itself is stored, so callers also see the new attributes through
        // their own attributes list.
        createFieldsMap.put(sAttributeKey, eAttribute);
    }

    /**
     * Method to append the Page call element to Multi API Call
     * @param attributeKey
     * @param apiInput
     * @param apiTemplate
     */
    private static void updatePageAPIInputForGetAttributeAllowedValueList(String attributeKey, Element apiInput,
                                                                          Element apiTemplate) {

        // PageSize 31 is one more than MAX_CALCULATED_RECORDS; with NEXTPAGE the page reports
        // through IsLastPage whether more records remain.
        Element ePage = SCXmlUtil.createChild(apiInput, "Page");
        ePage.setAttribute("PageSize", "31");
        ePage.setAttribute("PaginationStrategy", "NEXTPAGE");

        Element eApi = SCXmlUtil.createChild(ePage, "API");
        // The inner call fetches the allowed values filtered by this attribute's AttributeKey.
        eApi.setAttribute("Name", "getAttributeAllowedValueList");

        Element eInput = SCXmlUtil.createChild(eApi, "Input");
        Element eAttributeAllowedValue = SCXmlUtil.createChild(eInput, "AttributeAllowedValue");
        eAttributeAllowedValue.setAttribute("AttributeKey", attributeKey);

        Element eTemplate = SCXmlUtil.createChild(eApi, "Template");
        // A copy of the template is imported for each call, so the shared mashup template element
        // is never moved out of the registry's mashup.
        SCXmlUtil.importElement(eTemplate, SCXmlUtil.getCopy(apiTemplate));

    }
    /**
     * Expands the allowed values (single values and ranges separated by ';') into the list of numbers;
     * returns null when more than MAX_CALCULATED_RECORDS values are computed.
     * @param allowedValueList
     * @param dataType
     * @return the computed values
     */
    public static List<BigDecimal> getComputedAllowedValueList(Element allowedValueList, String dataType) {

        // A void allowedValueList returns this empty list rather than null.
        List<BigDecimal> computedValues = new ArrayList<BigDecimal>();
        if (!YFCCommon.isVoid(allowedValueList)) {                    
            // The default step is 1.00; because it is declared outside the loop, a NumericStep
            // read from one child carries over to later children that have none.
            BigDecimal numericStep = new BigDecimal("1.00");
    		Iterator iterator  = SCXmlUtil.getChildren(allowedValueList);
    		while(iterator.hasNext()){
    			Element allowedValue = (Element) iterator.next();
    			String value = SCXmlUtil.getAttribute(allowedValue,"Value");
            	String snumericStep = SCXmlUtil.getAttribute(allowedValue,"NumericStep");
            	String isDefaultValue = SCXmlUtil.getAttribute(allowedValue,"IsDefaultValue");
            	// Reset for each child, so a child whose Value holds several default tokens is
            	// removed only once.
            	boolean isdefValElemRemoved = false;
                
                if(!YFCCommon.isVoid(snumericStep)){
                	numericStep = new BigDecimal(snumericStep);
                } else	if(cat.isDebugEnabled()){
                	cat.debug("!!!Numeric Step Must be provided in the template!!!");                    
                }
                
                // Spaces are removed before splitting on ';', so "1-3; 5" becomes the tokens "1-3"
                // and "5".
                String[] sTokens = value.replaceAll(" ", "").split(";");
                for (int i = 0; i < sTokens.length; i++) {
                    // Empty tokens, such as the one between the semicolons of "1;;2", are skipped.
                    if (!YFCCommon.isVoid(sTokens[i])) {                       
                        String[] sSubTokens = sTokens[i].split("-");
                        if(sTokens[i].contains("-")){
                        	// A malformed range such as "1-2-3" is only logged; processing goes on
                        	// with its first two parts.
                        	if ((sSubTokens.length !=2 || (sTokens[i].indexOf("-")!=sTokens[i].lastIndexOf("-")))&& cat.isDebugEnabled())
                        	{   
				                cat.debug("Range Not Defined Correctly"+value);
				        	} 
                        }		
				        // Only logs; a part that does not parse still reaches new BigDecimal
				        // below, which throws NumberFormatException.
				        validateToken(sSubTokens,dataType);
				        
				        String min = sSubTokens[0];
    				 	// A single value uses the same number for both ends, so "5" gives min 5
    				 	// and max 5 and produces one value.
    				 	String max = (sSubTokens.length>1?sSubTokens[1]:min);
    				 
    				 	// A reversed range such as "5-1" is only logged; the helper loops then add
    				 	// nothing because min is already above max.
    				 	if ((new BigDecimal(min).compareTo(new BigDecimal(max)))==1 && cat.isDebugEnabled())
    			        {   
    				    	cat.debug("Range Not Defined Correctly"+value);
    			        }
                    	
    				 	if(dataType.equals("DECIMAL")){                    				
		                    // A default-value child is removed and replaced by one
		                    // AttributeAllowedValue per value, each flagged IsDefaultValue; these
		                    // values go to theDefaultValues and not to computedValues, so they
		                    // neither appear in the result nor count toward the cap.
		                    if(isDefaultValue.equals("Y")){
		                    	if(!isdefValElemRemoved){
		                        	allowedValueList.removeChild(allowedValue);
		                        	isdefValElemRemoved = true;
		                        }	
		                		List<BigDecimal> theDefaultValues = new ArrayList<BigDecimal>();
		                		// The step is forced to 1.00 for default expansion, and the change
		                		// stays in effect for later tokens and for later children without
		                		// a NumericStep.
		                		numericStep = new BigDecimal("1.00");
		                		getComputedDecimalValueList(min, max, numericStep, theDefaultValues);
		                		Iterator theIterator = theDefaultValues.iterator();
		                		while(theIterator.hasNext()){
		                				BigDecimal theValue = (BigDecimal)theIterator.next();
		                				Element theDefaultValue = SCXmlUtil.createChild(allowedValueList, "AttributeAllowedValue");
		                				int scale	 = numericStep.scale();
		                				if(theValue.scale()!=numericStep.scale()){
		                					scale = theValue.scale();
		                				}		                				
		                				// The scale chosen always equals the value's own scale, so
		                				// each value is written as the helper produced it; for
		                				// example, min "2" gives "2.00".
		                				BigDecimal thePrecisionedDefVal = theValue.setScale(scale);
		                				theDefaultValue.setAttribute("Value", thePrecisionedDefVal.toString());
		                				theDefaultValue.setAttribute("IsDefaultValue", isDefaultValue);
		                		}
		                	}else{
		                		// Non-default tokens add their expanded values to the result list.
		                		getComputedDecimalValueList(min, max, numericStep, computedValues);
		                	} 
				 		}else if(dataType.equals("INTEGER")){				 		
    						if(isDefaultValue.equals("Y")){ 
    							if(!isdefValElemRemoved){
    								allowedValueList.removeChild(allowedValue);
                         		   	isdefValElemRemoved = true;
                         	   	}			                    			                            		                           		
    							List<BigDecimal> theDefaultValues = new ArrayList<BigDecimal>();			                            		
    							numericStep = new BigDecimal("1.00");
    							getComputedIntegerValueList(min, max, numericStep, theDefaultValues);
    							Iterator theIterator = theDefaultValues.iterator();
    							while(theIterator.hasNext()){
    								BigDecimal theValue = (BigDecimal)theIterator.next();
    								Element theDefaultValue = SCXmlUtil.createChild(allowedValueList, "AttributeAllowedValue");
    								// Integer default values are written without a fraction, so
    								// 3.00 becomes "3".
    								theDefaultValue.setAttribute("Value", theValue.toBigInteger().toString());
    								theDefaultValue.setAttribute("IsDefaultValue", isDefaultValue);
    		                	}				                            		
    		                }else{
    		                	getComputedIntegerValueList(min, max, numericStep, computedValues);
    		                }
				 		}

    				 	// Checked after each token; going past 30 abandons the whole computation
    				 	// with null, even after default children have already been rewritten in
    				 	// the DOM.
    				 	if(computedValues.size()>MAX_CALCULATED_RECORDS) return null;    				 	
                    }
                }
            }   				
        }

        return computedValues;
    }

	/**
	 * Checks each range part against the data type, using double for DECIMAL and long for INTEGER;
	 * a failure is only logged, and other types are not checked at all.
	 */
	private static void validateToken(String[] values, String dataType) {	
		
		for (String value : values) {
			if("DECIMAL".equals(dataType)){
				try{
					Double.parseDouble(value);
				} catch(NumberFormatException ex)
				{
					if(cat.isDebugEnabled()){
						cat.debug("Error parsing decimal"+value);
					}
				}
			}else if("INTEGER".equals(dataType))
			{
				try{
					Long.parseLong(value);
				}catch(NumberFormatException ex)
				{
					if(cat.isDebugEnabled()){
						cat.debug("Error parsing integer"+value);
					}
				}				
				
			}		
			
		}
	}
	/**
	 * Method to get the value list for decimal value list.	 	  
	 * @param min
	 * @param max
	 * @param numericStep
	 * @param computedValues
	 */

	private static List<BigDecimal> getComputedDecimalValueList(String min, String max, BigDecimal numericStep, List<BigDecimal> computedValues) {
		
		// Both ends are parsed as BigDecimal, so a part such as "abc" throws here.
		BigDecimal dMin = new BigDecimal(min);
		BigDecimal dMax = new BigDecimal(max);
		int thePrecision = 0;
		thePrecision = numericStep.scale();
        // Forces at least two decimal places on min when the step or min has fewer. For example,
        // min "1", max "2" and step "0.5" give 1.00, 1.50 and 2.00.
        if(thePrecision<2 || dMin.scale()<2)
        {
        	thePrecision = 2;
        	dMin = dMin.setScale(thePrecision);
        }

        // The comparison is numeric, so 2.00 against max "2" counts as equal and is included.
        while ((dMin.compareTo(dMax))!=1) {        	
        	// BigDecimal equality depends on scale, so 1.0 and 1.00 are distinct; a repeated value
        	// is moved to the end instead of being added twice.
        	if(!computedValues.contains(dMin)){
			    computedValues.add(dMin); 
			}else {
				computedValues.remove(dMin);
				computedValues.add(dMin);
			}
            // A negative step never passes max, so the loop relies on the size cap to stop; a zero
            // step never moves on, so it gives min alone.
            dMin = dMin.add(numericStep);       
    		// The loop stops once the size passes 30, so the list can reach 31 entries, which the
    		// caller turns into null.
    		if(computedValues.size()>MAX_CALCULATED_RECORDS || numericStep.signum() == 0)
    			break;
        }     		
		
		// Returns the same list it was given; callers rely on the in-place additions.
		return computedValues;
	}
	/**
	 * Method to get the value list for integer value list.	
	 * @param min
	 * @param max
	 * @param numericStep
	 * @param computedValues
	 */

	private static List<BigDecimal> getComputedIntegerValueList(String min, String max,	BigDecimal numericStep, List<BigDecimal> computedValues) {
		
		BigDecimal dMin = new BigDecimal(min);
		BigDecimal dMax = new BigDecimal(max);
		// Min takes the step's scale: with step 1.00 a min of 3 becomes 3.00, and with step "2"
		// the range "3-6" gives 3 and 5.
		dMin = dMin.setScale(numericStep.scale());
        while ((dMin.compareTo(dMax))!=1) {             	        	
	        // Duplicates are skipped and keep their first position, unlike the decimal helper,
	        // which moves them to the end.
	        if(!computedValues.contains(dMin)){
	            computedValues.add(dMin);
	        }
        dMin = dMin.add(numericStep);
        // A repeated value does not grow the list, so a zero step, which never moves on, stops
        // here after min instead of at the cap.
        if(computedValues.size()>MAX_CALCULATED_RECORDS || numericStep.signum() == 0)
			break;
        }       
		
        return computedValues;
	}
				
    /**
     * Appends a ComputedAttributeAllowedValueList to number attributes whose allowed values expand to at most 30 values.
     * @param attributeElem
     */
	public static void appendCalculatedNumberAttributeValues(
			Element attributeElem) {

		// Types other than INTEGER and DECIMAL leave the element untouched.
		String dataType = SCXmlUtil.getAttribute(attributeElem, "DataType");
		if (!(dataType.equals("INTEGER") || dataType.equals("DECIMAL"))) {
			return;
		}

        // Null means more than MAX_CALCULATED_RECORDS values; this call can also rewrite
        // default-value children of the allowed list.
        List<BigDecimal> computedValues = SBCAttributeUtils.computeAllowedValueList(attributeElem, dataType);

        // When the list is null or empty, nothing is appended, and createField then treats the
        // attribute as text.
        if ((!SCUIUtils.isVoid(computedValues) && computedValues.size() <= MAX_CALCULATED_RECORDS)) {// show as a dropdown
            // A new list is appended on each call, and no existing one is replaced.
            Element computedValueList = SCXmlUtil.createChild(attributeElem, "ComputedAttributeAllowedValueList");

            Iterator iterator  = computedValues.iterator();
            while (iterator.hasNext()){
            	BigDecimal value = (BigDecimal)iterator.next();
                Element computedValue = SCXmlUtil.createChild(computedValueList, "ComputedAttributeAllowedValue");
                // DECIMAL keeps the computed scale, as in "1.50", while INTEGER drops the
                // fraction, so 4.00 is written as "4".
                if (dataType.equals("DECIMAL")) {
                    computedValue.setAttribute("Value", value.toString());
                } else {
                    if (dataType.equals("INTEGER")) {
                        computedValue.setAttribute("Value", value.toBigInteger().toString());
                    }
                }            	
            }
		}
	}
    /**
     * Method to compute AllowedValueList 
     * @param attributeElem
     * @return List <BigDecimal>
     * 
     */
    public static List<BigDecimal> computeAllowedValueList(Element attributeElem, String dataType) {
        // If no AttributeAllowedValueList child is found, the lookup yields nothing and the result
        // is an empty list rather than null.
        Element allowedValueList = SCXmlUtil.getChildElement(attributeElem, "AttributeAllowedValueList");        
        return SBCAttributeUtils.getComputedAllowedValueList(allowedValueList, dataType);
	}

}
