/*
 * Mashup action that turns one request into a batch of API calls and wraps their outputs.
 * massageInput rewrites the XPath attribute of each input element, and invokeMashup then either
 * runs invokeInternalMashup once or, for an "AggregateXAPI" mashup, runs it once per flattened
 * leaf under an "AggregatorXAPI" root. invokeInternalMashup selects the repeated input elements,
 * builds leaves through SBCUtils, invokes them in one multi-API call and gathers each leaf's
 * output under MultiApi/API/Output. The four string properties only have getters and setters, and
 * none of these methods reads them.
 */
package com.obbenor.sbc.common;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.sbc.common.util.SBCUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.obbenor.ui.web.platform.handlers.SCUIXAPIMashupLeaf;
import com.obbenor.ui.web.platform.handlers.SCUIXAPIMashupLeafMetaData;
import com.obbenor.ui.web.platform.struts.SCUIXAPIMashupAction;
import com.obbenor.ui.web.platform.utils.SCUIXAPIMashupUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SBCMultiXAPI extends SCUIXAPIMashupAction {

	private String DataType = "";

	private String codeType = "";

	private String HelpCode = "";

	private String DocumentType = "";

	public String getDataType() {
		return DataType;
	}

	public void setDataType(String dataType) {
		DataType = dataType;
	}

	public String getCodeType() {
		return codeType;
	}

	public void setCodeType(String codeType) {
		this.codeType = codeType;
	}

	public String getHelpCode() {
		return HelpCode;
	}

	public void setHelpCode(String helpCode) {
		HelpCode = helpCode;
	}

	public String getDocumentType() {
		return DocumentType;
	}

	public void setDocumentType(String documentType) {
		DocumentType = documentType;
	}

	protected Element massageInput(Element inputEl, SCUIContext uiContext) {
		// Removing mashup name appended to XPath before sending it to backend
		SCUIMashupMetaData mashupMetaData = SCUIXAPIMashupUtils
				.getMashupMetadata(uiContext, getMashupId());
		// In the aggregate case each element child carries its own XPath, so each child is
		// rewritten separately and text or other non-element nodes are skipped.
		if (mashupMetaData.getMashupType().equals("AggregateXAPI")) {

			NodeList nl = inputEl.getChildNodes();
			for (int i = 0; i < nl.getLength(); i++) {
				Node node = nl.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element elem = (Element) node;
					setXPathOnElem(elem);
				}

			}

		} else {
			setXPathOnElem(inputEl);
		}
		return inputEl;
	}

	/**
	 * Normalises backslashes to slashes and drops everything up to and including the first slash.
	 * For example, "Mashup1\Order/OrderLine" becomes "Mashup1/Order/OrderLine" and then
	 * "Order/OrderLine". An element without the attribute still ends up with XPath set to "".
	 */
	protected void setXPathOnElem(Element elem) {

		String xpath = "";
		if (elem.hasAttribute("XPath")) {
			xpath = elem.getAttribute("XPath");
			if (xpath.contains("\\")) {
				xpath = xpath.replace("\\", "/");
			}
			int slIndex = xpath.indexOf("/");
			if (slIndex != -1) {
				xpath = xpath.substring(slIndex + 1);
			} else {
				// A value with no separator holds only the leading segment, so nothing remains to
				// select with.
				xpath = "";
			}
		}
		elem.setAttribute("XPath", xpath);
	}

	@Override
	protected Element invokeMashup(Element inputEl, SCUIContext uiContext) {
		Element outElem = null;
		SCUIMashupMetaData mashupMetaData = SCUIXAPIMashupUtils
				.getMashupMetadata(uiContext, getMashupId());
		if (mashupMetaData.getMashupType().equals("AggregateXAPI")) {

			outElem = SCXmlUtils.createDocument("AggregatorXAPI")
					.getDocumentElement();

			ArrayList list = SCUIXAPIMashupUtils.getFlattenedMashupList(
					uiContext, getMashupId());

			Iterator iter = list.iterator();
			while (iter.hasNext()) {
				SCUIXAPIMashupLeafMetaData leafMetaData = (SCUIXAPIMashupLeafMetaData) iter
						.next();
				String inputNS = leafMetaData.getInputNS();
				HashSet outputNsSet = leafMetaData.getOutputNSs();
				Element outNS = null;
				// A child is created for every non-void output namespace, but outNS keeps only the
				// last one, and the leaf's result is imported under that one.
				Iterator it = outputNsSet.iterator();
				while (it.hasNext()) {
					String outputns = (String) it.next();
					if (!SCUIUtils.isVoid(outputns)) {
						outNS = SCXmlUtils.createChild(outElem, outputns);
					}
				}
				// Takes the first element anywhere below the input with the leaf's input namespace
				// as its tag name.
				Element namespaceInput = (Element) inputEl
						.getElementsByTagName(inputNS).item(0);
				// Leaves whose namespace element is absent from the input are skipped, but the
				// output namespace children created above stay in the result.
				if (namespaceInput != null) {
					Element newReturnElem = invokeInternalMashup(
							namespaceInput, uiContext,
							leafMetaData.getMashupId());
					SCXmlUtils.importElement(outNS, newReturnElem);
				}
			}

		} else {
			outElem = invokeInternalMashup(inputEl, uiContext, getMashupId());

		}
		return outElem;
	}

	protected Element invokeInternalMashup(Element inputEl,
			SCUIContext uiContext, String mashupId) {
		Element outEl = SCXmlUtils.createDocument("MultiApi")
				.getDocumentElement();
		String xpath = inputEl.getAttribute("XPath");
		ArrayList inputArray = null;

		// With no XPath, the inputs are the children named like the first child. For example,
		// <Input><Order/><Order/></Input> gives both Order elements.
		if (!SCUIUtils.isVoid(xpath)) {
			inputArray = SCXmlUtils.getElements(inputEl, xpath);
		} else {
			inputArray = SCXmlUtils.getChildren(inputEl, inputEl
					.getFirstChild().getNodeName());
		}

		// With no inputs selected, the result is an empty MultiApi root.
		if (!SCUIUtils.isVoid(inputArray)) {

			ArrayList leafArray = SBCUtils.getMultiXAPILeafArrayList(
					inputArray, uiContext, mashupId);

			// All leaves are invoked in a single call before any output is read, and the API
			// entries follow the order of leafArray.
			SCUIXAPIMashupUtils.invokeMultiXAPICall(uiContext, null, leafArray);

			Iterator itr = leafArray.iterator();

			while (itr.hasNext()) {
				Element output = ((SCUIXAPIMashupLeaf) itr
						.next()).getOutputElement();

				Element api = SCXmlUtils.createChild(outEl, "API");
				Element outputElem = SCXmlUtils.createChild(api, "Output");
				SCXmlUtils.importElement(outputElem, output);
			}

		}
		return outEl;
	}
}
