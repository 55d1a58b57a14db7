/* Stand-in for the host back end: not the real host. Its class reaches the classpath's template resources. */
package com.yantra.ycp.core;

public class YCPTemplateManager {
}
