/*
 * Rewrites a CommonCodeList output in place before it reaches the screen. Each CommonCode child
 * gets a CommonCodeKey echoing its CodeValue. Each CommonCodeAttribute under that child's first
 * child is flattened into a prefixed attribute on that list element.
 */
package com.obbenor.sbc.system.store;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.platform.mashup.SCUIXAPIMashup;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *    This class iterates over the CommonCodeList and sets the CommonCodeKey attribute with the value of CodeValue attribute.
 *    Each CommonCodeAttribute is also copied onto its CommonCodeAttributeList as a "dept_" prefixed attribute.
 */
public class SBCGetStoreDepartmentGroup extends SCUIXAPIMashup {

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext){
		NodeList commonCodeNodeList = outEl.getChildNodes();
		// Every child of outEl is cast to Element, so the output is expected to hold only
		// CommonCode elements with no text nodes between them.
		for(int i=0;i<commonCodeNodeList.getLength();i++){
			Node commonCodeNode = commonCodeNodeList.item(i);
			((Element) commonCodeNode).setAttribute("CommonCodeKey", ((Element) commonCodeNode).getAttribute("CodeValue"));
			// Only the first child is flattened, and nothing is copied when that first child is
			// not an element.
			Node commonCodeAttributeListNode = commonCodeNode.getFirstChild();
			if(commonCodeAttributeListNode.getNodeType() == Node.ELEMENT_NODE){
				Element commonCodeAttributeListEle = (Element) commonCodeAttributeListNode;
				NodeList attrNodeList = commonCodeAttributeListEle.getChildNodes();
				for(int attrIndex = 0;attrIndex < attrNodeList.getLength(); attrIndex++){
					Node attrNode = attrNodeList.item(attrIndex);
					if(attrNode.getNodeType()==Node.ELEMENT_NODE){
					  Element attrEle = ((Element) attrNode);
					  // For example, Name="ctDeptName_SNumber2" Value="Y" becomes
					  // dept_ctDeptName_SNumber2="Y"; if two entries share a Name, the later value
					  // wins.
					  commonCodeAttributeListEle.setAttribute("dept_" + attrEle.getAttribute("Name"), attrEle.getAttribute("Value"));
					}
				}
			}
		}
		return outEl;
	}
}
