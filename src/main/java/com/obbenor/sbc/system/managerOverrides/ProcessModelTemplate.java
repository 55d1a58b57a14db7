/*
 * Reworks a model-template XAPI output for the UI. massageOutput first calls getQueryTypeList,
 * which fills the instance fields queryTypeList, qryTypeDescHashMap and defaultQueryTypeList.
 * updateNode depends on that map, so the order matters. Every Domain and Attribute then gets a
 * localized DisplayName. Each Attribute also gets a SupportedQueryTypes child with localized
 * query-type descriptions, and a DefaultQueryType.
 */
package com.obbenor.sbc.system.managerOverrides;

import com.ibm.icu.util.ULocale;
import com.obbenor.sbc.common.approval.SBCApprovalMetaDataMashup;
import com.obbenor.sbc.common.util.SBCUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUILocalizationHelper;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.obbenor.ui.web.platform.mashup.SCUIXAPIMashup;
import com.obbenor.ui.web.platform.utils.SCUIPlatformUtils;
import com.yantra.yfc.core.YFCIterable;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.ui.backend.util.APICall;
import com.yantra.yfc.ui.backend.util.APIManager;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfc.util.YFCDataTypeRepository;

import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ProcessModelTemplate extends SCUIXAPIMashup {

	YFCDataTypeRepository dataTypeRepository = YFCDataTypeRepository.getInstance();
	YFCElement queryTypeList = null;
	YFCElement defaultQueryTypeList = null;
	/**
	 * Maps each QueryType code to its QueryTypeDesc. It is never cleared, so repeated calls
	 * overwrite existing codes and keep stale ones.
	 */
	HashMap<String, String> qryTypeDescHashMap = new HashMap<String, String>();
	private static YFCLogCategory cat = YFCLogCategory
			.instance(SBCApprovalMetaDataMashup.class.getName());

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// Must run first, because updateNode fills missing descriptions from the map built here.
		getQueryTypeList(uiContext);

		// The wrapper covers the whole output document's root, so Domain and Attribute elements
		// are searched throughout it.
		YFCElement metaData = getModelTemplate(outEl);

		YFCNodeList<YFCElement> domainNodes = metaData.getElementsByTagName("Domain");

		int nl = domainNodes.getLength();
		for (int i = 0; i < nl; i++) {

			YFCElement element = domainNodes.item(i);
			// DisplayName is preferred over Name as the localization key. The localized text is
			// written back to DisplayName, replacing the key.
			String name = "";
			if( element.hasAttribute("DisplayName") ) {

				name = element.getAttribute("DisplayName"); }

			else {

				name = element.getAttribute("Name"); }

			String localizedName = SCUILocalizationHelper.getString(uiContext, name);

			element.setAttribute("DisplayName", localizedName);

		}

		YFCNodeList<YFCElement> attributeNodes = metaData.getElementsByTagName("Attribute");

		nl = attributeNodes.getLength();

		for (int i = 0; i < nl; i++) {

			YFCElement element = attributeNodes.item(i);

			// Adds SupportedQueryTypes and removes the original query-type groups before the
			// default query type is chosen.
			updateNode(element,uiContext);

			updateDefaultQueryType(element);

			String name = "";
			if( element.hasAttribute("DisplayName") ) {

				name = element.getAttribute("DisplayName"); }

			else {

				name = element.getAttribute("Name"); }

			String localizedName = SCUILocalizationHelper.getString(uiContext, name);

			element.setAttribute("DisplayName", localizedName);

		}



		return SBCUtils.getElementFor(metaData); 	}

	private void getQueryTypeList(SCUIContext uiContext) {

		YFCElement queryTypeListInput = YFCDocument
				.createDocument("QueryTypeList")
				.getDocumentElement();

		APICall apiCall = new APICall(
				"getQueryTypeList",
				null,
				queryTypeListInput,
				null,
				null,
				false,
				false
				);


		try {
			// An XMLExceptionWrapper from the API is rethrown unchanged; the catch adds no
			// handling.
			queryTypeList = SCUIPlatformUtils.invokeXAPI(apiCall,queryTypeListInput,uiContext);
		} catch (APIManager.XMLExceptionWrapper e) {
			throw e;
		}

		createQryTypeDescHashMap();

	}

	private void createQryTypeDescHashMap(){

		YFCNodeList<YFCElement> qryTypeNodes = queryTypeList.getElementsByTagName("QueryType");

		int nl = qryTypeNodes.getLength();

		for (int i = 0; i < nl; i++) {

			YFCElement qryTyp = qryTypeNodes.item(i);

			qryTypeDescHashMap.put(qryTyp.getAttribute("QueryType"), qryTyp.getAttribute("QueryTypeDesc"));

		}

		// A single EQ entry, whose description is looked up from the map just filled.
		defaultQueryTypeList = YFCDocument.getDocumentFor("<QueryType QueryType=\"EQ\"/>").getDocumentElement();

		defaultQueryTypeList.setAttribute("QueryTypeDesc", qryTypeDescHashMap.get("EQ"));

	}

	private YFCElement getModelTemplate(Element outEl){
		YFCElement modelTemplateYFCElement = null;

		NodeList modelTemplates = outEl.getElementsByTagName("ModelTemplate");
		// A wrapper is built only when exactly one ModelTemplate element exists; otherwise null is
		// returned.
		if(modelTemplates.getLength() == 1){
			Node modelTemplateNode = modelTemplates.item(0);
			Element modelTemplateElement = modelTemplateNode.getOwnerDocument().getDocumentElement();
			modelTemplateYFCElement = SCUIPlatformUtils.getYFCElementFor(modelTemplateElement);

			return (modelTemplateYFCElement);
		}
		return modelTemplateYFCElement;
	}

	private void updateNode(YFCElement element,SCUIContext uiContext){

		ULocale uLocale = SBCUtils.getULocale(uiContext);

		YFCNodeList<YFCElement> qryTypeNodes = element.getElementsByTagName("QueryType");
		// Created before the loop, so an attribute with Dynamic="true" still gets an empty
		// SupportedQueryTypes child.
		YFCElement supportedQryTypes = element.createChild("SupportedQueryTypes");

		for(int i = qryTypeNodes.getLength(); i > 0; i--){
			YFCElement qryTypeElem = qryTypeNodes.item(i-1);
			if(qryTypeElem.hasAttribute("QueryType")) {
				// A description already on the element is only localized. Otherwise the
				// description is looked up by QueryType code in the map; for example, code EQ
				// takes the map's EQ text and then localizes it.
				if(qryTypeElem.hasAttribute("QueryTypeDesc")){
					String name = qryTypeElem.getAttribute("QueryTypeDesc");
					String localizedName = SCUILocalizationHelper.getString(uiContext, name);
					qryTypeElem.setAttribute("QueryTypeDesc", localizedName);
				}
				else{
					String name = qryTypeDescHashMap.get(qryTypeElem.getAttribute("QueryType"));
					String localizedName = SCUILocalizationHelper.getString(uiContext, name);
					qryTypeElem.setAttribute("QueryTypeDesc", localizedName);
				} }
			// Copies are made only for attributes whose Dynamic is not "true", compared
			// case-insensitively in the user's locale.
			if(!YFCCommon.equalsIgnoreCase("true", element.getAttribute("Dynamic"), uLocale)){
				supportedQryTypes.importNode(qryTypeElem);
			}

		}

		if(YFCCommon.equalsIgnoreCase("true", element.getAttribute("Dynamic"), uLocale)){
			return;
		}
		// For non-dynamic attributes, QueryTypes is removed. At most one of String, Numeric and
		// Date QueryTypes is also removed, the first present in that order.
		if (element.getChildElement("QueryTypes") != null){
			element.removeChild(element.getChildElement("QueryTypes"));
		}
		if (element.getChildElement("StringQueryTypes") != null){
			element.removeChild(element.getChildElement("StringQueryTypes"));
		}
		else if(element.getChildElement("NumericQueryTypes") != null){
			element.removeChild(element.getChildElement("NumericQueryTypes"));
		}
		else if (element.getChildElement("DateQueryTypes") != null){
			element.removeChild(element.getChildElement("DateQueryTypes"));
		}


	}

	/**
	 * Keeps a non-empty DefaultQueryType as it is. Otherwise it uses the first QueryType code
	 * under the element. For example, with no default and codes EQ then LIKE, the result is "EQ".
	 * With no QueryType elements it sets an empty string.
	 */
	private void updateDefaultQueryType(YFCElement element){

		String defaultQryType = "";
		YFCNodeList<YFCElement> qryTypeElem = element.getElementsByTagName("QueryType");

		if(element.hasAttribute("DefaultQueryType")){
			defaultQryType = element.getAttribute("DefaultQueryType");
		}

		String firstQryTypeName = "";
		for(int i=0;i<qryTypeElem.getLength();i++){

			YFCElement node = qryTypeElem.item(i);
			String qryTypeName = node.getAttribute("QueryType");
			if(i == 0){
				firstQryTypeName = qryTypeName;
			}

			if(defaultQryType.equals(qryTypeName)){
				break;
			}

		}

		if(YFCCommon.isVoid(defaultQryType))
		{
			defaultQryType = firstQryTypeName;
		}

		element.setAttribute("DefaultQueryType", defaultQryType);

	}

	/**
	 * Looks up the attribute's UI data type by its DataType attribute, or else by its Name. A
	 * numeric type selects NumericQueryTypes. Otherwise the base XSD type is compared with date,
	 * dateTime and time for DateQueryTypes, and with string for StringQueryTypes. Anything else
	 * gets only the default EQ entry.
	 */
	private YFCElement getSupportedQueryTypes(YFCElement element){

		YFCElement supportedQryTypes = YFCDocument.createDocument("SupportedQueryTypes").getDocumentElement();


		YFCDataTypeRepository.DataType datatype = null ;

		String baseXSDType = "";
		String attributeToDtTyp="";

		if(element.hasAttribute("DataType")){
			attributeToDtTyp = element.getAttribute("DataType");
		}else if(element.hasAttribute("Name")){
			attributeToDtTyp = element.getAttribute("Name");
		}


		datatype = dataTypeRepository.getUIDataType(dataTypeRepository.getDataTypeForAttribute(attributeToDtTyp));
		if(datatype != null) {
			baseXSDType = datatype.getBaseXSDType();
		}
		if(SCUIUtils.isVoid(datatype) || !datatype.isNumeric()){
			if(baseXSDType == "date" || baseXSDType == "dateTime" || baseXSDType == "time"){
				importQueryTypes(supportedQryTypes,queryTypeList.getChildElement("DateQueryTypes"));
			}
			else if(baseXSDType == "string"){
				importQueryTypes(supportedQryTypes,queryTypeList.getChildElement("StringQueryTypes"));
			}else {
				supportedQryTypes.importNode(defaultQueryTypeList);
			}
		}
		else{
			importQueryTypes(supportedQryTypes,queryTypeList.getChildElement("NumericQueryTypes"));
		}



		return supportedQryTypes;
	}

	/**
	 * Copies every QueryType child of the chosen group into the target element.
	 */
	private void importQueryTypes(YFCElement elem, YFCElement qryTypList){
		YFCIterable<YFCElement> queryTypeListIterator = qryTypList.getChildren("QueryType");
		while(queryTypeListIterator.hasNext()){
			elem.importNode(queryTypeListIterator.next());

		}
	}
}
