/*
 * After the delete API returns, removes the customer named by the output's CustomerKey from the
 * user's UI state list and passes the output through unchanged.
 */
package com.obbenor.sbc.customer.mashup;

import com.obbenor.sbc.pricing.common.SBCSaveUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.platform.mashup.SCUIXAPIMashup;

import org.w3c.dom.Element;

public class SBCODCustomerDeleteMashup extends SCUIXAPIMashup {

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		String customerKey = outEl.getAttribute("CustomerKey");

		SBCSaveUtils.deleteFromUserUiStateList(uiContext, customerKey);

		return outEl;
	}

}
