/*
 * Answers a list of recently modified entities for the logged-in user. execute reads an optional
 * RecordsToDisplay count and fetches the user's SEARecentlyModified UI state for application SBC
 * through getUserUiStateList. It splits each state's Definition on pipes into colon-separated
 * entries and turns each entry into an Entity element held in recentlyModified. formatResponse
 * then copies up to recordCount of those elements under an Entities root.
 */
package com.obbenor.sbc.shared.mashups;

import com.obbenor.baseutil.SCXmlUtil;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.extensions.ISCUIMashup;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.obbenor.ui.web.platform.utils.SCUIPlatformUtils;
import com.yantra.yfc.core.YFCIterable;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.ui.backend.util.APICall;
import com.yantra.yfc.ui.backend.util.APIManager;

import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * This mashup is responsible for listing records that have been recently modified by the user
 *
 */
public class SAALoadRecentlyModifiedMashup implements ISCUIMashup {

	/**
	 * Each row holds the modified date at index 0 and the built Entity element at index 1; the
	 * list is rebuilt on each execute call, in loading order.
	 */
	private ArrayList<Object []> recentlyModified = null;

	/**
	 * How many of the newest entities are answered: 10 unless the input supplies RecordsToDisplay.
	 */
	private int recordCount = 10;

	public Object execute(Object input, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		recentlyModified = new ArrayList<Object []>();
		//Get Input for number of records to display
		if(!SCUIUtils.isVoid(((Element)input).getAttribute("RecordsToDisplay"))) {
			recordCount = SCXmlUtil.getIntAttribute(((Element)input), "RecordsToDisplay");
		}
		
		//Get the current recently modified list
		YFCElement userStateList = getRecentlyModified(((Element)input), uiContext);
		
		//Add records from the user state list
		parseAndLoadRecentlyModified(userStateList);
		
		return formatResponse(); 
	}

	/**
	 * Format the response as an Entities element, in reverse order of loading
	 */
	private Object formatResponse() {
		
		YFCElement retVal = YFCDocument.createDocument("Entities").getDocumentElement();
		
		if(!SCUIUtils.isVoid( recentlyModified)) {
			// Starts at the last of the first recordCount loaded rows and walks back to the first.
			// Example: Definition A|B|C with recordCount 2 loads C, B, A, so rows B and C are
			// imported, in that order.
			for(int i= Math.min(recordCount, recentlyModified.size())-1; i>=0; i--) {				
				retVal.importNode((YFCElement)recentlyModified.get(i)[1]);				
			}
		}
		// Returns the underlying DOM element rather than the YFC wrapper.
		return retVal.getOwnerDocument().getDocument().getDocumentElement();
	}

	private YFCElement getRecentlyModified(Element input, SCUIContext uiContext) {
		//Get the display entities of the input
		ArrayList<Element> entityList = new ArrayList<Element>();
		SCXmlUtil.getChildren(input, "DisplayEntity");
		
		String loginid = uiContext.getSecurityContext().getLoginId();
		
		//Prepare Input
        YFCDocument inputDoc = YFCDocument.getDocumentFor("<" +"UserUiState" +" ApplicationName=\""+"SBC"+"\" />");
        YFCElement inputElem = inputDoc.getDocumentElement();
        inputElem.setAttribute("Loginid", loginid);
        inputElem.setAttribute("ComponentName", "SEARecentlyModified");
        
		//Prepare XAPI object
        YFCElement templateElem = YFCDocument.getDocumentFor("<UserUiStateList><UserUiState ComponentName=\"\" Definition=\"\" /></UserUiStateList>").getDocumentElement();          
        
        APICall apiCall = new APICall("getUserUiStateList", inputElem, templateElem, "", "" , false, false);
        		
		try {
            // API failures reach the caller as XMLExceptionWrapper.
            return SCUIPlatformUtils.invokeXAPI(apiCall, inputElem, uiContext);
        }
		catch (APIManager.XMLExceptionWrapper e) {
            throw e;
        }
		
	}

	private void updateEntityList(String newEntity) {

		// Fields are positional: type, key, organization code, name, modified date; any missing
		// trailing field stays empty. Example: PricingRule:K1:ORG1:Promo gives an empty
		// ModifiedDate.
		String []  recentIndividualArray = newEntity.split(":");

		String entityType = "";
		String entityKey = "";
		String orgCode = "";
		String name = "";
		String modifiedDate =  "";

		entityType = recentIndividualArray[0];

		if (recentIndividualArray.length > 1) {
			entityKey = recentIndividualArray[1];
		}

		if (recentIndividualArray.length > 2) {
			orgCode =recentIndividualArray[2];
		}

		if (recentIndividualArray.length > 3) {
			name = recentIndividualArray[3];
		}
		if(recentIndividualArray.length > 4) {
			modifiedDate = recentIndividualArray[4];
		}
		
		Object [] newrecord = new Object[2];
		newrecord[0]= modifiedDate; 
		newrecord[1]= createElem(entityType, entityKey, orgCode, name, modifiedDate);
	
		recentlyModified.add(newrecord);	
	}

	/**
	 * Each entity gets its own document, and formatResponse later imports it into the Entities
	 * result.
	 */
	private YFCElement createElem( String entityType, String entityKey, String orgCode, String name, String modifiedDate) {
		// create element
		YFCElement newEntity = YFCDocument.createDocument("Entity")
				.getDocumentElement();

		newEntity.setAttribute("EntityType",entityType);
		newEntity.setAttribute("Key",entityKey);
		newEntity.setAttribute("OrganizationCode", orgCode);
		newEntity.setAttribute("Name", name);
		newEntity.setAttribute("ModifiedDate", modifiedDate);

		return newEntity;
	}

	
	private void parseAndLoadRecentlyModified(YFCElement userStateData) {
	
		YFCIterable<YFCElement> children = userStateData.getChildren("UserUiState");
		while (children.hasNext()) {
			YFCElement state = children.next();
			String definition = state.getAttribute("Definition");
			// The pipe is escaped because split takes a regex.
			String [] recentArray = definition.split("\\|");

			//Start from end of array
			for(int r = recentArray.length-1; r>=0; r-- ) {
				if(recentArray[r].length()>0) {
					updateEntityList(recentArray[r]);
				}
			}
		}
	}
	

}
