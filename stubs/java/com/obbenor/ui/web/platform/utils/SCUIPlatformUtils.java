/* Stand-in for the host web framework: not the real host. DOM to YFC DOM, and direct back-end API calls. */
package com.obbenor.ui.web.platform.utils;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.ui.backend.util.APICall;
import com.yantra.yfc.ui.backend.util.APIManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SCUIPlatformUtils {

	public static YFCElement getYFCElementFor(Element element) {
		return element == null ? null : new YFCElement(element);
	}

	public static YFCElement invokeXAPI(APICall apiCall, YFCElement input, SCUIContext uiContext) {
		Document in = input == null ? null : SCXmlUtils.getCopy((Element) input.getDOMNode()).getOwnerDocument();
		return new YFCElement(APIManager.getInstance().invoke(apiCall.getApiName(), in).getDocumentElement());
	}
}
