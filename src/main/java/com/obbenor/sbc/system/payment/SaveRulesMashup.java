/*
 * Saves rule values edited in the UI by turning them back into Rules records and sending them in
 * one multi-API call. execute converts the input, whose child elements are each named after a rule
 * field, into a RulesList through createManageRuleInput. callManageRuleMultiXAPI then wraps each
 * Rules entry as a call of the mashup configured as manageRuleAPIMashupId. The input is returned
 * unchanged.
 */
package com.obbenor.sbc.system.payment;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.sbc.common.util.SBCUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.extensions.ISCUIMashup;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.obbenor.ui.web.platform.utils.SCUIPlatformUtils;
import com.obbenor.ui.web.platform.utils.SCUIXAPIMashupUtils;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SaveRulesMashup implements ISCUIMashup {

	private static final long serialVersionUID = -3532341226479250238L;

    /*
	 * (non-Javadoc)
	 *
	 * @see com.obbenor.ui.web.framework.extensions.ISCUIMashup#execute(java.lang.Object,
	 * com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData,
	 * com.obbenor.ui.web.framework.context.SCUIContext)
	 */

	public Object execute(Object input, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		Element inputElem = (Element) input;

		YFCElement rulesToUpdate = null;

		rulesToUpdate = SCUIPlatformUtils.getYFCElementFor(inputElem);

		Element massagedEle = createManageRuleInput(inputElem);

		YFCElement manageRuleInput = SCUIPlatformUtils.getYFCElementFor(massagedEle);
		callManageRuleMultiXAPI(manageRuleInput, uiContext, "manageRuleAPIMashupId");

		// The caller gets its own input back, and the save results are not merged into it.
		return input;
	}

	/**
	 * Example: <Root DocumentType="D"><X RuleSetValue="Y"/></Root> becomes <RulesList><Rules
	 * RuleSetFieldName="X" RuleSetValue="Y" DocumentType="D"/></RulesList>.
	 */
	private Element createManageRuleInput(Element inputElem) {

		Document massagedDoc = YFCDocument.createDocument("RulesList").getDocument();

		NodeList nodeList = inputElem.getChildNodes();
		// getChildNodes also yields text and whitespace nodes; only elements become Rules.
		for (int n = 0; n < nodeList.getLength(); n++) {
			Node ruleNode = nodeList.item(n);
			if (ruleNode.getNodeType() != Node.ELEMENT_NODE)
				continue;

			String ruleFieldName = ruleNode.getNodeName();

			Element rulesElement = massagedDoc.createElement("Rules");
			massagedDoc.getDocumentElement().appendChild(rulesElement);

			rulesElement.setAttribute("RuleSetFieldName", ruleFieldName);
			// Sets the value to empty when the rule element has no RuleSetValue attribute;
			// otherwise the attribute copy below overwrites it.
			rulesElement.setAttribute("RuleSetValue", "");

			// get the document type
			String documentType = inputElem.getAttribute("DocumentType");
			if (! SCUIUtils.isVoid(documentType))
				rulesElement.setAttribute("DocumentType", documentType);

			// Every attribute of the rule element is copied after the defaults, so a same-named
			// attribute on the element replaces the RuleSetFieldName, RuleSetValue or DocumentType
			// set above.
			NamedNodeMap ruleAttributes = ruleNode.getAttributes();
			for (int m = 0; m < ruleAttributes.getLength(); m++) {
				Node ruleSetValueNode = ruleAttributes.item(m);
				String ruleSetAttr = ruleSetValueNode.getNodeName();
				String ruleSetValue = ruleSetValueNode.getNodeValue();
				rulesElement.setAttribute(ruleSetAttr, ruleSetValue);
			}
		}

		return massagedDoc.getDocumentElement();
	}

	/**
	 * Does nothing when the built list or its DOM form is void. Otherwise all Rules children go
	 * into a single invokeMultiXAPICall, so the saves are sent together instead of one call per
	 * rule.
	 */
	private void callManageRuleMultiXAPI(YFCElement manageRuleList, SCUIContext uiContext, String manageMashupId) {

		if ((!SCUIUtils.isVoid(manageRuleList)) && (manageRuleList instanceof YFCElement)) {

			Element inputElem = SBCUtils.getElementFor(manageRuleList);

			// if we have rules then call the saves
			if (! SCUIUtils.isVoid(inputElem)) {
				ArrayList inputElementsNodeList = SCXmlUtils.getElements(inputElem, "Rules");

			   ArrayList leafArray = SBCUtils.getMultiXAPILeafArrayList(inputElementsNodeList, uiContext, manageMashupId);

               SCUIXAPIMashupUtils.invokeMultiXAPICall(uiContext, null, leafArray);
			}

		}

	}

}
