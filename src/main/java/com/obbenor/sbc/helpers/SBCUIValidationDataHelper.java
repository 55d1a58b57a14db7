/*
 * A lazily created singleton that holds one mutable string, the request parameter character list;
 * the first call to the getter creates the instance, and later calls return it.
 */
package com.obbenor.sbc.helpers;

public class SBCUIValidationDataHelper {
	private String requestParamCharList;

	public String getRequestParamCharList() {
		return requestParamCharList;
	}

	public void setRequestParamCharList(String requestParamCharList) {
		this.requestParamCharList = requestParamCharList;
	}

	private SBCUIValidationDataHelper(){
	}
	
	public static SBCUIValidationDataHelper getSBCUIValidationDataHelper() {
		if (instance == null)
			instance = new SBCUIValidationDataHelper();
		return instance;
	}
	private static SBCUIValidationDataHelper instance;
}
