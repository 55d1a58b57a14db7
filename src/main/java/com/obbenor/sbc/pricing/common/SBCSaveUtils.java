/*
 * Keeps each user's "SEARecentlyModified" UI state. Its Definition is a '|'-joined list of entries
 * such as "Coupon:K1:ORG1:C1", with the newest entry last. Both list methods first read the user's
 * state through "sbc-getUserUIStateList", use only the first UserUiState returned, and then write
 * back through "sbc-manageUserUIState" under the same PltUserUiStateKey. Adding moves an entry to
 * the end and drops the oldest once five entries exist. Deleting removes by rule key and marks the
 * record for deletion when nothing is left.
 */
package com.obbenor.sbc.pricing.common;

import com.ibm.icu.util.ULocale;
import com.obbenor.sbc.common.util.SBCUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.util.YFCCommon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SBCSaveUtils {

	
	public static void updateUserUiStateList(SCUIContext uiContext, String newData){
		ULocale uLocale = SBCUtils.getULocale(uiContext);
		// The login ID is used in the lookup and in the update, so each user has a separate list.
		String loginId = uiContext.getSecurityContext().getLoginId();  // Getting the current user id
		Element uiStateDataForRecent =  YFCDocument.createDocument("UserUiState").getDocument().getDocumentElement();
		uiStateDataForRecent.setAttribute("Loginid", loginId);
		uiStateDataForRecent.setAttribute("ComponentName", "SEARecentlyModified");
		// Calling API With Manipulated Data 
		Element userUiStateList = (Element)SCUIMashupHelper.invokeMashup("sbc-getUserUIStateList", uiStateDataForRecent, uiContext);
		//Manipulating and then setting data for manage call
		NodeList userUiStateNodes = userUiStateList.getElementsByTagName("UserUiState");
		String newDefinition = "";
		Element updatedUiStateDataForRecent =  YFCDocument.createDocument("UserUiState").getDocument().getDocumentElement();
		updatedUiStateDataForRecent.setAttribute("Loginid", loginId);
		updatedUiStateDataForRecent.setAttribute("ComponentName", "SEARecentlyModified");
		if(userUiStateNodes.getLength() != 0) {
			Element userUiState = (Element) userUiStateNodes.item(0);
			String uiComponentDefinition = userUiState.getAttribute("Definition");
			String key = userUiState.getAttribute("PltUserUiStateKey");
			updatedUiStateDataForRecent.setAttribute("PltUserUiStateKey", key);
			// '|' is escaped because split takes a regular expression.
			String[] individualEntity = uiComponentDefinition.split("\\|");
			String[] newEntities = null;
			//checking if the definition already has 5 entities, if yes we would override the first one with the new in definition
					if(individualEntity.length < 5) {
						// Matching ignores case. A matched entry is moved to the end instead of
						// being added twice.
						boolean isSameEntity = false;
						for(int i = 0 ; i < individualEntity.length ; i++) {
								String indString = individualEntity[i];
								if(YFCCommon.equalsIgnoreCase(indString, newData , uLocale )) {
									isSameEntity = true;
									// Entries after the match shift one place left; the last slot
									// keeps its old value until it is overwritten with newData.
									for(int h=i; h<individualEntity.length;h++) {
										if(h+1 != individualEntity.length) {
											individualEntity[h]= individualEntity[h+1];
										}
									}
									newEntities = new String[individualEntity.length];
									break;
								}
							}
							 // With no match, the array grows by one. For example, "A|B|C" plus D
							 // gives "A|B|C|D", and "A|B|C" plus B gives "A|C|B".
							 if(!isSameEntity) {
								newEntities= new String[individualEntity.length+1];
							}
							// Every existing entry is copied, so the last slot is the only one
							// left for newData in both cases.
							System.arraycopy(individualEntity, 0, newEntities, 0, individualEntity.length);
							newEntities[newEntities.length-1]=newData;
					}else {
						// Once the list holds five or more entries, its length stays the same: a
						// new entry shifts everything left, dropping the first, oldest entry.
						newEntities = new String[individualEntity.length];
						boolean isSameEntity=false;
						for(int i = 0 ; i< individualEntity.length ; i++) {
								String indString = individualEntity[i];
								if(YFCCommon.equalsIgnoreCase(indString, newData , uLocale )) {
									isSameEntity = true;
									for(int h=i; h<individualEntity.length;h++) {
										if(h+1 != individualEntity.length) {
											individualEntity[h]= individualEntity[h+1];
										}
									}
									break;
								}
							}
							// For example, "A|B|C|D|E" plus F gives "B|C|D|E|F", while plus C
							// gives "A|B|D|E|C".
							if(!isSameEntity) {
								for(int j = 0 ; j < individualEntity.length ; j++) {
									if(j+1 != individualEntity.length) {
										individualEntity[j]= individualEntity[j+1];
									}
								}
							}
							System.arraycopy(individualEntity, 0, newEntities, 0, individualEntity.length);
							newEntities[newEntities.length-1]=newData;
						}
					// Entries are joined with '|', with none after the last.
					for(int index = 0 ; index < newEntities.length ; index++) {
						newDefinition = newDefinition + newEntities[index] ;
						if(index + 1 != newEntities.length) {
							newDefinition = newDefinition + '|' ;
						} } }
				else {
					// When the user has no stored state, the definition is just the new entry, and
					// no PltUserUiStateKey is sent with the manage call.
					newDefinition=newData; }
			updatedUiStateDataForRecent.setAttribute("Definition", newDefinition);
			// Calling manage API Passing the manipulated data
			SCUIMashupHelper.invokeMashup("sbc-manageUserUIState", updatedUiStateDataForRecent, uiContext); }
	
	/**
	 * Removes the entry whose second ':' field, the rule key, matches entitykey, ignoring case. If
	 * no entry matches, no manage call is made.
	 */
	public static void deleteFromUserUiStateList(SCUIContext uiContext, String entitykey){
		ULocale uLocale = SBCUtils.getULocale(uiContext);
		String loginId = uiContext.getSecurityContext().getLoginId();  // Getting the current user id
		Element uiStateDataForRecent =  YFCDocument.createDocument("UserUiState").getDocument().getDocumentElement();
		uiStateDataForRecent.setAttribute("Loginid", loginId);
		uiStateDataForRecent.setAttribute("ComponentName", "SEARecentlyModified");
		// Calling API With Manipulated Data 
		Element userUiStateList = (Element)SCUIMashupHelper.invokeMashup("sbc-getUserUIStateList", uiStateDataForRecent, uiContext);
		//Manipulating and then setting data for manage call
		NodeList userUiStateNodes = userUiStateList.getElementsByTagName("UserUiState");
		String newDefinition = "";
		Element updatedUiStateDataForRecent =  YFCDocument.createDocument("UserUiState").getDocument().getDocumentElement();
		updatedUiStateDataForRecent.setAttribute("Loginid", loginId);
		updatedUiStateDataForRecent.setAttribute("ComponentName", "SEARecentlyModified");
		if(userUiStateNodes.getLength() != 0) {
			Element userUiState = (Element) userUiStateNodes.item(0);
			String uiComponentDefinition = userUiState.getAttribute("Definition");
			String key = userUiState.getAttribute("PltUserUiStateKey");
			updatedUiStateDataForRecent.setAttribute("PltUserUiStateKey", key);
			String[] individualEntity = uiComponentDefinition.split("\\|");
			for(int i = 0 ; i < individualEntity.length ; i++) {
				String indString = individualEntity[i];
				String[] individualBreakup = indString.split("\\:");
				// An entry containing no ':' makes this index throw
				// ArrayIndexOutOfBoundsException.
				String existingkey = individualBreakup[1];
				if(YFCCommon.equalsIgnoreCase(existingkey, entitykey , uLocale )) {
					List<String> list = new ArrayList<String>(Arrays.asList(individualEntity));
					// removeAll drops every entry identical to the matched string. After the first
					// match the loop stops, so other entries with the same key but different text
					// stay.
					list.removeAll(Arrays.asList(indString));
					individualEntity = list.toArray(new String[0]);
					 for(int index = 0 ; index < individualEntity.length ; index++) {
					    	newDefinition = newDefinition + individualEntity[index] ;
					    	if(index + 1 != individualEntity.length) {
					    		newDefinition = newDefinition + '|' ;
					    	} }
					 // If no entries remain, the record is sent with Action "Delete" and a
					 // placeholder Definition instead of an empty list.
					 if(YFCCommon.equalsIgnoreCase(newDefinition, ""   , uLocale )) {		 	
							updatedUiStateDataForRecent.setAttribute("Action", "Delete");
							updatedUiStateDataForRecent.setAttribute("Definition", "unwanted");
						 }
					 else {
							updatedUiStateDataForRecent.setAttribute("Definition", newDefinition);
						 }
					 SCUIMashupHelper.invokeMashup("sbc-manageUserUIState", updatedUiStateDataForRecent, uiContext);
					break;
				}
			}
		}
	}

	/**
	 * Sort Target Attribute Value by Pricing Rule Target Attribute Value Key
	 * @param outEl
	 * @param ascending
	 */
	public static void sortPricingRuleTargetAttributeValueByKey(Element outEl, boolean ascending){
		// A null element is ignored.
		if (outEl != null) {
			NodeList elementList = outEl.getElementsByTagName("PricingRuleTargetAttributeValueList");
			if (elementList != null) {
				// Only the first matching list anywhere under outEl is sorted; when there is none,
				// item(0) returns null and nothing happens.
				Element targAttrValueListEl = (Element) elementList.item(0);
				if (targAttrValueListEl != null) {
					// The list's children are reordered by their
					// PricingRuleTargetAttributeValueKey, in the direction given by ascending.
					SBCUtils.sortChildren(targAttrValueListEl, new String[] { "PricingRuleTargetAttributeValueKey" }, ascending,
							false);
				}
			}
		}
	}

}
