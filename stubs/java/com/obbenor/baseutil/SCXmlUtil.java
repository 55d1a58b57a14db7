/* Stand-in for the host platform: not the real host. Static org.w3c.dom helpers: parse, create, look up, copy and merge elements. */
package com.obbenor.baseutil;

import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class SCXmlUtil {
	protected SCXmlUtil() {
	}

	private static DocumentBuilder builder() throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(false);
		f.setExpandEntityReferences(false);
		f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		f.setFeature("http://xml.org/sax/features/external-general-entities", false);
		DocumentBuilder b = f.newDocumentBuilder();
		b.setErrorHandler(new DefaultHandler() {
			@Override
			public void error(SAXParseException e) throws SAXException {
				throw e;
			}
		});
		return b;
	}

	/** Parses XML; null when the input is null or not well-formed. */
	private static Document parse(InputSource src) {
		try {
			return builder().parse(src);
		} catch (Exception e) {
			return null;
		}
	}

	public static Document createDocument(String rootName) {
		try {
			Document doc = builder().newDocument();
			doc.appendChild(doc.createElement(rootName));
			return doc;
		} catch (Exception e) {
			throw new IllegalStateException("Cannot create document " + rootName, e);
		}
	}

	public static Document createFromStream(InputStream in) {
		return in == null ? null : parse(new InputSource(in));
	}

	public static Document createFromString(String xml) {
		return xml == null ? null : parse(new InputSource(new StringReader(xml)));
	}

	public static Element createChild(Element parent, String name) {
		Element child = parent.getOwnerDocument().createElement(name);
		parent.appendChild(child);
		return child;
	}

	public static String getAttribute(Element e, String name) {
		return e == null || !e.hasAttribute(name) ? null : e.getAttribute(name);
	}

	public static boolean hasAttribute(Element e, String name) {
		return e != null && e.hasAttribute(name);
	}

	public static boolean getBooleanAttribute(Element e, String name) {
		return getBooleanAttribute(e, name, false);
	}

	public static boolean getBooleanAttribute(Element e, String name, boolean defaultValue) {
		String v = getAttribute(e, name);
		if (v == null || v.trim().isEmpty()) {
			return defaultValue;
		}
		v = v.trim();
		return "Y".equalsIgnoreCase(v) || "true".equalsIgnoreCase(v) || "yes".equalsIgnoreCase(v);
	}

	/** The attribute as a Double; null when it is missing or blank. */
	public static Double getDoubleAttribute(Element e, String name) {
		String v = getAttribute(e, name);
		return v == null || v.trim().isEmpty() ? null : Double.valueOf(v.trim());
	}

	/** The attribute as an int; 0 when it is missing or blank. */
	public static int getIntAttribute(Element e, String name) {
		String v = getAttribute(e, name);
		return v == null || v.trim().isEmpty() ? 0 : Integer.parseInt(v.trim());
	}

	public static void setAttribute(Element e, String name, String value) {
		e.setAttribute(name, value == null ? "" : value);
	}

	/** Copies every attribute of source onto target. */
	public static void setAttributes(Element source, Element target) {
		if (source == null || target == null) {
			return;
		}
		NamedNodeMap attrs = source.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Attr a = (Attr) attrs.item(i);
			target.setAttribute(a.getName(), a.getValue());
		}
	}

	public static Element getChildElement(Element parent, String name) {
		return getChildElement(parent, name, false);
	}

	public static Element getChildElement(Element parent, String name, boolean create) {
		if (parent == null) {
			return null;
		}
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(name)) {
				return (Element) n;
			}
		}
		return create ? createChild(parent, name) : null;
	}

	public static Element getFirstChildElement(Element parent) {
		List<Element> children = getChildrenList(parent);
		return children.isEmpty() ? null : children.get(0);
	}

	public static Iterator<Element> getChildren(Element parent) {
		return getChildrenList(parent).iterator();
	}

	public static ArrayList<Element> getChildren(Element parent, String name) {
		ArrayList<Element> out = new ArrayList<Element>();
		for (Element e : getChildrenList(parent)) {
			if (e.getNodeName().equals(name)) {
				out.add(e);
			}
		}
		return out;
	}

	public static List<Element> getChildrenList(Element parent) {
		List<Element> out = new ArrayList<Element>();
		if (parent != null) {
			for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n.getNodeType() == Node.ELEMENT_NODE) {
					out.add((Element) n);
				}
			}
		}
		return out;
	}

	/**
	 * Elements under parent at a relative path of tag names ("API/Input/Item"); any other path is
	 * evaluated as an XPath with parent as the context node.
	 */
	public static ArrayList<Element> getElements(Element parent, String path) {
		ArrayList<Element> out = new ArrayList<Element>();
		if (parent == null || path == null || path.trim().isEmpty()) {
			return out;
		}
		if (!path.matches("[\\w.\\-]+(/[\\w.\\-]+)*")) {
			return evaluate(parent, path);
		}
		out.add(parent);
		for (String step : path.split("/")) {
			ArrayList<Element> next = new ArrayList<Element>();
			for (Element e : out) {
				next.addAll(getChildren(e, step));
			}
			out = next;
		}
		return out;
	}

	private static ArrayList<Element> evaluate(Node context, String xpath) {
		ArrayList<Element> out = new ArrayList<Element>();
		try {
			NodeList nl = (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, context, XPathConstants.NODESET);
			for (int i = 0; i < nl.getLength(); i++) {
				if (nl.item(i).getNodeType() == Node.ELEMENT_NODE) {
					out.add((Element) nl.item(i));
				}
			}
		} catch (Exception e) {
			throw new IllegalArgumentException("Bad XPath " + xpath, e);
		}
		return out;
	}

	/**
	 * First element matching an absolute XPath. When the element is not its document's root, a
	 * path that starts at the element's own tag is taken as rooted at the element.
	 */
	public static Element getXpathElement(Element e, String xpath) {
		if (e == null || xpath == null) {
			return null;
		}
		ArrayList<Element> found = evaluate(e, xpath);
		if (found.isEmpty() && xpath.startsWith("/") && !xpath.startsWith("//")) {
			found = evaluate(e, "self::" + xpath.substring(1));
		}
		return found.isEmpty() ? null : found.get(0);
	}

	/** First element at path (relative to root, a leading '/' allowed) whose attribute equals value. */
	public static Element getElementByAttribute(Element root, String path, String attr, String value) {
		if (root == null || path == null) {
			return null;
		}
		String rel = path.startsWith("/") && !path.startsWith("//") ? path.substring(1) : path;
		for (Element e : getElements(root, rel)) {
			if (value == null ? !e.hasAttribute(attr) : value.equals(e.getAttribute(attr))) {
				return e;
			}
		}
		return null;
	}

	/** Deep copy of e as the root of a new document. */
	public static Element getCopy(Element e) {
		if (e == null) {
			return null;
		}
		try {
			Document doc = builder().newDocument();
			doc.appendChild(doc.importNode(e, true));
			return doc.getDocumentElement();
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}

	/** Appends a deep copy of child (from any document) to parent and returns the copy. */
	public static Element importElement(Element parent, Element child) {
		if (parent == null || child == null) {
			return null;
		}
		Element copy = (Element) parent.getOwnerDocument().importNode(child, true);
		parent.appendChild(copy);
		return copy;
	}

	/**
	 * Copies source's attributes onto target; the n-th child of a tag in source is merged the same way
	 * into the n-th child of that tag in target, when target holds one, else appended as a deep copy.
	 */
	public static void mergeElement(Element target, Element source, boolean flag) {
		if (target == null || source == null) {
			return;
		}
		setAttributes(source, target);
		for (Element c : getChildrenList(source)) {
			List<Element> same = getChildren(target, c.getNodeName());
			int n = getChildren(source, c.getNodeName()).indexOf(c);
			if (n < same.size()) {
				mergeElement(same.get(n), c, flag);
			} else {
				importElement(target, c);
			}
		}
	}

	public static void removeNode(Node n) {
		if (n != null && n.getParentNode() != null) {
			n.getParentNode().removeChild(n);
		}
	}

	/** Serialises a node without the XML declaration (helper for SCXmlUtils and the YFC wrappers). */
	protected static String serialize(Node n) {
		if (n == null) {
			return null;
		}
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter w = new StringWriter();
			t.transform(new DOMSource(n), new StreamResult(w));
			return w.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
