/* Stand-in for the host platform: not the real host. Data-type dictionary read from /datatypes.xml on the classpath. */
package com.yantra.yfc.util;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.obbenor.baseutil.SCXmlUtil;

public class YFCDataTypeRepository {
	private static final String RESOURCE = "/datatypes.xml";
	private static YFCDataTypeRepository instance;

	private final Map<String, String> attributeTypes = new HashMap<String, String>();
	private final Map<String, DataType> dataTypes = new HashMap<String, DataType>();

	/** One data type: its base XSD type and whether it is numeric. */
	public static class DataType {
		private final String baseXSDType;
		private final boolean numeric;

		DataType(String baseXSDType, boolean numeric) {
			this.baseXSDType = baseXSDType;
			this.numeric = numeric;
		}

		public String getBaseXSDType() {
			return baseXSDType;
		}

		public boolean isNumeric() {
			return numeric;
		}
	}

	private YFCDataTypeRepository() {
		InputStream in = YFCDataTypeRepository.class.getResourceAsStream(RESOURCE);
		Document doc = SCXmlUtil.createFromStream(in);
		if (doc == null) {
			throw new IllegalStateException("Missing or malformed " + RESOURCE);
		}
		Element root = doc.getDocumentElement();
		for (Element t : SCXmlUtil.getChildren(root, "DataType")) {
			dataTypes.put(t.getAttribute("Name"), new DataType(t.getAttribute("BaseXSDType"),
					SCXmlUtil.getBooleanAttribute(t, "Numeric")));
		}
		for (Element a : SCXmlUtil.getChildren(root, "Attribute")) {
			attributeTypes.put(a.getAttribute("Name"), a.getAttribute("DataType"));
		}
	}

	public static synchronized YFCDataTypeRepository getInstance() {
		if (instance == null) {
			instance = new YFCDataTypeRepository();
		}
		return instance;
	}

	/** The data type name of an attribute (a data type name maps to itself); null when unknown. */
	public String getDataTypeForAttribute(String attribute) {
		if (attribute == null) {
			return null;
		}
		String t = attributeTypes.get(attribute);
		return t != null ? t : dataTypes.containsKey(attribute) ? attribute : null;
	}

	/** The data type of that name; null for null or an unknown name. */
	public DataType getUIDataType(String dataTypeName) {
		return dataTypeName == null ? null : dataTypes.get(dataTypeName);
	}
}
