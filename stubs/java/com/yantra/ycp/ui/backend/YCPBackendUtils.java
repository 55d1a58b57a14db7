/* Stand-in for the host back end: not the real host. The applications registered with the security model. */
package com.yantra.ycp.ui.backend;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class YCPBackendUtils {
	private static final Map<String, String> apps = new ConcurrentHashMap<String, String>();

	public static void registerApp(String appCode, String displayName) {
		apps.put(appCode, displayName);
	}

	public static Map<String, String> getRegisteredApps() {
		return apps;
	}
}
