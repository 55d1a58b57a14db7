/* Stand-in for the host back end: not the real host. Registers an application with the security model, which the stand-in does not keep. */
package com.yantra.ycp.ui.backend;

public class YCPBackendUtils {
	public static void registerApp(String appCode, String displayName) {
	}
}
