/*
 * Wraps a getSavedSearchList call so that each returned saved search carries an IsFavorite value
 * of Y or N, read from the SearchInfo element inside its SearchData XML. massageInput reads the
 * favorite-only switch and a cap, either from the mashup's configured Input or, when there is
 * none, from the request input. It also adds SearchData to the output template so the flag can be
 * read. massageOutput then builds the result and restores the template. The three instance fields
 * carry this state from massageInput to massageOutput, so both must run in that order on the same
 * instance, and massageOutput resets them when it finishes.
 */
package com.obbenor.sbc.common.savedsearch;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.sbc.common.util.SBCUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.obbenor.ui.web.platform.mashup.SCUIXAPIMashup;
import com.obbenor.ui.web.platform.utils.SCUIPlatformUtils;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Mashup for the getSavedSearchList API.
 * Marks each saved search with an <i>IsFavorite</i> flag taken from its search data.
 * When <i>IsFavorite</i> is requested in the input, only favorite saved searches are returned,
 * limited by <i>MaxFavoriteSavedSearches</i>; otherwise the result is sorted by <i>IsFavorite</i>.
 */
public class SBCGetSavedSearchMashup extends SCUIXAPIMashup {
	private static YFCLogCategory log = YFCLogCategory.instance(SBCGetSavedSearchMashup.class
			.getName());
	/**
	 * True when the configured template already asked for SearchData; the attribute is then kept
	 * in the output and the template is left as it was.
	 */
	boolean searchDataRequired = false;
	boolean fetchFavoriteOnly = false;
	/**
	 * Number of favorites still to return; each favorite found in massageOutput decrements it.
	 */
	int maxFavoriteSavedSearch = 0;

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData,
			SCUIContext uiContext) {
		
		// Runs first so that SearchData is in the API output, which massageOutput needs to derive
		// IsFavorite.
		this.updateTemplate(mashupMetaData, true);
		String maximumSavedSearchRecords;
		final Element apiElement = SCXmlUtils 
				.getChildElement(mashupMetaData.getMashupElement(), "API");
		final Element mashupInputElem = SCXmlUtils.getChildElement(apiElement, "Input");
		if(mashupInputElem != null){
			final Element mashupInputSavedSearchElem = SCXmlUtils.getChildElement(
					mashupInputElem, "SavedSearch");
			// Writes the logged-in user's Loginid into the configured input so the list is for
			// that user.
			mashupInputSavedSearchElem.setAttribute("Loginid", uiContext.getSecurityContext().getLoginId());
			if(mashupInputSavedSearchElem.hasAttribute("MaxFavoriteSavedSearches")){
				maximumSavedSearchRecords = mashupInputSavedSearchElem.getAttribute("MaxFavoriteSavedSearches");
				try {
					// A non-numeric value is only logged and leaves the cap at its earlier value,
					// which is 0 after a reset.
					maxFavoriteSavedSearch = Integer.parseInt(maximumSavedSearchRecords);
				} catch (NumberFormatException e) {
					log.error(e);
				}
			}
			if (mashupInputSavedSearchElem.hasAttribute("IsFavorite")) {
				final String isFavorite = mashupInputSavedSearchElem.getAttribute("IsFavorite");
				// Only the exact strings Y or true turn on favorite-only mode; any other value
				// leaves the flag unchanged.
				if(isFavorite.equals("Y") || isFavorite.equals("true")){
					fetchFavoriteOnly = true;
				} 
			}else{
				fetchFavoriteOnly = false;
			}
		}else{
			// Without a configured Input element, the same two attributes are read from the
			// request input instead.
			if(inputEl.hasAttribute("MaxFavoriteSavedSearches")){
				maximumSavedSearchRecords = inputEl.getAttribute("MaxFavoriteSavedSearches");
				try {
					maxFavoriteSavedSearch = Integer.parseInt(maximumSavedSearchRecords);
				} catch (NumberFormatException e) {
					log.error(e);
				}
			}
			if(inputEl.hasAttribute("IsFavorite")){
				final String isFavorite = inputEl.getAttribute("IsFavorite");
				if(isFavorite.equals("Y") || isFavorite.equals("true")){
					fetchFavoriteOnly = true;
				}
			}
		}

		// The request input is returned as it came; only the mashup metadata and the fields were
		// changed.
		return inputEl;
	}

	
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData,
			SCUIContext uiContext) {
		// Collects copies of the favorites when favorite-only mode is on.
		final YFCElement favoriteSavedSearches = YFCDocument.createDocument("SavedSearchList").getDocumentElement();
		final NodeList savedSearches = outEl.getElementsByTagName("SavedSearch");
		for(int i = 0; i < savedSearches.getLength(); i++){
			final Element savedSearch = (Element)savedSearches.item(i);
			final YFCElement searchData = YFCDocument.getDocumentFor(savedSearch.getAttribute("SearchData")).getDocumentElement();
			boolean isFavorite = false; 
			// When the parsed root or its SearchInfo child is void, the search counts as not
			// favorite.
			if(!SCUIUtils.isVoid(searchData)){
				final YFCElement searchInfo = searchData.getChildElement("SearchInfo");
				if(!SCUIUtils.isVoid(searchInfo)){
					isFavorite = searchInfo.getBooleanAttribute("IsFavorite");
				} 
			}
			
			savedSearch.setAttribute("IsFavorite", (isFavorite) ? "Y" : "N");
			// SearchData was needed only for this check, so it is dropped unless the template
			// asked for it.
			if(!searchDataRequired){
				savedSearch.removeAttribute("SearchData");
			}
			// With a cap of 2, the first two favorites take it to 1 and then 0 and are copied, and
			// the third takes it to -1 and stops the loop. With the cap still 0, the first
			// favorite gives -1, so no favorites are returned.
			if(fetchFavoriteOnly && isFavorite){
				maxFavoriteSavedSearch--;
				if(maxFavoriteSavedSearch == -1){
					break;
				}
				favoriteSavedSearches.importNode(SCUIPlatformUtils.getYFCElementFor(savedSearch));
			}
			
		}
		// Removes the SearchData attribute that massageInput added, unless the template already
		// had it.
		this.updateTemplate(mashupMetaData, false);
		
		if(fetchFavoriteOnly){
			// Replaces the output with a new document parsed from the collected favorites' XML
			// string.
			outEl = YFCDocument.getDocumentFor(favoriteSavedSearches.getString()).getDocument().getDocumentElement();
		}else{
			String[] sortAttributes = { "IsFavorite" };
			// Otherwise every search is kept and the children are ordered by their IsFavorite
			// attribute.
			SBCUtils.sortChildren(outEl, sortAttributes, false, false);
		}
		// Clears the fields so the next request on this instance starts from the defaults.
		this.resetGlobalVariables();
		return outEl;
	}
	
	private void resetGlobalVariables(){
		searchDataRequired = false;
		fetchFavoriteOnly = false;
		maxFavoriteSavedSearch = 0;
	}

	/**
	 * Edits the first SavedSearch element of the configured Template in place; it does nothing
	 * when there is no template or no SavedSearch element.
	 */
	private void updateTemplate(final SCUIMashupMetaData mashupMetaData, boolean addSearchDataAttrib){
		
		final Element apiElement = SCXmlUtils 
				.getChildElement(mashupMetaData.getMashupElement(), "API");
		Element outputTemplate = SCXmlUtils.getChildElement(apiElement, "Template");
		if( outputTemplate != null){
			final NodeList savedSearchElements = outputTemplate.getElementsByTagName("SavedSearch");
			if (savedSearchElements.getLength() != 0) {
				final Element savedSearchTemplate = (Element)savedSearchElements.item(0);
				if(addSearchDataAttrib){
					if(!savedSearchTemplate.hasAttribute("SearchData")){

						// An empty SearchData template attribute makes the output carry it; the
						// flag records that it was added here.
						savedSearchTemplate.setAttribute("SearchData", "");
						searchDataRequired = false;
					} else{
						searchDataRequired = true;
					}
				} else{
					if(!searchDataRequired){
						savedSearchTemplate.removeAttribute("SearchData");
					}
				}
			}
		} 
			
		
	}
}
