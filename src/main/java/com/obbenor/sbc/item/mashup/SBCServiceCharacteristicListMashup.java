/*
 * Builds a fixed XML list of eight Service entries under a Services root, with only the labels
 * varying by the UI context's locale. Each code is paired with a label looked up under
 * "b_ServiceCharacteristic_" plus the code. This list includes SS and omits the DSOPT and PSOPT
 * entries. The order of the calls below is the order of the entries in the result.
 */
package com.obbenor.sbc.item.mashup;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.extensions.ISCUIMashup;
import com.obbenor.ui.web.framework.helpers.SCUILocalizationHelper;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 
 * The mashup creates a dummy input XML for item management service characteristic list.<br>
 * 
 */
public class SBCServiceCharacteristicListMashup implements ISCUIMashup {


	/**
	 * creates a dummy input xml and returns the same
	 */
	@Override
	public Object execute(Object input, SCUIMashupMetaData mashupMetaData,
			SCUIContext uiContext) {
		// The fresh document owns every child that is appended below.
		Document doc  = SCXmlUtils.createDocument("Services");
		Element rootElement = doc.getDocumentElement();		
		createChildElementAndSetAttribute(rootElement, "PS", SCUILocalizationHelper.getString(uiContext, "b_ServiceCharacteristic_PS"));
		createChildElementAndSetAttribute(rootElement, "DS", SCUILocalizationHelper.getString(uiContext, "b_ServiceCharacteristic_DS"));
		createChildElementAndSetAttribute(rootElement, "RETURN_DS", SCUILocalizationHelper.getString(uiContext, "b_ServiceCharacteristic_RETURN_DS"));
		// SS appears in this list only, between RETURN_DS and KIT.
		createChildElementAndSetAttribute(rootElement, "SS", SCUILocalizationHelper.getString(uiContext, "b_ServiceCharacteristic_SS"));
		createChildElementAndSetAttribute(rootElement, "KIT", SCUILocalizationHelper.getString(uiContext, "b_ServiceCharacteristic_KIT"));
		createChildElementAndSetAttribute(rootElement, "DKIT", SCUILocalizationHelper.getString(uiContext, "b_ServiceCharacteristic_DKIT"));
		createChildElementAndSetAttribute(rootElement, "COMPL", SCUILocalizationHelper.getString(uiContext, "b_ServiceCharacteristic_COMPL"));
		createChildElementAndSetAttribute(rootElement, "INVC", SCUILocalizationHelper.getString(uiContext, "b_ServiceCharacteristic_INVC"));
		// The root element is returned rather than the Document.
		return rootElement;
	}

	
	   /**
	    * creates a child element in the xml
	    * @param parentElement
	    * @param serviceItemGroupCode
	    * @param serviceCharacteristic
	    */
		private void createChildElementAndSetAttribute(Element parentElement,
				String serviceItemGroupCode, String serviceCharacteristic) {
			// Each call appends one more child after the existing ones, keeping call order.
			Element child = SCXmlUtils.createChild(parentElement, "Service");
			child.setAttribute("ServiceItemGroupCode", serviceItemGroupCode);
			child.setAttribute("ServiceCharacteristic", serviceCharacteristic);

		}

}
