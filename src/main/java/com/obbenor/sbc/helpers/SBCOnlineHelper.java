/*
 * Holds one help URL for the whole process in a static field, which is set and read through its
 * accessors.
 */
package com.obbenor.sbc.helpers;

public class SBCOnlineHelper {

	private static String onlineHelpURL;

	public static String getOnlineHelpURL() {
		return onlineHelpURL;
	}

	public static void setOnlineHelpURL(String onlineHelpURL) {
		SBCOnlineHelper.onlineHelpURL = onlineHelpURL;
	}

}
