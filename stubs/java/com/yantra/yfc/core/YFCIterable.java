/* Stand-in for the host platform: not the real host. Iterator over YFC child elements. */
package com.yantra.yfc.core;

import java.util.Iterator;

public interface YFCIterable<T> extends Iterator<T> {
}
