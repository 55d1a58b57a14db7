/* Stand-in for the host back end: not the real host. A small in-memory API server with generic rules by API name. */
package com.yantra.yfc.ui.backend.util;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The store keeps records (elements whose tag is their entity) in insertion order, and whole
 * configuration lists ({@code <E>List} documents from the seed).
 */
public class APIManager {

	/** An API error; the message is the error XML {@code <Errors><Error .../></Errors>}. */
	public static class XMLExceptionWrapper extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public XMLExceptionWrapper(String errorXml) {
			super(errorXml);
		}
	}

	private static final APIManager INSTANCE = new APIManager();
	private static final String[] VERBS = { "get", "create", "manage", "change", "save", "modify", "delete" };

	private final Document store = newDocument();
	private Map<String, List<Element>> recs = new LinkedHashMap<String, List<Element>>();
	private Map<String, Element> lists = new LinkedHashMap<String, Element>();
	private int counter;

	public static APIManager getInstance() {
		return INSTANCE;
	}

	public String getDefaultEncoding() {
		return "UTF-8";
	}

	/** Stored records of an entity, live (callers that iterate should hold this manager's lock). */
	public synchronized List<Element> records(String entity) {
		return recs.computeIfAbsent(entity, k -> new ArrayList<Element>());
	}

	/** Loads a {@code <Seed>}: each child is a record, or a configuration list when its tag ends in "List". */
	public synchronized void loadSeed(InputStream in) {
		Document seed;
		try {
			seed = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot read the seed: " + e.getMessage(), e);
		}
		for (Element el : children(seed.getDocumentElement(), null)) {
			Element copy = (Element) store.importNode(el, true);
			String tag = el.getTagName();
			if (isConfigList(el)) {
				lists.put(tag.substring(0, tag.length() - 4), copy);
			} else {
				records(tag).add(copy);
			}
		}
	}

	public synchronized Document invoke(String apiName, Document input) {
		Element in = input == null ? null : input.getDocumentElement();
		if ("multiApi".equals(apiName)) {
			return multiApi(in);
		}
		if ("getPage".equals(apiName)) {
			return page(in);
		}
		if ("getOrderPrice".equals(apiName)) {
			return orderPrice(in);
		}
		if ("modifyItemAssociations".equals(apiName)) {
			return itemAssociations(in);
		}
		String verb = null;
		String rest = apiName == null ? "" : apiName;
		for (String v : VERBS) {
			if (rest.startsWith(v) && rest.length() > v.length() && Character.isUpperCase(rest.charAt(v.length()))) {
				verb = v;
				rest = rest.substring(v.length());
				break;
			}
		}
		String suffix = rest.endsWith("List") ? "List" : rest.endsWith("Details") ? "Details" : "";
		String e = rest.substring(0, rest.length() - suffix.length());
		if (verb == null || e.isEmpty() || ("get".equals(verb) && suffix.isEmpty())) {
			throw error("API_NOT_FOUND", "No such API: " + apiName);
		}
		Document out = newDocument();
		if (in == null) {
			in = out.createElement(e);
		}
		if ("get".equals(verb)) {
			out.appendChild("List".equals(suffix) ? list(out, e, in) : narrow((Element) out.importNode(details(e, in), true), in));
		} else if ("manageConfiguration".equals(apiName)) {
			// the configurator's save: each BOM is a new configuration, answered with its key as configId
			Element rec = write("create", e, in);
			rec.setAttribute("configId", rec.getAttribute("ConfigurationKey"));
			out.appendChild(out.importNode(rec, true));
		} else if (in.getTagName().equals(e + "List") && !children(in, e).isEmpty()) {
			// a list of records to write or delete one by one
			Element res = out.createElement(e + "List");
			for (Element one : children(in, e)) {
				res.appendChild(out.importNode(write(verb, e, one), true));
			}
			out.appendChild(res);
		} else {
			// managePriceList with a <PriceList> root writes a PriceList record
			out.appendChild(out.importNode(write(verb, in.getTagName().equals(rest) ? rest : e, in), true));
		}
		return out;
	}

	private Element list(Document out, String e, Element in) {
		List<Element> stored = records(e);
		if (stored.isEmpty() && lists.containsKey(e)) {
			return (Element) out.importNode(lists.get(e), true);
		}
		// an attribute that no stored record carries is no column of the entity: it selects nothing
		in = (Element) in.cloneNode(true);
		for (Attr a : criteria(in)) {
			boolean known = false;
			for (Element r : stored) {
				known = known || r.hasAttribute(a.getName());
			}
			if (!known && !stored.isEmpty()) {
				in.removeAttribute(a.getName());
			}
		}
		int max = Integer.MAX_VALUE;
		try {
			int m = Integer.parseInt(in.getAttribute("MaximumRecords").trim());
			max = m > 0 ? m : max;
		} catch (NumberFormatException ignored) {
			// no cap
		}
		Element res = out.createElement(e + "List");
		List<Element> found = new ArrayList<Element>();
		for (Element r : stored) {
			if (found.size() < max && matches(r, in)) {
				found.add(narrow((Element) out.importNode(r, true), in));
			}
		}
		// OrderBy/Attribute@Name sorts the answer, @Desc="Y" reverses that attribute's order
		List<Element> orderBy = new ArrayList<Element>();
		for (Element ob : children(in, "OrderBy")) {
			orderBy.addAll(children(ob, "Attribute"));
		}
		found.sort((a, b) -> {
			for (Element o : orderBy) {
				int c = compare(a.getAttribute(o.getAttribute("Name")), b.getAttribute(o.getAttribute("Name")));
				if (c != 0) {
					return "Y".equals(o.getAttribute("Desc")) ? -c : c;
				}
			}
			return 0;
		});
		for (Element r : found) {
			res.appendChild(r);
		}
		res.setAttribute("TotalNumberOfRecords", String.valueOf(found.size()));
		return res;
	}

	private static int compare(String a, String b) {
		try {
			return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
		} catch (NumberFormatException e) {
			return a.compareTo(b);
		}
	}

	/**
	 * A list in a get input narrows the answer's list of that tag to the entries that match one of its
	 * children (getItemDetails with one ItemAttributeGroupType answers that group type alone).
	 */
	private static Element narrow(Element answer, Element in) {
		for (Element wanted : children(in, null)) {
			if (!wanted.getTagName().endsWith("List") || children(wanted, null).isEmpty()) {
				continue;
			}
			for (Element list : children(answer, wanted.getTagName())) {
				for (Element entry : children(list, null)) {
					boolean keep = false;
					for (Element w : children(wanted, entry.getTagName())) {
						keep = keep || matches(entry, w);
					}
					if (!keep) {
						list.removeChild(entry);
					}
				}
			}
		}
		return answer;
	}

	private Element details(String e, Element in) {
		String key = in.getAttribute(e + "Key");
		Element found = key.isEmpty() ? first(records(e), in, true) : byKey(records(e), e + "Key", key);
		if (found != null) {
			return found;
		}
		throw error("YFC0001", "Record not found: " + e + (key.isEmpty() ? "" : " " + key));
	}

	private Element write(String verb, String e, Element in) {
		List<Element> stored = records(e);
		String keyName = e + "Key";
		String key = in.getAttribute(keyName);
		boolean del = "delete".equals(verb) || ("manage".equals(verb)
				&& ("DELETE".equalsIgnoreCase(in.getAttribute("Action")) || "Delete".equalsIgnoreCase(in.getAttribute("Operation"))));
		if (del) {
			for (int i = stored.size() - 1; i >= 0; i--) {
				Element r = stored.get(i);
				// delete<E> without key: the query match (no criterion at all deletes nothing); manage: the identity match
				boolean hit = !key.isEmpty() ? key.equals(r.getAttribute(keyName)) : !"delete".equals(verb) ? sameIdentity(r, in)
						: (!criteria(in).isEmpty() || !children(in, "ComplexQuery").isEmpty()) && matches(r, in);
				if (hit) {
					stored.remove(i);
				}
			}
			return in;
		}
		Element rec = "create".equals(verb) ? null : key.isEmpty() ? first(stored, in, false) : byKey(stored, keyName, key);
		if (rec != null && ("Create".equalsIgnoreCase(in.getAttribute("Operation")) || "Create".equalsIgnoreCase(in.getAttribute("Action")))) {
			throw error("YFC0002", "Record already exists: " + e + " " + rec.getAttribute(keyName));
		}
		if (rec == null) {
			rec = store.createElement(e);
			stored.add(rec);
			if (key.isEmpty()) {
				do {
					key = String.format("%s%06d", e, ++counter);
				} while (byKey(stored, keyName, key) != null);
				rec.setAttribute(keyName, key);
			}
		}
		NamedNodeMap attrs = in.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Attr a = (Attr) attrs.item(i);
			rec.setAttribute(a.getName(), a.getValue());
		}
		for (int i = 0; i < attrs.getLength() && "modify".equals(verb); i++) {
			Attr a = (Attr) attrs.item(i);
			if (a.getName().matches("New[A-Z].*")) { // modify: New<Name> is the new value of Name (a rename)
				rec.setAttribute(a.getName().substring(3), a.getValue());
			}
		}
		// children: those with a tag that the input brings are replaced by the input's
		for (Element old : children(rec, null)) {
			if (!children(in, old.getTagName()).isEmpty()) {
				rec.removeChild(old);
			}
		}
		for (Element k : children(in, null)) {
			rec.appendChild(rec.getOwnerDocument().importNode(k, true)); // records added from outside may live in another document
		}
		return rec;
	}

	/** The first record that matches the input (query match, or identity match for writes). */
	private static Element first(List<Element> stored, Element in, boolean query) {
		for (Element r : stored) {
			if (query ? matches(r, in) : sameIdentity(r, in)) {
				return r;
			}
		}
		return null;
	}

	private static Element byKey(List<Element> stored, String keyName, String key) {
		for (Element r : stored) {
			if (key.equals(r.getAttribute(keyName))) {
				return r;
			}
		}
		return null;
	}

	/**
	 * Same record when the input carries identifying attributes and all are equal. Identifying: a name
	 * ending in Name, or with a camel-case word Code, ID or Id (OrganizationCode, ItemID, CodeType,
	 * CodeValue), but no word Description (CodeShortDescription); and the same DocumentType, absent or not.
	 */
	private static boolean sameIdentity(Element r, Element in) {
		boolean any = false;
		for (Attr a : criteria(in)) {
			List<String> words = Arrays.asList(a.getName().split("(?<=[a-z0-9])(?=[A-Z])|(?<=[A-Z])(?=[A-Z][a-z])"));
			if (words.contains("Description") || !(a.getName().endsWith("Name")
					|| words.contains("Code") || words.contains("ID") || words.contains("Id"))) {
				continue;
			}
			if (!a.getValue().equals(r.getAttribute(a.getName()))) {
				return false;
			}
			any = true;
		}
		// a document type (or none) tells records apart as well: an override or rule per document type
		return any && in.getAttribute("DocumentType").equals(r.getAttribute("DocumentType"));
	}

	/**
	 * The input attributes that select records: non-empty, other than MaximumRecords, the *QryType ones
	 * and the New* ones (a new value that a copy or rename brings along, e.g. NewRuleID).
	 */
	private static List<Attr> criteria(Element in) {
		List<Attr> l = new ArrayList<Attr>();
		NamedNodeMap attrs = in.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Attr a = (Attr) attrs.item(i);
			if (!a.getValue().isEmpty() && !a.getName().equals("MaximumRecords") && !a.getName().endsWith("QryType")
					&& !a.getName().matches("New[A-Z].*")) {
				l.add(a);
			}
		}
		return l;
	}

	/**
	 * Every criterion (with its QryType) holds, and so does any ComplexQuery child. Any other child
	 * with criteria, other than a list or OrderBy, selects too: the record has a child of its tag that
	 * matches it (PricingRule/Coupon@CouponID).
	 */
	private static boolean matches(Element r, Element in) {
		for (Attr a : criteria(in)) {
			if (!test(r.getAttribute(a.getName()), a.getValue(), in.getAttribute(a.getName() + "QryType"))) {
				return false;
			}
		}
		for (Element cq : children(in, "ComplexQuery")) {
			if (!complex(r, cq, true)) {
				return false;
			}
		}
		for (Element c : children(in, null)) {
			String t = c.getTagName();
			boolean found = t.equals("ComplexQuery") || t.equals("OrderBy") || t.endsWith("List") || criteria(c).isEmpty();
			for (Element rc : children(r, t)) {
				found = found || matches(rc, c);
			}
			if (!found) {
				return false;
			}
		}
		return true;
	}

	private static boolean complex(Element r, Element group, boolean and) {
		for (Element c : children(group, null)) {
			String t = c.getTagName();
			boolean ok;
			if ("Exp".equals(t)) {
				ok = test(r.getAttribute(c.getAttribute("Name")), c.getAttribute("Value"), c.getAttribute("QryType"));
			} else if ("And".equals(t) || "Or".equals(t)) {
				ok = complex(r, c, "And".equals(t));
			} else {
				continue;
			}
			if (ok != and) {
				return ok;
			}
		}
		return and;
	}

	private static boolean test(String actual, String wanted, String qryType) {
		if ("FLIKE".equalsIgnoreCase(qryType) || "LIKE".equalsIgnoreCase(qryType)) {
			return actual.startsWith(wanted);
		}
		return actual.equals(wanted);
	}

	/**
	 * getPage: runs the API that the Page's API child names on its Input and answers the
	 * PageNumber-th (default 1) slice of PageSize records of its list as
	 * Page@PageNumber @IsFirstPage @IsLastPage @PageSetToken/Output/<list>.
	 */
	private Document page(Element in) {
		List<Element> apis = in == null ? new ArrayList<Element>() : children(in, "API");
		if (apis.isEmpty()) {
			throw error("API_NOT_FOUND", "getPage needs Page/API@Name");
		}
		Element list = call(apis.get(0)).getDocumentElement();
		int size = number(in.getAttribute("PageSize"), Integer.MAX_VALUE);
		int pageNumber = number(in.getAttribute("PageNumber"), 1);
		List<Element> all = children(list, null);
		long from = (long) (pageNumber - 1) * size;
		for (int i = 0; i < all.size(); i++) {
			if (i < from || i >= from + size) {
				list.removeChild(all.get(i));
			}
		}
		Document out = newDocument();
		Element page = out.createElement("Page");
		page.setAttribute("PageNumber", String.valueOf(pageNumber));
		page.setAttribute("IsFirstPage", pageNumber == 1 ? "Y" : "N");
		page.setAttribute("IsLastPage", from + size >= all.size() ? "Y" : "N");
		page.setAttribute("PageSetToken", "PAGE" + pageNumber);
		out.appendChild(page).appendChild(out.createElement("Output")).appendChild(out.importNode(list, true));
		return out;
	}

	/**
	 * getOrderPrice: prices the Order it is given. Each OrderLine takes, as its UnitPrice and its
	 * SelectedPricelistLine, the ListPrice of the first PricelistLine with its ItemID in a price list of
	 * the order's OrganizationCode; each Coupon is applied when a coupon rule of that organization has
	 * its CouponID, else its rule is invalid. OrderLines and Coupons are always answered.
	 */
	private Document orderPrice(Element in) {
		Document out = newDocument();
		Element order = (Element) out.appendChild(in == null ? out.createElement("Order") : out.importNode(in, false));
		String org = order.getAttribute("OrganizationCode");
		Element lines = (Element) order.appendChild(out.createElement("OrderLines"));
		Element coupons = (Element) order.appendChild(out.createElement("Coupons"));
		Element rule = out.createElement("PricingRule");
		rule.setAttribute("OrganizationCode", org);
		rule.setAttribute("IsCouponRule", "Y");
		Element coupon = (Element) rule.appendChild(out.createElement("Coupon"));
		for (Element group : in == null ? new ArrayList<Element>() : children(in, null)) {
			for (Element line : children(group, "OrderLine")) {
				price((Element) lines.appendChild(out.importNode(line, true)), org);
			}
			for (Element c : children(group, "Coupon")) {
				coupon.setAttribute("CouponID", c.getAttribute("CouponID"));
				boolean applied = !c.getAttribute("CouponID").isEmpty() && first(records("PricingRule"), rule, true) != null;
				((Element) coupons.appendChild(out.importNode(c, true))).setAttribute("CouponStatusMsgCode", applied ? "YPM_COUPON_APPLIED" : "YPM_RULE_INVALID");
			}
		}
		return out;
	}

	private void price(Element line, String org) {
		String item = line.getAttribute("ItemID");
		if (item.isEmpty()) {
			return;
		}
		for (Element header : records("PricelistHeader")) {
			if (!org.equals(header.getAttribute("OrganizationCode"))) {
				continue;
			}
			NodeList priced = header.getElementsByTagName("PricelistLine");
			for (int i = 0; i < priced.getLength(); i++) {
				Element pl = (Element) priced.item(i);
				if (pl.getAttribute("ItemID").equals(item)) {
					Element selected = (Element) line.appendChild(line.getOwnerDocument().createElement("SelectedPricelistLine"));
					selected.setAttribute("PricelistHeaderKey", header.getAttribute("PricelistHeaderKey"));
					selected.setAttribute("ListPrice", pl.getAttribute("ListPrice"));
					line.setAttribute("UnitPrice", pl.getAttribute("ListPrice"));
					return;
				}
			}
		}
	}

	/**
	 * modifyItemAssociations: the AssociationList@ItemKey item loses each association of its own
	 * AssociationList that matches an Association under Remove; the input is answered.
	 */
	private Document itemAssociations(Element in) {
		Element item = details("Item", in);
		for (Element remove : children(in, "Remove")) {
			for (Element gone : children(remove, "Association")) {
				for (Element list : children(item, "AssociationList")) {
					for (Element a : children(list, "Association")) {
						if (matches(a, gone)) {
							list.removeChild(a);
						}
					}
				}
			}
		}
		Document out = newDocument();
		out.appendChild(out.importNode(in, true));
		return out;
	}

	/** Runs the API that an API element names on the root of its (last non-empty) Input. */
	private Document call(Element api) {
		Document one = null;
		for (Element input : children(api, "Input")) {
			List<Element> roots = children(input, null);
			if (!roots.isEmpty()) {
				one = newDocument();
				one.appendChild(one.importNode(roots.get(0), true));
			}
		}
		return invoke(api.getAttribute("Name"), one);
	}

	private static int number(String value, int otherwise) {
		try {
			int n = Integer.parseInt(value.trim());
			return n > 0 ? n : otherwise;
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private Document multiApi(Element in) {
		Map<String, List<Element>> savedRecs = new LinkedHashMap<String, List<Element>>();
		for (Map.Entry<String, List<Element>> en : recs.entrySet()) {
			List<Element> l = new ArrayList<Element>();
			for (Element r : en.getValue()) {
				l.add((Element) r.cloneNode(true));
			}
			savedRecs.put(en.getKey(), l);
		}
		Map<String, Element> savedLists = new LinkedHashMap<String, Element>(lists);
		int savedCounter = counter;
		try {
			Document out = newDocument();
			Element res = out.createElement("MultiApi");
			out.appendChild(res);
			if (in != null) {
				for (Element api : children(in, "API")) {
					Document r = call(api);
					Element o = out.createElement("API");
					o.setAttribute("Name", api.getAttribute("Name"));
					o.appendChild(out.createElement("Output")).appendChild(out.importNode(r.getDocumentElement(), true));
					res.appendChild(o);
				}
			}
			return out;
		} catch (RuntimeException ex) {
			// all or nothing: put the store back as it was
			recs = savedRecs;
			lists = savedLists;
			counter = savedCounter;
			throw ex;
		}
	}

	/** A List-tagged seed element is a configuration list unless it looks like a record (own attributes, no E children). */
	private static boolean isConfigList(Element el) {
		String tag = el.getTagName();
		if (!tag.endsWith("List") || tag.length() == 4) {
			return false;
		}
		if (!children(el, tag.substring(0, tag.length() - 4)).isEmpty()) {
			return true;
		}
		NamedNodeMap attrs = el.getAttributes();
		return attrs.getLength() == 0 || (attrs.getLength() == 1 && el.hasAttribute("TotalNumberOfRecords"));
	}

	private static List<Element> children(Element parent, String tag) {
		List<Element> l = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (tag == null || tag.equals(((Element) n).getTagName()))) {
				l.add((Element) n);
			}
		}
		return l;
	}

	private static XMLExceptionWrapper error(String code, String description) {
		return new XMLExceptionWrapper("<Errors><Error ErrorCode=\"" + escape(code) + "\" ErrorDescription=\""
				+ escape(description) + "\"/></Errors>");
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static Document newDocument() {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
