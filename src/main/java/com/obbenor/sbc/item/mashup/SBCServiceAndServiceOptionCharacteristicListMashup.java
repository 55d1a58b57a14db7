/*
 * Builds a fixed XML list of nine Service entries under a Services root, the same codes on every
 * call, with only the labels varying by the UI context's locale. execute creates the document and
 * makes one helper call per entry. The helper appends a Service child that carries the group code
 * and its localized characteristic label. The order of the helper calls is the order of the
 * entries in the returned list.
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
 * The mashup creates a dummy input XML for item management service or item management service option characteristic list.<br>
 */
public class SBCServiceAndServiceOptionCharacteristicListMashup implements ISCUIMashup {


	/**
	 * creates a dummy input xml and returns the same
	 */
	@Override
	public Object execute(Object input, SCUIMashupMetaData mashupMetaData,
			SCUIContext uiContext) {
		// The document created here owns every Service child that the helper appends below.
		Document doc  = SCXmlUtils.createDocument("Services");
		Element rootElement = doc.getDocumentElement();		
		// Each label key is the code prefixed with "b_ServiceCharacteristic_", so adding a code
		// here needs a matching resource key.
		createChildElementAndSetAttribute(rootElement, "DSOPT",
				SCUILocalizationHelper.getString(uiContext, "b_ServiceCharacteristic_DSOPT"));
		createChildElementAndSetAttribute(rootElement, "PSOPT", SCUILocalizationHelper.getString(uiContext, "b_ServiceCharacteristic_PSOPT"));
		createChildElementAndSetAttribute(rootElement, "PS", SCUILocalizationHelper.getString(uiContext, "b_ServiceCharacteristic_PS"));
		createChildElementAndSetAttribute(rootElement, "DS", SCUILocalizationHelper.getString(uiContext, "b_ServiceCharacteristic_DS"));
		createChildElementAndSetAttribute(rootElement, "RETURN_DS", SCUILocalizationHelper.getString(uiContext, "b_ServiceCharacteristic_RETURN_DS"));
		createChildElementAndSetAttribute(rootElement, "KIT", SCUILocalizationHelper.getString(uiContext, "b_ServiceCharacteristic_KIT"));
		createChildElementAndSetAttribute(rootElement, "DKIT", SCUILocalizationHelper.getString(uiContext, "b_ServiceCharacteristic_DKIT"));
		createChildElementAndSetAttribute(rootElement, "COMPL", SCUILocalizationHelper.getString(uiContext, "b_ServiceCharacteristic_COMPL"));
		createChildElementAndSetAttribute(rootElement, "INVC", SCUILocalizationHelper.getString(uiContext, "b_ServiceCharacteristic_INVC"));
		// Returns the root element, not the Document; callers can still reach the document through
		// getOwnerDocument.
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
			// Nothing checks for repeats, so passing the same code twice yields two identical
			// Service entries.
			Element child = SCXmlUtils.createChild(parentElement, "Service");
			child.setAttribute("ServiceItemGroupCode", serviceItemGroupCode);
			child.setAttribute("ServiceCharacteristic", serviceCharacteristic);

		}

}
