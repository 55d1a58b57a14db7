/* Stand-in for the host back end: not the real host. The description of one back-end API call. */
package com.yantra.yfc.ui.backend.util;

import com.yantra.yfc.dom.YFCElement;

public class APICall {
	private final String apiName;

	public APICall(String apiName, YFCElement input, YFCElement template, String inputNs, String outputNs, boolean flag1, boolean flag2) {
		this.apiName = apiName;
	}

	public String getApiName() {
		return apiName;
	}
}
