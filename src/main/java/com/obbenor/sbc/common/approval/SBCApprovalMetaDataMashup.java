/*
 * Builds the approval screen metadata that a UI mashup returns for a screen context read from the
 * request. The flow starts in execute. It loads the query type list through an XAPI and fills
 * instance fields with it. It then reads the base and extension metadata files and merges the
 * extension's domains, attributes and query types into the base by their Action markers. Finally
 * it localizes labels and gives each Attribute a SupportedQueryTypes child and a DefaultQueryType.
 * The fields are filled in each execute call before the attribute steps read them, so
 * getQueryTypeList must run first.
 */
package com.obbenor.sbc.common.approval;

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
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.ui.backend.util.APICall;
import com.yantra.yfc.ui.backend.util.APIManager;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfc.util.YFCDataTypeRepository;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SBCApprovalMetaDataMashup implements ISCUIMashup	{
	
	/**
	 * Shared singleton used by getSupportedQueryTypes to turn an attribute's DataType or Name into
	 * a UI data type.
	 */
	YFCDataTypeRepository dataTypeRepository = YFCDataTypeRepository.getInstance();
	/**
	 * Result of the getQueryTypeList XAPI, replaced on each execute call; getSupportedQueryTypes
	 * reads its Numeric, Date and String lists.
	 */
	YFCElement queryTypeList = null;
	/**
	 * Single EQ QueryType element, rebuilt in createQryTypeDescHashMap, used when no typed list
	 * applies.
	 */
	YFCElement defaultQueryTypeList = null;
	/**
	 * Maps a QueryType code to the description the XAPI returned for it. Entries from earlier
	 * calls stay, and a later call overwrites a code it returns again.
	 */
	HashMap<String, String> qryTypeDescHashMap = new HashMap<String, String>();

    private static YFCLogCategory cat =  YFCLogCategory.instance(SBCApprovalMetaDataMashup.class.getName());
	



	/**
	 * The order is fixed: the query type lookup must be filled before updateNode reads
	 * descriptions from it. Only the first ResultPanel has its configuration labels localized.
	 * Every Domain and Attribute gets a DisplayName, localized from its DisplayName if present,
	 * else from its Name. Runtime errors are logged and rethrown unchanged.
	 */
	public Object execute(Object input, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext)
			 {
		try{
		getQueryTypeList(uiContext);
		YFCElement metaData = getApprovalMetaData(uiContext);
		
		YFCNodeList<YFCElement> resultPanels = metaData.getElementsByTagName("ResultPanel");
		if(resultPanels.getLength()>0)
		{
			readResultPanelData(resultPanels.item(0), uiContext);
		}

		YFCNodeList<YFCElement> domainNodes = metaData.getElementsByTagName("Domain");
		for(int i=0;i<domainNodes.getLength();i++)
		{
			YFCElement element = domainNodes.item(i);
			String key = "";
			if (element.hasAttribute("DisplayName")) {
				key = element.getAttribute("DisplayName");
			} else {
				key = element.getAttribute("Name");
			}			
			String localized  = SCUILocalizationHelper.getString(uiContext, key);
			element.setAttribute("DisplayName", localized);
		}
		
		YFCNodeList<YFCElement> attributeNodes = metaData.getElementsByTagName("Attribute");
		for(int i=0;i<attributeNodes.getLength();i++)
		{
			YFCElement element = attributeNodes.item(i);
			updateNode(element, uiContext);
			// Runs after updateNode, so it sees the QueryType elements as updateNode left them.
			updateDefaultQueryType(element);
			
			String key = "";
			if (element.hasAttribute("DisplayName")) {
				key = element.getAttribute("DisplayName");
			} else {
				key = element.getAttribute("Name");
			}			
			String localized  = SCUILocalizationHelper.getString(uiContext, key);
			element.setAttribute("DisplayName", localized);
		}
		return SBCUtils.getElementFor(metaData);
		}
		catch(RuntimeException e)
		{
			cat.error("Error while fetching approval metadata:", e);
			throw e;
		}		
	}

	/**
	 * Localizes ConfigLabel in place on every Configuration descendant of the panel;
	 * configurations without that attribute are left untouched.
	 */
	private void readResultPanelData(YFCElement resultPanel, SCUIContext uiContext) {
		YFCNodeList<YFCElement> configs = resultPanel.getElementsByTagName("Configuration");
		for(int j=0;j<configs.getLength();j++)
		{
			YFCElement config = configs.item(j);
			if(config.hasAttribute("ConfigLabel")){
				String localized  = SCUILocalizationHelper.getString(uiContext,  config.getAttribute("ConfigLabel") );
				config.setAttribute("ConfigLabel", localized);
			}
		}
	}

	/**
	 * Every attribute gets a SupportedQueryTypes child, but it stays empty for dynamic ones.
	 * Non-dynamic attributes get copies of their QueryType descendants there, with localized
	 * descriptions. Their source lists are then removed.
	 */
	private void updateNode(YFCElement element,SCUIContext uiContext) {
								
		// create the supported query types node
		
		YFCNodeList<YFCElement> qryTypeNodes = element.getElementsByTagName("QueryType");
		
		YFCElement supportedQryTypes = element.createChild("SupportedQueryTypes");	
		
		// A description set in the metadata is localized as is; otherwise the
		// description returned by the query type XAPI is used
		
		// The count is taken once: the copies made below are QueryType elements of this attribute
		// too, and come after the ones listed, so the listed order is kept.
		for (int i = 0, len = qryTypeNodes.getLength(); i < len; i++) {
			YFCElement qryTypeElem = qryTypeNodes.item(i);
			if (qryTypeElem.hasAttribute("QueryType")){
				if (qryTypeElem.hasAttribute("QueryTypeDesc")){
					String key  = qryTypeElem.getAttribute("QueryTypeDesc");
					String localized  = SCUILocalizationHelper.getString(uiContext, key);
					qryTypeElem.setAttribute("QueryTypeDesc", localized);
				}
				else {
					// Depends on getQueryTypeList having filled the map; the code's XAPI
					// description becomes the localization key.
					String key  = qryTypeDescHashMap.get(qryTypeElem.getAttribute("QueryType"));
					String localized  = SCUILocalizationHelper.getString(uiContext, key);
					qryTypeElem.setAttribute("QueryTypeDesc", localized);
				}					
			}
			if(!YFCCommon.equalsIgnoreCase("true",element.getAttribute("Dynamic"), SBCUtils.getULocale(uiContext))){
				// dynamic attributes get no supported query types
				supportedQryTypes.importNode(qryTypeElem);			
			}
		}
	
		// Dynamic attributes return here, so their QueryTypes and typed list children are not
		// removed.
		if(YFCCommon.equalsIgnoreCase("true",element.getAttribute("Dynamic"), SBCUtils.getULocale(uiContext))){
			return;
		}
			
				
		if (element.getChildElement("QueryTypes") != null){
			element.removeChild(element.getChildElement("QueryTypes"));
		}
		// QueryTypes is always removed when present. After it, at most one of the string, numeric
		// and date lists is removed, checked in that order.
		if (element.getChildElement("StringQueryTypes") != null){
			element.removeChild(element.getChildElement("StringQueryTypes"));
		}
		else if (element.getChildElement("NumericQueryTypes") != null){
			element.removeChild(element.getChildElement("NumericQueryTypes"));
		}
		else if (element.getChildElement("DateQueryTypes") != null){
			element.removeChild(element.getChildElement("DateQueryTypes"));
		}	
	}
		
	
	/**
	 * The loop only records the first QueryType name in document order; the break does not change
	 * that. For example, with no DefaultQueryType and query types EQ then LIKE, the attribute gets
	 * DefaultQueryType EQ. A value already set is written back unchanged, even if it matches no
	 * listed type. With no QueryType elements and no default, it is set to an empty string.
	 */
	private void updateDefaultQueryType(YFCElement element) {
		String defaultQryType = "";
		YFCNodeList<YFCElement> qryTypeElem = element.getElementsByTagName("QueryType");
		if (element.hasAttribute("DefaultQueryType")){
			defaultQryType =  element.getAttribute("DefaultQueryType");
		}
		
		String firstQryTypeName = "";
		for (int i=0; i<qryTypeElem.getLength(); i++) {
			String qryTypeName = qryTypeElem.item(i).getAttribute("QueryType");
			if (i == 0) {
				firstQryTypeName = qryTypeName;
			}
			if (defaultQryType.equals(qryTypeName)) {
				break;
			}
		}
		if (YFCCommon.isVoid(defaultQryType)){
			defaultQryType = firstQryTypeName;
		}
		element.setAttribute("DefaultQueryType", defaultQryType);		
	}

	/**
	 * Chooses a query type list by the attribute's UI data type. A numeric type takes
	 * NumericQueryTypes. A date, dateTime or time base type takes DateQueryTypes, and a string
	 * base type takes StringQueryTypes. Anything else, including an unresolved type, gets only the
	 * default EQ element.
	 */
	private YFCElement getSupportedQueryTypes(YFCElement element)
	{
		YFCElement supportedQryTypes = YFCDocument.createDocument("SupportedQueryTypes").getDocumentElement();
		
		YFCDataTypeRepository.DataType datatype = null;
		String baseXSDType = "";

		// resolve the data type from the DataType attribute, falling back to the attribute name
		String attributeToDtTyp = "";
		if (element.hasAttribute("DataType")) attributeToDtTyp = element.getAttribute("DataType");
		else if (element.hasAttribute("Name")) attributeToDtTyp = element.getAttribute("Name");
		// The type is looked up by DataType if set, otherwise by Name, and otherwise by an empty
		// string.
		datatype = dataTypeRepository.getUIDataType(dataTypeRepository.getDataTypeForAttribute(attributeToDtTyp));
		
		if(datatype!=null){
		baseXSDType = datatype.getBaseXSDType();
		}
		
		if(!SCUIUtils.isVoid(datatype) && datatype.isNumeric()){
			importQueryTypes(supportedQryTypes, queryTypeList.getChildElement("NumericQueryTypes"));								
		}
		else if(baseXSDType== "date"|| baseXSDType=="dateTime" || baseXSDType== "time"){
			importQueryTypes(supportedQryTypes,queryTypeList.getChildElement("DateQueryTypes"));
		}
		else if(baseXSDType =="string"){
			importQueryTypes(supportedQryTypes, queryTypeList.getChildElement("StringQueryTypes"));								
		}
		else{
			supportedQryTypes.importNode(defaultQueryTypeList);	
		}
	
		return supportedQryTypes;
	}

	/**
	 * Copies only the direct QueryType children of the given list into elem, keeping their order.
	 */
	private void importQueryTypes(YFCElement elem, YFCElement qryTypList) {
		YFCIterable<YFCElement> queryTypeListIterator = qryTypList.getChildren("QueryType");
		while (queryTypeListIterator.hasNext())
		{
			YFCElement childElement = queryTypeListIterator.next();
			elem.importNode(childElement);
		}
	}

	/**
	 * The screen context from the JSON request parameter names the file to read from both metadata
	 * folders. It must pass the folder check for both the base and the extension folder. The
	 * extension file is merged into the base only when it returns a non-void element.
	 */
	private YFCElement getApprovalMetaData(
			SCUIContext uiContext) {
		String inputJson = uiContext.getWebContext().getRequest().getParameter("getApprovalMeta_input");
		String fileName = SCUIJSONUtils.getXmlFromJSON(inputJson).getDocumentElement().getAttribute("ScreenContext");
		String path = BASE_PATH + "approval/";
		String extnPath = EXTN_BASE_PATH + "approval/";
		if (!isWithinFolder(path, fileName) || !isWithinFolder(extnPath, fileName)) {
			throw new IllegalArgumentException("Invalid screen context: " + fileName);
		}
		Element elem = SBCMetaDataHelper.getData(uiContext, path, fileName);
		Element extnElem = SBCMetaDataHelper.getData(uiContext, extnPath, fileName);
		if(!SCUIUtils.isVoid(extnElem)){
			mergeDomains(elem, extnElem);
		}
		return SCUIPlatformUtils.getYFCElementFor(elem);
	}

	/**
	 * Normalizes both paths after turning backslashes into slashes, so a name such as "..\\x" is
	 * treated like "../x". With folder "/sbc/metadata/approval/" and name "../x", the resolved
	 * path is /sbc/metadata/x, which is outside the folder, so the result is false. A name that
	 * cannot form a path also gives false, while a null name passes.
	 */
	private static boolean isWithinFolder(String folder, String name) {
		if (name == null) {
			return true;
		}
		try {
			Path base = Paths.get(folder).normalize();
			Path resolved = base.resolve(name.replace('\\', '/')).normalize();
			return resolved.startsWith(base);
		} catch (InvalidPathException e) {
			return false;
		}
	}
	

	/**
	 * Order and OrderLine are merged attribute by attribute, using the first Attributes element on
	 * each side. Any other extension domain is copied only when the base has no domain of that
	 * name, so an existing base domain is never changed by it.
	 */
	private void mergeDomains(Element elem, Element extnElem) {
		Map origElems = getDomainElements(elem);
		Map extnElems = getDomainElements(extnElem);
		
		Element orderLevel = (Element)origElems.get("Order");
		Element orderLevelExtn = (Element)extnElems.get("Order");
        if(orderLevelExtn != null){
        	List attributes = SCXmlUtils.getElements(orderLevel, "Attributes");
        	List extnAttributes = SCXmlUtils.getElements(orderLevelExtn, "Attributes");
        	if(extnAttributes.size()>0){
        		mergeAttribs((Element)attributes.get(0), (Element)extnAttributes.get(0));
        	}
        }
        Element orderLineLevel = (Element)origElems.get("OrderLine");
		Element orderLineLevelExtn = (Element)extnElems.get("OrderLine");
        if(orderLineLevelExtn!=null){
        	List attributes = SCXmlUtils.getElements(orderLineLevel, "Attributes");
			List extnAttributes = SCXmlUtils.getElements(orderLineLevelExtn, "Attributes");
			if(extnAttributes.size()>0){
				mergeAttribs((Element)attributes.get(0), (Element)extnAttributes.get(0));
			}
		}
        Iterator iterator = extnElems.keySet().iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            String key = (String)iterator.next();
            if(!"Order".equals(key) && !"OrderLine".equals(key))
            {
                Element extnDomain = (Element)extnElems.get(key);
                if(!origElems.containsKey(key))
                {
                    SCXmlUtils.importElement(elem, extnDomain);
                    origElems.put(key, extnDomain);
                }
            }
        } while(true);
	}

	/**
	 * Attributes are matched by Name across all descendants; with duplicate names, the last one in
	 * the map wins. On a match, DELETE removes the base attribute. MODIFY merges query types into
	 * a non-dynamic base attribute, and ADD replaces a non-dynamic base attribute with the
	 * extension copy at the end of elem. A new name is appended only with ADD and when it is not
	 * dynamic. Other actions are ignored.
	 */
	private void mergeAttribs(Element elem, Element extnElem) {
		Map origElems = getAttribElements(elem);
		Map extnElems = getAttribElements(extnElem);
		Iterator iterator = extnElems.keySet().iterator();
		do{
			if(!iterator.hasNext())
				break;
			String key = (String)iterator.next();
			Element extnAttr = (Element)extnElems.get(key);
			String action = extnAttr.getAttribute("Action");
			if(origElems.containsKey(key)){
				Element origAttr = (Element)origElems.get(key);
				if(SCUIUtils.equals(action,"DELETE")){
					origAttr.getParentNode().removeChild(origAttr);
					origElems.remove(key);
				}
				else{
					if(SCUIUtils.equals(action, "MODIFY")){
						if(!"true".equals(origAttr.getAttribute("Dynamic")))
						{
							mergeQryTypes(origAttr,extnAttr);
						}
					}
					else if(SCUIUtils.equals(action, "ADD"))
					{
						if(!"true".equals(origAttr.getAttribute("Dynamic"))){							
							origAttr.getParentNode().removeChild(origAttr);	
							SCXmlUtils.importElement(elem, extnAttr);	
						}
					}
				}
			}
			else if(SCUIUtils.equals(action, "ADD")){
				if(!"true".equals(extnAttr.getAttribute("Dynamic")))
                {
                    SCXmlUtils.importElement(elem, extnAttr);
                    origElems.put(key, extnAttr);
                }
			}
		} while(true);
	}

	/**
	 * Keys every Attribute descendant by its Name; an element without a Name is keyed by the empty
	 * string returned for a missing DOM attribute.
	 */
	private Map getAttribElements(Element elem) {
		Map map = new HashMap();
		NodeList attributeNodes = elem.getElementsByTagName("Attribute");
		for(int i=0;i<attributeNodes.getLength();i++){
			Element attr = (Element)attributeNodes.item(i);
			String name = attr.getAttribute("Name");
			map.put(name, attr);
		}
		return map;
	}

	/**
	 * Collects Domain elements by Name through SCXmlUtils.getElements; a later domain with the
	 * same name replaces the earlier one in the map.
	 */
	private Map getDomainElements(Element elem) {
		Map map = new HashMap();
		ArrayList domainNodes = SCXmlUtils.getElements(elem, "Domain");
		for(Iterator iterator = domainNodes.iterator(); iterator.hasNext();){
			Element domain = (Element)iterator.next();
			String name = domain.getAttribute("Name");
			map.put(name, domain);
		}
		return map;
	}

	/**
	 * Query types are matched by their QueryType code. DELETE removes a matched one. ADD replaces
	 * a matched one, moving the new copy to the end of elem, and appends an unmatched one. Any
	 * other action leaves the base unchanged.
	 */
	private void mergeQryTypes(Element elem, Element extnElem) {
		Map origElems = getQryTypes(elem);
		Map extnElems = getQryTypes(extnElem);
		Iterator iterator = extnElems.keySet().iterator();
		do{
			if(!iterator.hasNext())
				break;
			String key = (String)iterator.next();
			Element extnQryType = (Element)extnElems.get(key);
			String action = extnQryType.getAttribute("Action");
			if(origElems.containsKey(key)){
				Element origQryType = (Element)origElems.get(key);
				if(SCUIUtils.equals(action,"DELETE")){
					origQryType.getParentNode().removeChild(origQryType);
				}
				else if(SCUIUtils.equals(action,"ADD")){
					origQryType.getParentNode().removeChild(origQryType);
					SCXmlUtils.importElement(elem, extnQryType);
				}
			}
			else if(SCUIUtils.equals(action, "ADD")){
				SCXmlUtils.importElement(elem, extnQryType);
				origElems.put(key, extnQryType);
			}
		} while(true);		
	}

	private Map getQryTypes(Element elem) {
		Map map = new HashMap();
		NodeList qryTypeNodes = elem.getElementsByTagName("QueryType");
		for(int i=0;i<qryTypeNodes.getLength();i++){
			Element qryType = (Element)qryTypeNodes.item(i);
			String name = qryType.getAttribute("QueryType");
			map.put(name, qryType);
		}
		return map;
	}

	private void getQueryTypeList(SCUIContext uiContext) {
		
		// The XAPI input is an empty QueryTypeList element, so no filter is sent.
		YFCElement queryTypeListInput = YFCDocument.createDocument("QueryTypeList").getDocumentElement(); 
		APICall apiCall = new APICall("getQueryTypeList",null,queryTypeListInput,null, null, false, false);
		try {
			queryTypeList =  SCUIPlatformUtils.invokeXAPI(apiCall, queryTypeListInput, uiContext);
		} catch (APIManager.XMLExceptionWrapper e) {
			throw e;
		}
		// Runs only after a successful call, because the lookup map reads the freshly stored
		// queryTypeList.
		createQryTypeDescHashMap();

	}

	private void createQryTypeDescHashMap() {
		YFCNodeList<YFCElement> qryTypeNodes = queryTypeList.getElementsByTagName("QueryType");
		for(int i=0;i<qryTypeNodes.getLength();i++){
			YFCElement qryTyp = qryTypeNodes.item(i);
			qryTypeDescHashMap.put(qryTyp.getAttribute("QueryType"), qryTyp.getAttribute("QueryTypeDesc"));
		}
		// default fall back for attributes without a known data type
		defaultQueryTypeList = YFCDocument.getDocumentFor("<QueryType QueryType=\"EQ\"/>").getDocumentElement();
		// The default EQ element takes the XAPI description for EQ.
		defaultQueryTypeList.setAttribute("QueryTypeDesc", qryTypeDescHashMap.get("EQ"));
	}	
	
	/**
	 * Base and extension metadata roots; getApprovalMetaData appends "approval/" to each before
	 * the folder check.
	 */
	private static final String BASE_PATH = "/sbc/metadata/";
	private static final String EXTN_BASE_PATH = "/extn/sbc/metadata/";
}
