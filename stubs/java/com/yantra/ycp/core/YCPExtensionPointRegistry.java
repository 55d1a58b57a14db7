/* Stand-in for the host back end: not the real host. The extensions registered under each extension point. */
package com.yantra.ycp.core;

import com.yantra.shared.ycp.YCPExtension;
import com.yantra.shared.ycp.YFSContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class YCPExtensionPointRegistry {
	private static final YCPExtensionPointRegistry INSTANCE = new YCPExtensionPointRegistry();
	private final Map<String, List<YCPExtension>> extensions = new ConcurrentHashMap<String, List<YCPExtension>>();

	public static YCPExtensionPointRegistry getInstance() {
		return INSTANCE;
	}

	public void registerExtension(String extensionPointName, YCPExtension extension) {
		if (!extensions.containsKey(extensionPointName)) {
			extensions.put(extensionPointName, new CopyOnWriteArrayList<YCPExtension>());
		}
		extensions.get(extensionPointName).add(extension);
	}

	/** Hands the context of the extension point to each extension registered under it. */
	public void contribute(String extensionPointName, Object context) {
		List<YCPExtension> list = extensions.get(extensionPointName);
		for (YCPExtension extension : list == null ? new ArrayList<YCPExtension>() : list) {
			extension.contribute(new YFSContext(), extensionPointName, context);
		}
	}
}
