/* Stand-in for the host web framework: not the real host. One call of a multi-API invocation. */
package com.obbenor.ui.web.platform.handlers;

import org.w3c.dom.Element;

public class SCUIXAPIMashupLeaf {
	private SCUIXAPIMashupLeafMetaData leafMetaData;
	private Element inputElement;
	private Element outputElement;

	public SCUIXAPIMashupLeafMetaData getLeafMetaData() {
		return leafMetaData;
	}

	public void setLeafMetaData(SCUIXAPIMashupLeafMetaData leafMetaData) {
		this.leafMetaData = leafMetaData;
	}

	public Element getInputElement() {
		return inputElement;
	}

	public void setInputElement(Element inputElement) {
		this.inputElement = inputElement;
	}

	public Element getOutputElement() {
		return outputElement;
	}

	public void setOutputElement(Element outputElement) {
		this.outputElement = outputElement;
	}
}
