package com.obbenor.sbc.pricing.approvalrule;

import com.obbenor.sbc.pricing.common.SBCSaveUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.platform.mashup.SCUIXAPIMashup;
import com.yantra.yfc.log.YFCLogCategory;

import java.io.IOException;
import java.io.StringWriter;

import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SBCSaveApprovalRuleMashup extends SCUIXAPIMashup {
    private static YFCLogCategory cat = YFCLogCategory.instance(SBCSaveApprovalRuleMashup.class.getName());

    public static final String WRAPPER_ELEMENT_NAME = "Wrapper";

    public static final String WRAPPER_TYPE_ATTRIBUTE = "WrapperType";

    public static final String GROUP_ELEMENT_NAME = "Group";

    public static final String GREEXRULE_ELEMENT_NAME = "GreexRule";

    public static final String GREEXRULE_ATTRIBUTE_NAME = "GreexRule";

    public static final String EXPRESSION_ELEMENT_NAME = "Expression";

    public static final String CONDITION_ELEMENT_NAME = "Condition";

    public static final String RETURN_ELEMENT_NAME = "Return";

    public static final String RETURN_VAL_ELEMENT_NAME = "Value";

    public static final String RETURN_VAL_OUTPUT_ATTRIBUTE_NAME = "output";

    public static final String UI_OUTPUT_ELEMENT_NAME = "Output";

    public static final String UI_EXPRESSION_VALUE_ATTRIBUTE_NAME = "Value";

    /* (non-Javadoc)
     * @see com.obbenor.ui.web.framework.mashup.SCUIBasicMashup#massageOutput(org.w3c.dom.Element, com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData, com.obbenor.ui.web.framework.context.SCUIContext)
     */
    @Override
    public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        //Extract the key from the output. Append it to the UserUiStateList attribute
        String approvalRuleKey = outEl.getAttribute("OrderApprovalRuleKey");
        String approvalRuleID = outEl.getAttribute("RuleID");
        String orgCode = outEl.getAttribute("OrganizationCode");
        String docType = outEl.getAttribute("DocumentType");
        // Entry format is OrderApprovalRule:key:orgCode:ruleID:docType. For example key K1, org
        // O1, rule R1 and type 0001 give "OrderApprovalRule:K1:O1:R1:0001".
        String newData = "OrderApprovalRule" + ":" + approvalRuleKey + ":" + orgCode + ":" + approvalRuleID+":"+docType;
        //Update the UserUiStateList
        SBCSaveUtils.updateUserUiStateList(uiContext, newData);
        return outEl;
    }

    /* (non-Javadoc)
     * @see com.obbenor.ui.web.framework.mashup.SCUIBasicMashup#massageInput(org.w3c.dom.Element, com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData, com.obbenor.ui.web.framework.context.SCUIContext)
     */
    @Override
    public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        // The input is serialized twice only for verbose logging, before and after it is reshaped.
        cat.verbose("input before massage::\n" + print(inputEl));
        Element greexRuleEle = getFirstChildElementWithTagName(inputEl, GREEXRULE_ELEMENT_NAME);
        if (greexRuleEle != null) {
            //Actions taken upon the input element is intentional!
            //Removes the Output sub element inside <Return> element, serializes it and sets it as attribute named "output"
            adjustOutputElement(greexRuleEle);
            //Group and Expression Objects are wrapped inside a "Wrapper" element.
            //Removes the wrapper so the objects sit directly in their parent.
            adjustConditionElement(greexRuleEle);
            //Prepares a string representation of the GreexRule element and sets it as an attribute to the Input XML
            //removes GreexRule element after String representation is formed.
            formGreexRuleAttribute(greexRuleEle);
        }
        cat.verbose("input after massage::\n" + print(inputEl));
        return inputEl;
    }

    private void formGreexRuleAttribute(Element greexRuleEle) {
        String strGreex = getString(greexRuleEle);
        // GreexRule is replaced by a string attribute of the same name on its parent. With no
        // parent, the element is left in place and no attribute is set.
        Element parent = (Element) greexRuleEle.getParentNode();
        if (parent != null) {
            parent.removeChild(greexRuleEle);
            parent.setAttribute(GREEXRULE_ATTRIBUTE_NAME, strGreex);
        }
    }

    /**
     * Checks for the Output Element inside the Return Element.
     * Add an attribute called output to the Value Element.
     * Serializes the output element and sets it as attribute to the value element.
     * the output element will be discarded.
     * @param greexRuleEle
     */
    private void adjustOutputElement(Element greexRuleEle) {
        // This NodeList is live, but the loop only moves Output elements under Value, so the set
        // of Return elements does not change while iterating.
        NodeList nodeList = greexRuleEle.getElementsByTagName(RETURN_ELEMENT_NAME);
        for (int j = 0; j < nodeList.getLength(); j++) {
            Element node = (Element) nodeList.item(j);
            adjustOutputValueInsideReturn(node);
        }
    }

    /**
     * 
     * The wrapper elements are eliminated and expressions are properly placed at a single level.
     * @param greexRuleEle
     */
    private void adjustConditionElement(Element greexRuleEle) {
        Element condition = getFirstChildElementWithTagName(greexRuleEle, CONDITION_ELEMENT_NAME);
        if (condition != null) {
            Element rootGroup = getFirstChildElementWithTagName(condition, GROUP_ELEMENT_NAME);
            if (rootGroup != null) {
                // Expressions are unwrapped before groups. Each one also has its Value attribute
                // moved into its text, whether or not it sits inside a Wrapper.
                convertWrappersIntoObjects(rootGroup, EXPRESSION_ELEMENT_NAME);
                convertWrappersIntoObjects(rootGroup, GROUP_ELEMENT_NAME);
            }
        }
    }

    private String print(Element element) {
        StringWriter writer = new StringWriter();

        OutputFormat format = new OutputFormat();
        format.setIndenting(true);

        XMLSerializer serializer = new XMLSerializer(writer, format);

        try {
            serializer.serialize(element);
        } catch (IOException e) {
            cat.error(e);
        }
        return writer.toString();
    }

    /**
     * moves the element with tag "Output" into a serialized attribute of the "Value" Element child of Return Element 
     * @param returnElement
     */
    private void adjustOutputValueInsideReturn(Element returnElement) {
        Element value = getFirstChildElementWithTagName(returnElement, RETURN_VAL_ELEMENT_NAME);
        if (value != null) {
            Element output = getFirstChildElementWithTagName(value, UI_OUTPUT_ELEMENT_NAME);
            if (output != null) {
                // Output is detached before serializing so that only its own subtree becomes the
                // output attribute text.
                value.removeChild(output);
                value.setAttribute(RETURN_VAL_OUTPUT_ATTRIBUTE_NAME, getString(output));
            }
        }
    }

    /**
     * This method ensures that DOM structures don't have any LOOP elements. The Wrapper element which play the role of LOOP's are removed.
     * @param rootGroup
     * @param objectTagName
     */

    private void convertWrappersIntoObjects(Element rootGroup, String objectTagName) {
        Element expEl = null;
        // The search reaches all descendants of the root group, including those already unwrapped.
        // replaceChild keeps the element in the document, so the live list stays the same length
        // while wrappers are removed.
        NodeList expElList = rootGroup.getElementsByTagName(objectTagName);
        for (int j = 0; j < expElList.getLength(); j++) {
            expEl = (Element) expElList.item(j);
            if (EXPRESSION_ELEMENT_NAME.equals(objectTagName)) {
                adjustExpressionElement(expEl);
            }
            Element wrapper = (Element) expEl.getParentNode();
            // Only a direct Wrapper parent is removed; any other parent is left as is.
            if (WRAPPER_ELEMENT_NAME.equals(wrapper.getTagName())) {
                Element wrapperParent = (Element) wrapper.getParentNode();
                if (wrapperParent != null) {
                    wrapperParent.replaceChild(expEl, wrapper);
                }
            }
        }
    }

    private void adjustExpressionElement(Element expElement) {
        if (expElement == null) {
            return;
        }

        String expValue = expElement.getAttribute(UI_EXPRESSION_VALUE_ATTRIBUTE_NAME);
        // An absent Value attribute yields an empty string, so the expression text becomes empty.
        expElement.setTextContent(expValue);
        expElement.removeAttribute(UI_EXPRESSION_VALUE_ATTRIBUTE_NAME);
    }

    private Element getFirstChildElementWithTagName(Element node, String tagName) {
        // Despite the name, this returns the first matching descendant at any depth in document
        // order, not only a direct child, or null if there is none.
        NodeList tagList = node.getElementsByTagName(tagName);
        Element tag = null;
        if (tagList.getLength() > 0) {
            tag = (Element) tagList.item(0);
        }
        return tag;
    }

    /**
     * Gets String Representation of Greex condition output.
     * @param element
     * @return String representation
     */
    private String getString(Element element) {
        StringWriter writer = new StringWriter();
        try {
            // A default identity transformer serializes the element. Every failure is logged and
            // rethrown unchecked, which aborts the massage.
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(element), new StreamResult(writer));
        } catch (TransformerConfigurationException e) {
            cat.error("Error while getting string representation for Greex Condition Output." + e);
            throw new RuntimeException(e);
        } catch (TransformerException e) {
            cat.error("Error while getting string representation for Greex Condition Output." + e);
            throw new RuntimeException(e);
        } catch (TransformerFactoryConfigurationError e) {
            cat.error("Error while getting string representation for Greex Condition Output." + e);
            throw new RuntimeException(e);
        }
        return writer.toString();
    }
}
