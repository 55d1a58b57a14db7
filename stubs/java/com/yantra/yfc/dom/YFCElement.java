/* Stand-in for the host platform: not the real host. Thin wrapper over an org.w3c.dom.Element; every change goes to the DOM. */
package com.yantra.yfc.dom;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.obbenor.baseutil.SCXmlUtil;
import com.obbenor.framework.utils.SCXmlUtils;
import com.yantra.yfc.core.YFCIterable;
import com.yantra.yfc.core.YFCObject;

public class YFCElement extends YFCObject {
	private final Element element;

	public YFCElement(Element element) {
		if (element == null) {
			throw new IllegalArgumentException("null element");
		}
		this.element = element;
	}

	public Node getDOMNode() {
		return element;
	}

	public String getNodeName() {
		return element.getNodeName();
	}

	public YFCDocument getOwnerDocument() {
		return new YFCDocument(element.getOwnerDocument());
	}

	public YFCElement getParentElement() {
		Node p = element.getParentNode();
		return p instanceof Element ? new YFCElement((Element) p) : null;
	}

	public String getAttribute(String name) {
		return element.getAttribute(name);
	}

	public boolean hasAttribute(String name) {
		return element.hasAttribute(name);
	}

	public boolean getBooleanAttribute(String name) {
		return SCXmlUtil.getBooleanAttribute(element, name);
	}

	public void setAttribute(String name, String value) {
		SCXmlUtil.setAttribute(element, name, value);
	}

	public void removeAttribute(String name) {
		element.removeAttribute(name);
	}

	public YFCElement createChild(String name) {
		return new YFCElement(SCXmlUtil.createChild(element, name));
	}

	public YFCElement getChildElement(String name) {
		return getChildElement(name, false);
	}

	public YFCElement getChildElement(String name, boolean create) {
		Element c = SCXmlUtil.getChildElement(element, name, create);
		return c == null ? null : new YFCElement(c);
	}

	public YFCIterable<YFCElement> getChildren(String name) {
		final Iterator<Element> it = SCXmlUtil.getChildren(element, name).iterator();
		return new YFCIterable<YFCElement>() {
			public boolean hasNext() {
				return it.hasNext();
			}

			public YFCElement next() {
				if (!it.hasNext()) {
					throw new NoSuchElementException();
				}
				return new YFCElement(it.next());
			}
		};
	}

	public YFCNodeList<YFCElement> getElementsByTagName(String name) {
		return new YFCNodeList<YFCElement>(element.getElementsByTagName(name));
	}

	/** Appends a deep copy of e (from any document) and returns the copy. */
	public YFCElement importNode(YFCElement e) {
		return new YFCElement(SCXmlUtil.importElement(element, e.element));
	}

	public YFCElement removeChild(YFCElement child) {
		element.removeChild(child.getDOMNode());
		return child;
	}

	public String getString() {
		return SCXmlUtils.getString(element);
	}

	@Override
	public String toString() {
		return getString();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof YFCElement && ((YFCElement) o).element == element;
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(element);
	}
}
