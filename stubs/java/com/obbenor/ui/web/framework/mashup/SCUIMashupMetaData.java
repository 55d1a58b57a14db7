/* Stand-in for the host web framework: not the real host. One mashup definition: its <mashup> element. */
package com.obbenor.ui.web.framework.mashup;

import org.w3c.dom.Element;

public class SCUIMashupMetaData {
	public static final String AGGREGATE = "AggregateXAPI";
	private final Element mashupElement;

	public SCUIMashupMetaData(Element mashupElement) {
		this.mashupElement = mashupElement;
	}

	public Element getMashupElement() {
		return mashupElement;
	}

	public String getMashupId() {
		return mashupElement.getAttribute("id");
	}

	/** "XAPI" unless the definition names another type. */
	public String getMashupType() {
		String type = mashupElement.getAttribute("mashuptype");
		return type.length() == 0 ? "XAPI" : type;
	}

	public String getMashupClass() {
		return mashupElement.getAttribute("class");
	}
}
