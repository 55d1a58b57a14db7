/* Stand-in for the host platform: not the real host. Live list of elements, handed out as YFCElement wrappers. */
package com.yantra.yfc.dom;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class YFCNodeList<T> {
	private final NodeList nodes;

	YFCNodeList(NodeList nodes) {
		this.nodes = nodes;
	}

	public int getLength() {
		return nodes.getLength();
	}

	@SuppressWarnings("unchecked")
	public T item(int i) {
		Element e = (Element) nodes.item(i);
		return e == null ? null : (T) new YFCElement(e);
	}
}
