/* Stand-in for the host back end: not the real host. A plug-in's contribution to an extension point. */
package com.yantra.shared.ycp;

public interface YCPExtension {
	void contribute(YFSContext env, String extensionPointName, Object context);
}
