/* Stand-in for the host platform: not the real host. Thin wrapper over an org.w3c.dom.Document. */
package com.yantra.yfc.dom;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.obbenor.baseutil.SCXmlUtil;

public class YFCDocument {
	private final Document doc;

	public YFCDocument(Document doc) {
		this.doc = doc;
	}

	public static YFCDocument createDocument() {
		try {
			return new YFCDocument(DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static YFCDocument createDocument(String rootName) {
		return new YFCDocument(SCXmlUtil.createDocument(rootName));
	}

	/** Parses XML text; a RuntimeException on null or malformed XML. */
	public static YFCDocument getDocumentFor(String xml) {
		Document d = SCXmlUtil.createFromString(xml);
		if (d == null) {
			throw new IllegalArgumentException("Not a well-formed XML document: " + xml);
		}
		return new YFCDocument(d);
	}

	public static YFCDocument getDocumentFor(Document d) {
		return d == null ? null : new YFCDocument(d);
	}

	public Document getDocument() {
		return doc;
	}

	public YFCElement getDocumentElement() {
		Element root = doc.getDocumentElement();
		return root == null ? null : new YFCElement(root);
	}

	public YFCElement appendChild(YFCElement child) {
		doc.appendChild(child.getDOMNode());
		return child;
	}

	/** A copy of the element owned by this document, not yet placed in it. */
	public YFCElement importNode(YFCElement e, boolean deep) {
		return new YFCElement((Element) doc.importNode(e.getDOMNode(), deep));
	}
}
