/*
 * Adds the user's locale to the request and filters model types from the response. massageInput
 * copies the session user preference locale's country and language onto the input under both
 * lower-case and capitalized attribute names; massageOutput removes every Model element whose Type
 * is ocg or oig.
 */
package com.obbenor.sbc.item.mashup;

import com.ibm.icu.util.ULocale;
import com.obbenor.baseutil.SCXmlUtil;
import com.obbenor.sbc.common.util.SBCUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.context.SCUIUserPreferences;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.platform.mashup.SCUIXAPIMashup;
import com.obbenor.ui.web.platform.utils.SCUIPlatformUtils;
import com.yantra.yfc.util.YFCCommon;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SBCGetModelAndGroupsMashup extends SCUIXAPIMashup{

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// The session must hold SCUI_USER_PREFERENCE; both spellings are set below, so country and
		// Country carry the same value.
		SCUIUserPreferences userPref = (SCUIUserPreferences) uiContext.getRequest().getSession().getAttribute("SCUI_USER_PREFERENCE");
		String country = userPref.getLocale().getCountry();
		String language = userPref.getLocale().getLanguage();
		SCXmlUtil.setAttribute(inputEl, "country", country);
		SCXmlUtil.setAttribute(inputEl, "language", language);
		SCXmlUtil.setAttribute(inputEl, "Country", country);
		SCXmlUtil.setAttribute(inputEl, "Language", language);
		return inputEl;
	}

	@Override
	public Element massageOutput(Element output, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
	    SCUIPlatformUtils.getYFCElementFor(output);
	    NodeList modelElements = output.getElementsByTagName("Model");
	    for(int i=0; i<modelElements.getLength(); i++){
	    	Element model = (Element) modelElements.item(i);
	    	String type = SCXmlUtil.getAttribute(model, "Type");
	    	ULocale uLocale = SBCUtils.getULocale(uiContext);
	    	if(type != null && type != ""){
	    		// The match ignores case in the user's locale, so models typed "OCG" or "Oig" are
	    		// removed too.
	    		if(YFCCommon.equalsIgnoreCase(type, "ocg", uLocale) || YFCCommon.equalsIgnoreCase(type, "oig", uLocale)){
	    			model.getParentNode().removeChild(model);
	    			// the node list is live, so the next model has moved to index i
	    			i--;
	    		}
	    	}
	    }
	    SCUIPlatformUtils.getYFCElementFor(output);
	    return output;
	}

}
