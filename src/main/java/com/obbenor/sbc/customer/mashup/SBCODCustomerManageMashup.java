/*
 * After the manage API returns, records the customer in the user's UI state list as one
 * colon-joined entry and passes the output through unchanged.
 */
package com.obbenor.sbc.customer.mashup;

import com.obbenor.sbc.pricing.common.SBCSaveUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.platform.mashup.SCUIXAPIMashup;

import org.w3c.dom.Element;

public class SBCODCustomerManageMashup extends SCUIXAPIMashup {

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		String customerKey = outEl.getAttribute("CustomerKey");

		String customerStatus = outEl.getAttribute("Status");

		String customerId = outEl.getAttribute("CustomerID");

		String orgCode = outEl.getAttribute("OrganizationCode");

		// For example, CustomerKey K1, OrganizationCode ORG1 and CustomerID C100 give
		// "Customer:K1:ORG1:C100". A missing attribute leaves an empty field between the colons.
		String newData = "Customer" + ":" + customerKey + ":" + orgCode + ":" + customerId;

		SBCSaveUtils.updateUserUiStateList(uiContext, newData);

		return outEl;
	}

}
