/* Stand-in for the host back end: not the real host. The components whose trace the console may switch on. */
package com.yantra.ycp.sys.admin;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class YantraServer {
	private static final Set<String> traceableComponents = new CopyOnWriteArraySet<String>();

	public static void addTraceableComponentsForWUFConsole(String component) {
		traceableComponents.add(component);
	}
}
