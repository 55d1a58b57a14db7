package com.obbenor.sbc.system.store;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.sbc.common.util.SBCUtils;
import com.obbenor.sbc.helpers.SBCOrgContextHelper;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.obbenor.ui.web.platform.handlers.SCUIXAPIMashupLeaf;
import com.obbenor.ui.web.platform.struts.SCUIXAPIMashupAction;
import com.obbenor.ui.web.platform.utils.SCUIXAPIMashupUtils;
import com.yantra.yfc.dom.YFCDocument;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class receives the input data from the Store Department Group screen,and transform the data by proper formatting to call the 
 * manageCommonCode api. 
 * The screen sends the departments as "dept_" prefixed attributes on the CommonCodeAttributeList element.
 * Every such attribute with the value "Y" is turned into a CommonCodeAttribute element without the prefix.
 * for example, the data should look something like this
 * <pre>
 * {@code
 * <CommonCodeList>
 *   <CommonCode CallingOrganizationCode="" CodeType="WSC_DEPART_GROUP" CodeValue="XMasGroup">
 *	<CommonCodeAttributeList Reset="Y">
 *	    	<CommonCodeAttribute Name="ctDeptName_SNumber2" Value="Y"/>
 *	</CommonCodeAttributeList>
 *  </CommonCode>
 *  <CommonCode CallingOrganizationCode="" CodeType="WSC_DEPART_GROUP" CodeValue="SpringGroup">
 *	<CommonCodeAttributeList Reset="Y">
 *		<CommonCodeAttribute Name="ctDeptName_SNumber7" Value="Y"/>
 *	    	<CommonCodeAttribute Name="ctDeptName_SNumber8" Value="Y"/>
 *	</CommonCodeAttributeList>
 *	</CommonCode>
 *  </CommonCodeList>
 *   }
 *  </pre>
 */
public class SBCManageStoreDepartmentGroup extends SCUIXAPIMashupAction {

	private static final long serialVersionUID = 1L;

	protected Element massageInput(Element inputEl, SCUIContext uiContext) {
		Element commonCodeList = null;
		// A lone CommonCode is sent through the plain single-call path in invokeMashup; any other
		// root is treated as a list and sent as a multi-API call.
		if (inputEl.getNodeName().equals("CommonCode")) {
			// A single CommonCode element is completed and passed on as is
			inputEl.setAttribute("CodeType", "WSC_DEPART_GROUP");
			inputEl.setAttribute("CallingOrganizationCode", SBCOrgContextHelper.getContextOrganizationCode(uiContext));
			// An existing CodeValue wins; otherwise the key the screen echoed from
			// SBCGetStoreDepartmentGroup is used.
			if(!inputEl.hasAttribute("CodeValue")) {
				inputEl.setAttribute("CodeValue", inputEl.getAttribute("CommonCodeKey"));
			}
			inputEl.removeAttribute("CommonCodeKey");
			return inputEl;
		} else {
			commonCodeList = YFCDocument.createDocument("CommonCodeList").getDocument().getDocumentElement();
			NodeList childNodes = inputEl.getChildNodes();
			for(int j=0;j<childNodes.getLength();j++) {
				// Each child is expected to be an element wrapping a CommonCode, except when there
				// is exactly one child whose first child is not CommonCode, in which case that
				// child is itself the CommonCode.
				Node firstChild = childNodes.item(j).getFirstChild();			
				Element commonCodeEle = null;
				if(childNodes.getLength() == 1 && !firstChild.getNodeName().equals("CommonCode")) {
					commonCodeEle = (Element) childNodes.item(j);
				} else {
					commonCodeEle = (Element) firstChild;
				}
				commonCodeEle.setAttribute("CodeType", "WSC_DEPART_GROUP");
				commonCodeEle.setAttribute("CallingOrganizationCode", SBCOrgContextHelper.getContextOrganizationCode(uiContext));
				// As for a lone CommonCode, the echoed key stands in for a missing CodeValue.
				if(!commonCodeEle.hasAttribute("CodeValue")) {
					commonCodeEle.setAttribute("CodeValue", commonCodeEle.getAttribute("CommonCodeKey"));
				}
				commonCodeEle.removeAttribute("CommonCodeKey");
				// The first child must be the CommonCodeAttributeList; a missing child makes
				// cloneNode throw.
				Node commonCodeAttributeList = commonCodeEle.getFirstChild();
				Node commonCodeAttributeListClone = commonCodeAttributeList.cloneNode(true);
				if (commonCodeAttributeList.getNodeType() == Node.ELEMENT_NODE) {
					// Iterate over the clone's attributes since the original's attributes are removed in the loop
					Element commonCodeAttributeListCloneEle = (Element) commonCodeAttributeListClone;
					Element commonCodeAttributeListEle = (Element) commonCodeAttributeList;
					NamedNodeMap attributeMap = commonCodeAttributeListCloneEle.getAttributes();
					for (int i = 0; i < attributeMap.getLength(); i++) {
						Element commonCodeAttribute = commonCodeAttributeListEle.getOwnerDocument().createElement("CommonCodeAttribute");
						Node attr = attributeMap.item(i);
						// Only "Y" flags become CommonCodeAttribute rows; other dept_ attributes
						// stay on the list element. For example dept_ctDeptName_SNumber2="Y"
						// becomes Name="ctDeptName_SNumber2" Value="Y".
						if (attr.getNodeValue().equals("Y")) {
							// replace removes every "dept_" occurrence in the name, not just the
							// prefix.
							commonCodeAttribute.setAttribute("Name", attr.getNodeName().replace("dept_", ""));
							commonCodeAttribute.setAttribute("Value", attr.getNodeValue());
							commonCodeAttributeList.appendChild(commonCodeAttribute);
							commonCodeAttributeListEle.removeAttribute(attr.getNodeName());
						}
					}
					// Reset="Y" is set after the loop so it is never read as a department flag.
					commonCodeAttributeListEle.setAttribute("Reset", "Y");
				}
				// The element is imported into the new CommonCodeList document, so later edits to
				// commonCodeEle do not reach the returned list.
				SCXmlUtils.importElement(commonCodeList, commonCodeEle);
			}
			return commonCodeList;
		}
	}
	
	@Override
	protected Element invokeMashup(Element inputEl, SCUIContext uiContext){
		if (inputEl.getNodeName().equals("CommonCode")) {
			return super.invokeMashup(inputEl, uiContext);
		} else {
			Element outEl = SCXmlUtils.createDocument("MultiApi").getDocumentElement();
			ArrayList inputArray = null;
			// Children are selected by the name of the first child, so all entries must share that
			// name; massageInput yields CommonCode children. An empty list calls nothing.
			if (inputEl.hasChildNodes()) {
				inputArray = SCXmlUtils.getChildren(inputEl,(inputEl.getFirstChild().getNodeName()));
			}
			if (!SCUIUtils.isVoid(inputArray)) {
				// One mashup leaf is built per CommonCode, all invoked together in a single
				// multi-API call.
				ArrayList leafArray = SBCUtils.getMultiXAPILeafArrayList(inputArray,uiContext, this.getMashupId());
				SCUIXAPIMashupUtils.invokeMultiXAPICall(uiContext, null,leafArray);
				Iterator itr = leafArray.iterator();
				while (itr.hasNext()) {
					Element output =((SCUIXAPIMashupLeaf) itr.next()).getOutputElement();
					Element api = SCXmlUtils.createChild(outEl, "API");
					Element outputElem = SCXmlUtils.createChild(api, "Output");
					// Outputs are wrapped as MultiApi/API/Output in leaf order, which matches
					// input order.
					SCXmlUtils.importElement(outputElem,output);
				}
			}
				return outEl;
		}
	}

}
