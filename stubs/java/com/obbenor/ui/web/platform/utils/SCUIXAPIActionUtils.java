/* Stand-in for the host web framework: not the real host. Request input of an action; mashup id checks. */
package com.obbenor.ui.web.platform.utils;

import com.obbenor.baseutil.SCXmlUtil;
import com.obbenor.ui.web.framework.SCUIException;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.mashup.SCUIMashupRegistry;
import com.obbenor.ui.web.framework.utils.SCUIJSONUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SCUIXAPIActionUtils {

	/** The request parameter named by the namespace, holding XML or JSON; null when absent. */
	public static Element getInputElement(SCUIContext uiContext, String inputNs) {
		String value = inputNs == null ? null : uiContext.getRequest().getParameter(inputNs);
		if (value == null || value.trim().length() == 0) {
			return null;
		}
		Document doc = value.trim().startsWith("<") ? SCXmlUtil.createFromString(value) : SCUIJSONUtils.getXmlFromJSON(value);
		if (doc == null) {
			throw new SCUIException("invalid_input");
		}
		return doc.getDocumentElement();
	}

	public static boolean validateMashup(String mashupId, String actionId, boolean throwEx) {
		if (SCUIMashupRegistry.getInstance().getMashupMetaData(mashupId) != null) {
			return true;
		}
		if (!throwEx) {
			return false;
		}
		SCUIException ex = new SCUIException("invalid mashup id for action.");
		ex.setAttribute("actionId", actionId);
		throw ex;
	}
}
