/* Stand-in for the host platform: not the real host. Root of the YFC wrappers, with static null/void checks. */
package com.yantra.yfc.core;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class YFCObject {
	/**
	 * Void: null, a blank String, an empty Collection, Map, array or NodeList. A DOM Node (which
	 * may itself implement NodeList) or any other object is void only when null.
	 */
	public static boolean isVoid(Object o) {
		if (o == null) {
			return true;
		}
		if (o instanceof CharSequence) {
			return o.toString().trim().isEmpty();
		}
		if (o instanceof Node || o instanceof YFCObject) {
			return false;
		}
		if (o instanceof Collection) {
			return ((Collection<?>) o).isEmpty();
		}
		if (o instanceof Map) {
			return ((Map<?, ?>) o).isEmpty();
		}
		if (o instanceof NodeList) {
			return ((NodeList) o).getLength() == 0;
		}
		return o.getClass().isArray() && Array.getLength(o) == 0;
	}

	public static boolean isVoid(String s) {
		return s == null || s.trim().isEmpty();
	}

	public static boolean isNull(Object o) {
		return o == null;
	}
}
