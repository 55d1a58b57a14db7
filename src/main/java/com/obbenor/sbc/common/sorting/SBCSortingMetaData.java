/*
 * Reads ScreenContext from the JSON request parameter getSortingOrder and uses it as a file name
 * under /sbc/metadata/sortingorder/. SBCMetaDataHelper loads that metadata, then the Display label
 * of each OrderBy child is localized in place. The localized tree is serialized and reparsed, and
 * the root element of that parsed document is returned.
 */
package com.obbenor.sbc.common.sorting;

import com.obbenor.sbc.common.SBCMetaDataHelper;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.extensions.ISCUIMashup;
import com.obbenor.ui.web.framework.helpers.SCUILocalizationHelper;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.framework.utils.SCUIJSONUtils;
import com.obbenor.ui.web.platform.utils.SCUIPlatformUtils;
import com.yantra.yfc.core.YFCIterable;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;

import org.w3c.dom.Element;

/**
 * Builds a screen's sorting options from a metadata file named by the request.
 */
public class SBCSortingMetaData implements ISCUIMashup{

	/******************************************************
	 * Mashup that returns a list of sorting options which is configurable
	 ******************************************************/
	public Object execute(Object input, SCUIMashupMetaData mashupMetaData,SCUIContext uiContext) 
	{
		String path="/sbc/metadata/sortingorder/";
		String inputJson = uiContext.getWebContext().getRequest().getParameter("getSortingOrder");
		// The JSON is converted to XML, and ScreenContext is taken from the attributes of its root
		// element.
		String fileName = SCUIJSONUtils.getXmlFromJSON(inputJson).getDocumentElement().getAttribute("ScreenContext");
		// Names containing '/', '\\', a NUL character or ".." are rejected, so a name can only
		// refer to an entry directly under path. A null name skips this check and goes straight to
		// getData.
		if (fileName != null && (fileName.indexOf('/') >= 0 || fileName.indexOf('\\') >= 0
				|| fileName.indexOf('\0') >= 0 || fileName.contains(".."))) {
			throw new IllegalArgumentException("Invalid ScreenContext");
		}
		Element elem = SBCMetaDataHelper.getData(uiContext, path,fileName);
		YFCElement mData=SCUIPlatformUtils.getYFCElementFor(elem);
		
		//localize the data from sortingorder/<file>.xml
		YFCIterable<YFCElement> attributeNodeList=mData.getChildren("OrderBy");
		while(attributeNodeList.hasNext()){
			YFCElement element = attributeNodeList.next();
			String displayValue = element.getAttribute("Display");
			// Each Display value is treated as a key, and its localized string replaces it on the
			// same element.
			String localizedValue = SCUILocalizationHelper.getString(uiContext, displayValue);
			element.setAttribute("Display", localizedValue);
		}
		
		// The returned element comes from parsing the localized tree's string form, not from the
		// element getData returned.
		return YFCDocument.getDocumentFor(mData.getString()).getDocument().getDocumentElement();
	}

}
