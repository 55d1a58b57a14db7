/*
 * A static facade over SBCOrgContextMetaDataRepo that loads the org-context screen definition
 * files and then serves lookups by screen id or resource id, plus the full map as JSON.
 * SBCOrgContextHelper's task visibility checks get their metadata through the two lookup methods
 * here.
 */
package com.obbenor.sbc.helpers;

import com.obbenor.sbc.core.orgcontext.SBCOrgContextMetaDataRepo;
import com.obbenor.sbc.core.utils.SBCJSONUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;

import java.util.HashMap;

import javax.servlet.ServletContext;

import org.w3c.dom.Element;

public class SBCOrgContextMetaDataHelper {
	
	public static Element getScreenData(String screenId) {
		return SBCOrgContextMetaDataRepo.getScreenData(screenId);
	}
	
	public static Element getScreenDataForResource(String resourceId) {
		return SBCOrgContextMetaDataRepo.getScreenDataForResource(resourceId);
	}
	
	public static HashMap getScreenMetaData(){
		return SBCOrgContextMetaDataRepo.getScreenMetaData();		
	}
	
	public static String getScreenMetaDataJSON(SCUIContext uiContext) {
		HashMap map = getScreenMetaData();
		// The map from the repo is serialized whole, so the client receives the metadata for every
		// loaded screen in one JSON string.
		return SBCJSONUtils.getJSONFromElementMap(map, uiContext);
	}
	
	public static void loadOrgCtxScreenXmls(ServletContext servCtx) {
		// Passes five fixed metadata paths, one per functional area, to the repo in this order
		// along with the servlet context; lookups made later through this class are answered from
		// that repo.
		SBCOrgContextMetaDataRepo.loadScreenDataXml("/sbc/metadata/orgcontext/pricing_screens.xml", servCtx);
		SBCOrgContextMetaDataRepo.loadScreenDataXml("/sbc/metadata/orgcontext/item_screens.xml", servCtx);
		SBCOrgContextMetaDataRepo.loadScreenDataXml("/sbc/metadata/orgcontext/inventory_screens.xml", servCtx);
		SBCOrgContextMetaDataRepo.loadScreenDataXml("/sbc/metadata/orgcontext/customer_screens.xml", servCtx);
		SBCOrgContextMetaDataRepo.loadScreenDataXml("/sbc/metadata/orgcontext/systemsetup_screens.xml", servCtx);
	}
	
}
