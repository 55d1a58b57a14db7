/*
 * Runs create, modify or delete on saved searches, choosing the action by the Name attribute of
 * the mashup's Action element. Create copies the SearchWrapper XML into the SearchData attribute
 * and calls the common-createSavedSearch mashup, whose output is returned. Modify and delete first
 * fetch the stored details of every listed SavedSearchKey in one getSavedSearchList call built as
 * an Or complex query. Modify then merges new names, search data and favorite flags into those
 * details. Both modify and delete send one call per saved search as a single multi-API call, and
 * for these two actions the method returns an empty Dummy element. A key-to-element map on the
 * instance caches the fetched details while one request is being processed.
 */
package com.obbenor.sbc.common.savedsearch;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.sbc.common.util.SBCUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.extensions.ISCUIMashup;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.obbenor.ui.web.platform.utils.SCUIPlatformUtils;
import com.obbenor.ui.web.platform.utils.SCUIXAPIMashupUtils;
import com.yantra.yfc.core.YFCIterable;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.ui.backend.util.APICall;
import com.yantra.yfc.ui.backend.util.APIManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;

public class SBCManageSavedSearchMashup implements ISCUIMashup {

	private static final long serialVersionUID = -3532341226479250238L;
	/**
	 * Action names compared against the Name attribute of the Action element.
	 */
	String CREATE = "create";
	String MODIFY =	"modify";
	String DELETE =	"delete";
	String createAPI =	"createSavedSearch";
	String modifyAPI =	"modifySavedSearch";
	String deleteAPI =	"deleteSavedSearch";
	String getAPI =	"getSavedSearchList";
	String ACTION_ELEMENT =	"Action";
	String ACTION_ATTRIB =	"Name";
	/**
	 * Maps each SavedSearchKey to its element in the fetched details; it is filled on the first
	 * lookup.
	 */
	HashMap<String, YFCElement> savedSearchListHashMap = new HashMap<>();
	
	
	@Override
	public Object execute(Object input, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// Default result, also returned at once when the input is void.
		Element apiOutput = YFCDocument.createDocument("Dummy").getDocument().getDocumentElement();
		Element inputElem = (Element) input;
		YFCElement savedSearchElem = null;
		
		if(!SCUIUtils.isVoid(inputElem)){
			savedSearchElem = SCUIPlatformUtils.getYFCElementFor(inputElem);
		}else{
			return apiOutput;
		}
		
			
		YFCElement mashupElem = SCUIPlatformUtils.getYFCElementFor(mashupMetaData.getMashupElement());
		
		YFCElement actionElem = mashupElem.getChildElement(ACTION_ELEMENT);
		// With no Action element the action defaults to modify; an Action element with an empty
		// Name means create.
		String action = MODIFY;
		
		if(!SCUIUtils.isVoid(actionElem)){
			action = actionElem.getAttribute(ACTION_ATTRIB);
			if(SCUIUtils.isVoid(action)){
				action = CREATE;
			}
		}
		
		// Modify and delete work on a SavedSearchList; wrap a single SavedSearch into one
		YFCElement savedSearchDetails = null;
		YFCElement searchData = null;
		if(action.equals(MODIFY) || action.equals(DELETE)){
			YFCElement savedSearchList = savedSearchElem.getChildElement("SavedSearchList");
			// Input that already has a SavedSearchList is left as it is; a bare SavedSearch
			// becomes Dummy/SavedSearchList/SavedSearch so that later steps find the list as a
			// child.
			if(SCUIUtils.isVoid(savedSearchList) && savedSearchElem.getNodeName().equals("SavedSearch")){
				YFCElement dummy = YFCDocument.createDocument("Dummy").getDocumentElement();
				savedSearchList = dummy.createChild("SavedSearchList");
				savedSearchList.importNode(savedSearchElem);
				savedSearchElem = dummy;
			}
		}
		
		if(action.equals(CREATE)){
			
			if(!SCUIUtils.isVoid(savedSearchElem)){
				savedSearchElem.setAttribute("Loginid", uiContext.getSecurityContext().getLoginId());
				// The search criteria arrive as XML under SearchData/SearchWrapper and are stored
				// as a string in the SearchData attribute.
				searchData = savedSearchElem.getChildElement("SearchData").getChildElement("SearchWrapper");
				String searchDataXml = searchData.getString();
				savedSearchElem.setAttribute("SearchData",searchDataXml);
			 } 
			// The create result is the only API output this method returns.
			apiOutput = (Element) SCUIMashupHelper.invokeMashup("common-createSavedSearch", SBCUtils.getElementFor(savedSearchElem), uiContext);
		}else if(action.equals(MODIFY)){
			
			// When no listed search has a key, nothing is fetched and nothing is modified.
			savedSearchDetails = getSavedSearchDetailsFor(savedSearchElem, uiContext);		
			if(!SCUIUtils.isVoid(savedSearchDetails)){
				// Changes are made on the fetched elements, so each update sends the full stored
				// record with only the edited values replaced.
				savedSearchDetails = updateSavedSearchDetailsToModify(savedSearchDetails, savedSearchElem);
				callSavedSearchMultiXAPI(savedSearchDetails,uiContext,"common-modifySavedSearch" );
			}
		}
		else if(action.equals(DELETE)){
			savedSearchDetails = getSavedSearchDetailsFor(savedSearchElem, uiContext);
			if(!SCUIUtils.isVoid(savedSearchDetails)){
				callSavedSearchMultiXAPI(savedSearchDetails,uiContext,"common-deleteSavedSearch" );
			}
		}
		// The key cache is filled lazily from one fetch; it is emptied here and again before each
		// update, so a later execute never updates stale elements.
		savedSearchListHashMap.clear();
		return apiOutput;
	}
	
	/**
	 * Returns the fetched details after editing those SavedSearch elements whose keys appear in
	 * the input; input entries whose key was not fetched are skipped.
	 */
	private  YFCElement updateSavedSearchDetailsToModify(YFCElement originalSavedSearchDetails, YFCElement savedSearchElem){
		YFCIterable<YFCElement> inputSavedSearchList = savedSearchElem.getChildElement("SavedSearchList").getChildren("SavedSearch");
		// An earlier execute that failed part way may have left its fetch in the key cache, so
		// the cache is rebuilt from these details.
		savedSearchListHashMap.clear();
		
		while(inputSavedSearchList.hasNext()){
			YFCElement savedSearch = inputSavedSearchList.next();
			YFCElement savedSearchToUpdate = getSavedSearchByKey(originalSavedSearchDetails, savedSearch.getAttribute("SavedSearchKey"));
			if(!SCUIUtils.isVoid(savedSearchToUpdate)){
				
				if(savedSearch.hasAttribute("SearchName")){
					// The new name goes in NewSearchName, and the fetched SearchName is left as it
					// was.
					savedSearchToUpdate.setAttribute("NewSearchName", savedSearch.getAttribute("SearchName"));
				}
				
				YFCElement searchDataElem = savedSearch.getChildElement("SearchData");
				YFCElement searchData = null;
				if(!SCUIUtils.isVoid(searchDataElem)){
					searchData= searchDataElem.getChildElement("SearchWrapper");
				} else {
					// Without new search data, the stored SearchData string is parsed so that only
					// the favorite flag changes.
					searchData = YFCDocument.getDocumentFor(savedSearchToUpdate.getAttribute("SearchData")).getDocumentElement();
				}
				if (savedSearch.hasAttribute("IsFavorite")){
					Boolean isFavorite = savedSearch.getBooleanAttribute("IsFavorite");
					// The true argument lets SearchInfo be created when it is absent. The flag is
					// written as true or false, which the get mashup reads back with
					// getBooleanAttribute.
					searchData.getChildElement("SearchInfo", true).setAttribute("IsFavorite", isFavorite.toString());
					
				}
				// The edited XML is written back as a string into the SearchData attribute.
				savedSearchToUpdate.setAttribute("SearchData", searchData.getString());
			}
			
		}
		
		return originalSavedSearchDetails;
	}
	
	/**
	 * On the first call it maps every SavedSearch under the details, and later calls only look up.
	 * A duplicate key keeps the last element, and an unknown key gives null.
	 */
	private YFCElement getSavedSearchByKey(YFCElement originalSavedSearchDetails, String savedSearchKey){
		if(savedSearchListHashMap.isEmpty()){
			YFCNodeList<YFCElement> savedSearchNodeList = originalSavedSearchDetails.getElementsByTagName("SavedSearch");
			int savedSearchLength = savedSearchNodeList.getLength();
			for(int i=0; i< savedSearchLength; i++){
				YFCElement savedSearchItem = savedSearchNodeList.item(i);
				savedSearchListHashMap.put(savedSearchItem.getAttribute("SavedSearchKey"), savedSearchItem);
			}
		}
		
		return savedSearchListHashMap.get(savedSearchKey);
	}
	
	
	/**
	 * Builds SavedSearch/ComplexQuery/Or with one Exp per input search on SavedSearchKey, so keys
	 * A and B match either record. An entry without a key still adds an Exp with only a Name.
	 * Returns null when no entry had a key.
	 */
	private Element getComplexQueryToFetchDetails(YFCElement savedSearchElem){
		boolean hasSavedSearches = false;
		YFCElement inputToFetchDetails = YFCDocument.createDocument("SavedSearch").getDocumentElement();
		
		YFCElement orElem =inputToFetchDetails.createChild("ComplexQuery").createChild("Or");
		
		YFCIterable<YFCElement> savedSearches = savedSearchElem.getChildElement("SavedSearchList").getChildren("SavedSearch");
		
		while(savedSearches.hasNext()){
			YFCElement savedSearch = savedSearches.next();
			YFCElement expression = orElem.createChild("Exp");
			expression.setAttribute("Name", "SavedSearchKey");
			String savedSearchKey = savedSearch.getAttribute("SavedSearchKey");
			if(!SCUIUtils.isVoid(savedSearchKey)){
				expression.setAttribute("Value", savedSearchKey);
				hasSavedSearches = true;
			}
		}
		
		if(hasSavedSearches){
			return SBCUtils.getElementFor(inputToFetchDetails);
		} else{
			return null;
		}
		
	}
	
	private Element performApiCall(String apiName, Element input, SCUIContext uiContext){
		YFCElement retElem = null;
		YFCElement apiInput = SCUIPlatformUtils.getYFCElementFor(input);
		APICall apiCall = new APICall(apiName, null, apiInput, null, null, false, false);
		try {
	            // An XMLExceptionWrapper raised by the API is rethrown to the caller unchanged.
	            retElem = SCUIPlatformUtils.invokeXAPI(apiCall, apiInput, uiContext);
	         } catch (APIManager.XMLExceptionWrapper e) {
	            throw e;
	         }

         return SBCUtils.getElementFor(retElem);
	}
	
	private void callSavedSearchMultiXAPI(YFCElement savedSearchDetails, SCUIContext uiContext, String manageMashupId){
		
		// Each SavedSearch element of the details becomes one leaf of the multi-API call, built by
		// SBCUtils for the given mashup id.
		if(!SCUIUtils.isVoid(savedSearchDetails) && savedSearchDetails instanceof YFCElement){
			
			Element inputElem = SBCUtils.getElementFor(savedSearchDetails);
			if(!SCUIUtils.isVoid(inputElem)){
				
				ArrayList inputElementsNodeList = SCXmlUtils.getElements(inputElem, "SavedSearch");
				ArrayList leafArray = SBCUtils.getMultiXAPILeafArrayList(inputElementsNodeList, uiContext, manageMashupId);
		        SCUIXAPIMashupUtils.invokeMultiXAPICall(uiContext, null, leafArray);
	
			}

		}
		
	}

	
	/**
	 * Adds the login id to the query and calls getSavedSearchList directly; returns null when the
	 * query has no keys.
	 */
	private YFCElement getSavedSearchDetailsFor(YFCElement savedSearchElem, SCUIContext uiContext){
		Element inputForFetch = getComplexQueryToFetchDetails(savedSearchElem);
		if(!SCUIUtils.isVoid(inputForFetch)){
			inputForFetch.setAttribute("Loginid", uiContext.getSecurityContext().getLoginId());
			Element savedSearchDetails = performApiCall(getAPI,  inputForFetch, uiContext);
			return SCUIPlatformUtils.getYFCElementFor(savedSearchDetails);
		}
		
		return null;
	}
}
