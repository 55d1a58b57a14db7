/* Stand-in for the host back end: not the real host. A module's start-up hook, named in META-INF/services. */
package com.yantra.yfc.mdm;

public interface YFCModuleInitializer {
	void initialize();
}
