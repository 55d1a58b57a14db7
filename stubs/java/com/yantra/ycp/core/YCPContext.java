/* Stand-in for the host back end: not the real host. A back-end context; it holds nothing and close() does nothing. */
package com.yantra.ycp.core;

public class YCPContext {

	public YCPContext(String progId, String userId) {
		// the stand-in store needs no connection or transaction
	}

	public void close() {
		// nothing to release
	}
}
