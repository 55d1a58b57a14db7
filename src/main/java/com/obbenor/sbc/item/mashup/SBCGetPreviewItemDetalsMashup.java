/*
 * Replaces the item details output with a URL element for previewing the item. The output is
 * wrapped in InvokeUE/XMLData and sent to a mashup that reports whether a user exit is
 * implemented; if so, the user exit's own URL child is returned. Otherwise the URL is built from a
 * servlet init parameter plus the item ID and unit of measure, and an empty URL element is
 * returned when no application versions exist or the parameter is unset.
 */
package com.obbenor.sbc.item.mashup;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.sbc.common.util.SBCUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.obbenor.ui.web.platform.mashup.SCUIXAPIMashup;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.util.YFCCommon;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.w3c.dom.Element;

public class SBCGetPreviewItemDetalsMashup extends SCUIXAPIMashup {

	/**
	 * Name of the servlet context init parameter that holds the base preview URL.
	 */
	private static final String SWC_URL = "sterling-webchannel-itempreview-url";
	
	@Override
	public Element massageOutput(Element output,SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		Element getInput = YFCDocument.createDocument("InvokeUE").getDocument().getDocumentElement();
		Element xmlData = SCXmlUtils.createChild(getInput, "XMLData");
		
		SCXmlUtils.importElement(xmlData, output);
		Element invokeUEoutput = (Element)SCUIMashupHelper.invokeMashup("getPreviewItemDetailImplemented", getInput, uiContext);
		String userExitImplemented = SCXmlUtils.getAttribute(invokeUEoutput, "IsUserExitImplemented");
		if("Y".equals(userExitImplemented)){
			// The same InvokeUE input is reused, so the user exit receives the item details under
			// XMLData.
			Element invokeUEimpleOutput = (Element)SCUIMashupHelper.invokeMashup("invokeUEGetPreviewItemDetails", getInput, uiContext);
			return SCXmlUtils.getChildElement(SCXmlUtils.getChildElement(invokeUEimpleOutput, "XMLData"), "URL");
		}
		else{
			Element getApplicationVersionListOutput = (Element)SCUIMashupHelper.invokeMashup("getApplicationVersionList", null, uiContext);
			String noOfRec = SCXmlUtils.getAttribute(getApplicationVersionListOutput, "TotalNumberOfRecords");
			Element swcElem = YFCDocument.createDocument("URL").getDocument().getDocumentElement();
			// TotalNumberOfRecords of "0" yields a URL element with no URLPath.
			if(YFCCommon.equalsIgnoreCase(noOfRec, "0", SBCUtils.getULocale(uiContext))) {
				return swcElem;
			}
			else{
				String swcUrl = uiContext.getServletContext().getInitParameter(SWC_URL);
				if(SCUIUtils.isVoid(swcUrl)){
					return swcElem;
				}
				// Item ID and unit of measure are URL-encoded, e.g. base "u", item "A 1", unit
				// "EACH" give "u?itemID=A+1&unitOfMeasure=EACH".
				try {
					swcUrl = swcUrl+"?itemID="+ URLEncoder.encode(output.getAttribute("ItemID"), "UTF-8")+"&unitOfMeasure="+URLEncoder.encode(output.getAttribute("UnitOfMeasure"), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					// Every Java platform must support UTF-8, so this branch is not expected to
					// run.
					throw new IllegalStateException(e);
				}
				SCXmlUtils.setAttribute(swcElem,"URLPath",swcUrl);
				return swcElem;
			}
		}
	}

}
