/*
 * Mashup that builds the advanced-search attribute metadata for a screen, with localized names,
 * the supported query types for each attribute and a default query type. It reads the screen's XML
 * from a base folder and an extension folder and merges extension entries into the base by Name
 * and Action. execute must first run getQueryTypeList, which fills queryTypeList, the description
 * map and the single-EQ fallback element; getSupportedQueryTypes and updateNode read these
 * afterwards. These are instance fields, so their values persist between calls on the same
 * instance.
 */
package com.obbenor.sbc.common.advancedsearch;

import com.obbenor.baseutil.SCUtil;
import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.sbc.common.SBCMetaDataHelper;
import com.obbenor.sbc.common.util.SBCUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.extensions.ISCUIMashup;
import com.obbenor.ui.web.framework.helpers.SCUILocalizationHelper;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.framework.utils.SCUIJSONUtils;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.obbenor.ui.web.platform.utils.SCUIPlatformUtils;
import com.yantra.yfc.core.YFCIterable;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.ui.backend.util.APICall;
import com.yantra.yfc.ui.backend.util.APIManager;
import com.yantra.yfc.util.YFCDataTypeRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SBCAdvancedSearchMashup implements ISCUIMashup {

	/**
	 * Maps an attribute's DataType or Name to a UI data type, which decides the group of query
	 * types it gets.
	 */
	YFCDataTypeRepository dataTypeRepository = YFCDataTypeRepository
			.getInstance();
	/**
	 * The API output with the query type groups. It is null until getQueryTypeList runs.
	 */
	YFCElement queryTypeList = null;
	YFCElement defaultQueryTypeList = null;
	/**
	 * Maps a query type code, such as "EQ", to its description key. Entries from every call
	 * accumulate, and a later value replaces an earlier one for the same code.
	 */
	HashMap<String, String> qryTypeDescHashMap = new HashMap<String, String>();

	@Override
	public Object execute(Object input, SCUIMashupMetaData mashupMetaData,
			SCUIContext uiContext) {
		Object savedSearchData = uiContext
				.getAttribute("getSavedSearchDetailsOutput");
		// When saved search details are already in the context, only go on
		// for an advanced saved search that came with advanced search input.
		if (!SCUtil.isVoid(savedSearchData)) {
			Element savedSearchElement = (Element) savedSearchData;
			String savedSearchXml = SCUIPlatformUtils.getYFCElementFor(savedSearchElement)
					.toString();
			// The test is a substring search on the serialized XML, so "AdvancedSearch" anywhere
			// in the element passes it.
			if (!savedSearchXml.contains("AdvancedSearch")
					|| SCUtil.isVoid(uiContext
							.getWebContext()
							.getRequest()
							.getParameter(
									"getAdvancedSearchParams_input"))) {
				return null;
			}
		}
		getQueryTypeList(uiContext);
		YFCElement metaData = getAdvancedSearchMetaData(uiContext);
		YFCIterable<YFCElement> attributeNodeList = metaData
				.getChildren("Attribute");
		while (attributeNodeList.hasNext()) {
			YFCElement element = attributeNodeList.next();
			// An attribute that declares no query type group gets a SupportedQueryTypes element
			// chosen from its data type. One that declares a group has that group rebuilt in
			// place.
			if (element.getChildElement("StringQueryTypes") == null
					&& element.getChildElement("NumericQueryTypes") == null
					&& element.getChildElement("DateQueryTypes") == null) {
				element.importNode(getSupportedQueryTypes(element));
			} else {
				updateNode(element, uiContext);
			}
			// Runs after the query types are in place because it reads the QueryType descendants
			// chosen above.
			updateDefaultQueryType(element);
			String nameKey = "";
			// DisplayName, if present, is used as the localization key, otherwise Name is, and the
			// localized text is written back to DisplayName.
			if (element.hasAttribute("DisplayName")) {
				nameKey = element.getAttribute("DisplayName");
			} else {
				nameKey = element.getAttribute("Name");
			}
			String localizedName = SCUILocalizationHelper.getString(uiContext, nameKey);
			element.setAttribute("DisplayName", localizedName);
		}
		return SBCUtils.getElementFor(metaData);
	}

	private void updateNode(YFCElement element, SCUIContext uiContext) {
		// Collects every QueryType descendant, localizes its description and copies it into a new
		// SupportedQueryTypes child.
		YFCNodeList<YFCElement> qryTypeNodes = element
				.getElementsByTagName("QueryType");
		YFCElement supportedQryTypes = element.createChild("SupportedQueryTypes");
		// Visits the nodes from last to first, so each is imported in reverse document order.
		for (int i = qryTypeNodes.getLength(); i > 0; i--) {
			YFCElement qryTypeElem = qryTypeNodes.item(i - 1);
			// Entries without a QueryType code are copied unchanged. Entries without their own
			// description get the key mapped from the API list for their code.
			if(qryTypeElem.hasAttribute("QueryType")) {
				if (qryTypeElem.hasAttribute("QueryTypeDesc")) {
					String descKey = qryTypeElem.getAttribute("QueryTypeDesc"); 
					String localizedDesc = SCUILocalizationHelper.getString(uiContext, descKey);
					qryTypeElem.setAttribute("QueryTypeDesc",localizedDesc);
				} else {
					String descKey = qryTypeDescHashMap.get(qryTypeElem.getAttribute("QueryType"));
					String localizedDesc = SCUILocalizationHelper.getString(uiContext, descKey);
					qryTypeElem.setAttribute("QueryTypeDesc", localizedDesc);				
				}				
			}
			supportedQryTypes.importNode(qryTypeElem);
		}
		// Only the first group found, checked in the order String, Numeric, Date, is removed.
		if (element.getChildElement("StringQueryTypes") != null) {
			element.removeChild(element.getChildElement("StringQueryTypes"));
		} else if (element.getChildElement("NumericQueryTypes") != null) {
			element.removeChild(element.getChildElement("NumericQueryTypes"));
		} else if (element.getChildElement("DateQueryTypes") != null) {			
			element.removeChild(element.getChildElement("DateQueryTypes"));
		}
	}

	/**
	 * Keeps DefaultQueryType when it matches a listed code. Otherwise it uses the first listed
	 * code only when the default is blank and no EQ was seen, and "EQ" in every other case. For
	 * example, [LIKE, GT] with "" gives LIKE, [LIKE, EQ] with "" gives EQ, and [LIKE] with "BAD"
	 * gives EQ.
	 */
	private void updateDefaultQueryType(YFCElement element) {
		String defaultQryType = "";
		YFCNodeList<YFCElement> qryTypeElem = element.getElementsByTagName("QueryType");
		if(element.hasAttribute("DefaultQueryType"))
			defaultQryType = element.getAttribute("DefaultQueryType");
		boolean hasEquals = false;
		boolean isDefaultQryTypeValid = false;
		for(int i = 0; i < qryTypeElem.getLength();i++){
			if(qryTypeElem.item(i).getAttribute("QueryType").equals(defaultQryType)){
				isDefaultQryTypeValid = true;
				break;
			}
			if(qryTypeElem.item(i).getAttribute("QueryType").equals("EQ")){
				hasEquals = true;
			}
		}
		if(!isDefaultQryTypeValid){
			if(defaultQryType.trim().length() == 0 && !hasEquals){
				defaultQryType = qryTypeElem.item(0).getAttribute("QueryType");
			}else{
				defaultQryType = "EQ";
			}			
		}
		element.setAttribute("DefaultQueryType", defaultQryType);
	}

	/**
	 * Uses DataType when present, else Name, to look up the data type. Numeric types get
	 * NumericQueryTypes; base types date, dateTime and time get DateQueryTypes; string gets
	 * StringQueryTypes; anything else gets only the EQ fallback.
	 */
	private YFCElement getSupportedQueryTypes(YFCElement element) {
		YFCElement supportedQryTypes = YFCDocument.createDocument(
				"SupportedQueryTypes").getDocumentElement();
		YFCDataTypeRepository.DataType datatype = null;
		String baseXSDType = "";
		String attributeToDtTyp = "";
		if (element.hasAttribute("DataType")) {
			attributeToDtTyp = element.getAttribute("DataType");
		} else if (element.hasAttribute("Name")) {
			attributeToDtTyp = element.getAttribute("Name");
		}
		datatype = dataTypeRepository.getUIDataType(dataTypeRepository
				.getDataTypeForAttribute(attributeToDtTyp));
		if (datatype != null) {
			baseXSDType = datatype.getBaseXSDType();
		}
		// The numeric check comes before the base-type tests, so a numeric type takes the numeric
		// list whatever its base type.
		if (!SCUIUtils.isVoid(datatype) && datatype.isNumeric()) {
			importQueryTypes(supportedQryTypes,
					queryTypeList.getChildElement("NumericQueryTypes"));
		} else if ("date".equals(baseXSDType) || "dateTime".equals(baseXSDType)
				|| "time".equals(baseXSDType)) {
			importQueryTypes(supportedQryTypes,
					queryTypeList.getChildElement("DateQueryTypes"));
		} else if ("string".equals(baseXSDType)) {
			importQueryTypes(supportedQryTypes,
					queryTypeList.getChildElement("StringQueryTypes"));
		} else {
			supportedQryTypes.importNode(defaultQueryTypeList);
		}
		return supportedQryTypes;
	}

	/**
	 * Copies each QueryType child of the chosen group from the API output into the target element.
	 */
	private void importQueryTypes(YFCElement elem, YFCElement qryTypList) {
		YFCIterable<YFCElement> queryTypeListIterator = qryTypList
				.getChildren("QueryType");
		while (queryTypeListIterator.hasNext()) {
			elem.importNode(queryTypeListIterator.next());
		}
	}

	private YFCElement getAdvancedSearchMetaData(SCUIContext uiContext) {		
		String inputJson = uiContext.getWebContext().getRequest().getParameter("getAdvancedSearchParams_input");		
		// The request's JSON input is converted to XML, and its root's ScreenContext attribute
		// names the metadata file. For example, "OrderSearch" reads OrderSearch.xml from both
		// folders.
		String fileName = SCUIJSONUtils.getXmlFromJSON(inputJson).getDocumentElement().getAttribute("ScreenContext");
		String path = "/sbc/metadata/advancedsearch/";
		Element elem = SBCMetaDataHelper.getData(uiContext, path, fileName);
		String extnPath = "/extn/sbc/metadata/advancedsearch/";
		Element extnElem = SBCMetaDataHelper.getData(uiContext, extnPath, fileName);
		if(!SCUIUtils.isVoid(extnElem)){
			// The extension entries are merged into the base element in place before it is
			// converted.
			mergeAttribs(elem,extnElem);
		}
		return SCUIPlatformUtils.getYFCElementFor(elem);	
	}

	/**
	 * Matches attributes by Name. For an existing name, DELETE removes it, MODIFY merges its query
	 * types, and ADD replaces it with the extension's element imported under the root. For a new
	 * name, only ADD has an effect; other actions are ignored.
	 */
	private void mergeAttribs(Element elem, Element extnElem) {
		Map origElems = getAttribElements(elem);
		Map extnElems = getAttribElements(extnElem);
		Iterator iterator = extnElems.keySet().iterator();
		while(iterator.hasNext()){
			String key = (String)iterator.next();
			Element extnAttr = (Element)extnElems.get(key);
			String action = extnAttr.getAttribute("Action");
			if(origElems.containsKey(key)){
				Element origAttr = (Element)origElems.get(key);
				if(SCUIUtils.equals(action, "DELETE")){
					origAttr.getParentNode().removeChild(origAttr);
					origElems.remove(key);
				}else if(SCUIUtils.equals(action, "MODIFY")){
					mergeQryTypes(origAttr,extnAttr);
	            }else if(SCUIUtils.equals(action, "ADD")){
	            	origAttr.getParentNode().removeChild(origAttr);
		            SCXmlUtils.importElement(elem, extnAttr);
	            }
            }else{
            	if(SCUIUtils.equals(action, "ADD")){
            		SCXmlUtils.importElement(elem, extnAttr);
	            	origElems.put(key, extnAttr);
            	}
            }
        }
    }

	/**
	 * Maps each Attribute element by its Name. With duplicate names, the last one returned wins.
	 */
	private Map getAttribElements(Element elem) {
		Map map = new HashMap();
		ArrayList attributeNodes = SCXmlUtils.getElements(elem, "Attribute");
		Iterator iterator = attributeNodes.iterator();
		while(iterator.hasNext()){
			Element attr = (Element)iterator.next();
	        String name = attr.getAttribute("Name");
	        map.put(name, attr);
        }
		return map;
    }
	
	/**
	 * For codes present in both, only DELETE has an effect and removes the base QueryType. Codes
	 * found only in the extension are ignored.
	 */
	private void mergeQryTypes(Element elem, Element extnElem) {
		Map origElems = getQryTypes(elem);
		Map extnElems = getQryTypes(extnElem);
		Iterator iterator = extnElems.keySet().iterator();
		while(iterator.hasNext()){
			String key = (String)iterator.next();
			if(origElems.containsKey(key)){
				Element extnQryType = (Element)extnElems.get(key);
				Element origQryType = (Element)origElems.get(key);
				String action = extnQryType.getAttribute("Action");
				if(SCUIUtils.equals(action, "DELETE")){
					origQryType.getParentNode().removeChild(origQryType);
				}
            }
        }
    }
		
	/**
	 * Maps every QueryType descendant by its code. With duplicate codes, the later one in document
	 * order replaces the earlier one.
	 */
	private Map getQryTypes(Element elem) {
		Map map = new HashMap();
		NodeList qryTypeNodes = elem.getElementsByTagName("QueryType");
		for(int i = 0; i < qryTypeNodes.getLength();i++){
            Element qryType = (Element)qryTypeNodes.item(i);
            String name = qryType.getAttribute("QueryType");
            map.put(name, qryType);
        }
		return map;
    }
	
	private void getQueryTypeList(SCUIContext uiContext) {
		YFCElement queryTypeListInput = YFCDocument.createDocument(
				"QueryTypeList").getDocumentElement();
		// Calls the API with an empty QueryTypeList input. Its output must exist before the
		// description map is built from it.
		APICall apiCall = new APICall("getQueryTypeList", null,
				queryTypeListInput, null, null, false, false);		
		try {
			this.queryTypeList = SCUIPlatformUtils.invokeXAPI(apiCall,
					queryTypeListInput, uiContext);
		} catch (APIManager.XMLExceptionWrapper e) {
			throw e;
		}
		createQryTypeDescHashMap();
	}

	/**
	 * Builds the code-to-description map and then the single EQ fallback element, which takes EQ's
	 * description from that map, so the map must be filled first.
	 */
	private void createQryTypeDescHashMap() {
		YFCNodeList<YFCElement> qryTypeNodes = queryTypeList
				.getElementsByTagName("QueryType");
		for (int i = 0; i < qryTypeNodes.getLength(); i++) {
			YFCElement qryTyp = qryTypeNodes.item(i);
			qryTypeDescHashMap.put(qryTyp.getAttribute("QueryType"),
					qryTyp.getAttribute("QueryTypeDesc"));
		}
		this.defaultQueryTypeList = YFCDocument
				.getDocumentFor("<QueryType QueryType=\"EQ\"/>")
				.getDocumentElement();
		defaultQueryTypeList.setAttribute("QueryTypeDesc",
				qryTypeDescHashMap.get("EQ"));
	}
}
