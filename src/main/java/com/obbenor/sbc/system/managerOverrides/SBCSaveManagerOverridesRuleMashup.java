/*
 * Converts the UI form of a Greex rule in a mashup input back to the attribute form before the
 * XAPI call. massageInput finds the first GreexRule element under the input and makes three
 * changes. It turns each Return Value's Output child into an output attribute string and unwraps
 * the Wrapper elements around Expression and Group nodes. It then serializes the whole GreexRule
 * into an attribute on its parent and removes the element. The element edits must come before that
 * last step, because the string is taken from the tree as it stands at that moment.
 */
package com.obbenor.sbc.system.managerOverrides;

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

/**
 * XAPI mashup that converts the UI form of a Greex rule (Wrapper elements, Output elements) back into
 * the GreexRule attribute expected by the API.
 */
public class SBCSaveManagerOverridesRuleMashup extends SCUIXAPIMashup {

    /**
     * Shared logger, used for the verbose before and after dumps and for serialization errors.
     */
    private static YFCLogCategory cat = YFCLogCategory.instance(SBCSaveManagerOverridesRuleMashup.class.getName());
    public static final String WRAPPER_ELEMENT_NAME = "Wrapper";
    public static final String WRAPPER_TYPE_ATTRIBUTE = "WrapperType";
    public static final String GROUP_ELEMENT_NAME = "Group";
    public static final String GREEXRULE_ELEMENT_NAME = "GreexRule";
    public static final String GREEXRULE_ATTRIBUTE_NAME = "GreexRule";
    public static final String PREDEFINED_GREEXRULE_ELEMENT_NAME = "PreDefinedGreexRule";
    public static final String PREDEFINED_GREEXRULE_ATTRIBUTE_NAME = "PreDefinedGreexRule";
    public static final String EXPRESSION_ELEMENT_NAME = "Expression";
    public static final String CONDITION_ELEMENT_NAME = "Condition";
    public static final String RETURN_ELEMENT_NAME = "Return";
    public static final String RETURN_VAL_ELEMENT_NAME = "Value";
    public static final String RETURN_VAL_OUTPUT_ATTRIBUTE_NAME = "output";
    public static final String UI_OUTPUT_ELEMENT_NAME = "Output";
    public static final String UI_EXPRESSION_VALUE_ATTRIBUTE_NAME = "Value";

    public static final String DATA_FOR_PREDEFINED_RULE = "DataForPreDefinedRule";
    @Override
    public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

        cat.verbose("input before massage::\n"  + print(inputEl));


        // getElementsByTagName searches all descendants, so GreexRule can sit at any depth; the
        // first one in document order is used. If there is none, the input is returned unchanged.
        Element greexRuleEle = getFirstChildElementWithTagName(inputEl, GREEXRULE_ELEMENT_NAME);
        if (greexRuleEle != null) {
            adjustOutputElement(greexRuleEle);
            adjustConditionElement(greexRuleEle);
            // Must run last: once the rule is serialized, later edits to the element would not
            // reach the attribute.
            formGreexRuleAttribute(greexRuleEle);
        }

        cat.verbose("input after massage::\n"  + print(inputEl));

        return inputEl;
    }

    private void formGreexRuleAttribute(Element greexRuleEle) {
        // The string includes the GreexRule element itself as its root. If the element has no
        // parent, the string is discarded and the tree is left as it is.
        String strGreex = getString(greexRuleEle);
        Element parent = (Element) greexRuleEle.getParentNode();
        if(parent!=null) {
            parent.removeChild(greexRuleEle);
            parent.setAttribute(GREEXRULE_ATTRIBUTE_NAME, strGreex);
        }
    }

    /**
     * For each Return element, serializes the Output element of its Value into the output attribute.
     *
     * @param greexRuleEle Greex rule element to process
     */
    private void adjustOutputElement(Element greexRuleEle) {
        // The live list stays valid while looping, because only Output children are removed and no
        // Return elements are.
        NodeList nodeList = greexRuleEle.getElementsByTagName(RETURN_ELEMENT_NAME);
        for (int j = 0; j < nodeList.getLength(); j++) {
            Element node = (Element) nodeList.item(j);
            adjustOutputValueInsideReturn(node);
        }
    }

    private void adjustConditionElement(Element greexRuleEle) {
        Element condition = getFirstChildElementWithTagName(greexRuleEle, CONDITION_ELEMENT_NAME);
        if (condition != null) {
            // get root group
            Element rootGroup = getFirstChildElementWithTagName(condition, GROUP_ELEMENT_NAME);
            // Without a Group under Condition, no Wrapper is unwrapped and no Expression gets its
            // Value moved back into text.
            if (rootGroup != null) {
                // Both passes are needed because the Group and the Expression nodes each sit in
                // their own Wrapper.
                convertWrappersIntoObjects(rootGroup, EXPRESSION_ELEMENT_NAME);
                convertWrappersIntoObjects(rootGroup, GROUP_ELEMENT_NAME);
            }

        }

    }

    /**
     * Indented serialization used only for the log lines; an IOException is logged and whatever
     * was written so far is returned.
     */
    private String print( Element element) {

        StringWriter writer = new StringWriter();
        OutputFormat format = new OutputFormat();
        format.setIndenting(true);
        XMLSerializer serializer = new XMLSerializer(writer, format);
        try {
            serializer.serialize(element);
        } catch (IOException ex) {
            cat.error(ex);
        }
        return writer.toString();
    }

    private void adjustOutputValueInsideReturn(Element returnElement) {
        Element value = getFirstChildElementWithTagName(returnElement, RETURN_VAL_ELEMENT_NAME);

        if (value != null) {
            // A Value without an Output descendant keeps whatever output attribute it already has.
            Element output = getFirstChildElementWithTagName(value, UI_OUTPUT_ELEMENT_NAME);
            if (output != null) {
                value.removeChild(output);
                String str = getString(output);
                value.setAttribute(RETURN_VAL_OUTPUT_ATTRIBUTE_NAME, str);
            }
        }

    }

    /**
     * function to convert wrapper (expression and group elements) into expression or group elements accordingly
     *
     * @param rootGroup
     */
    private void convertWrappersIntoObjects(Element rootGroup, String objectTagName) {
        // replace the WRAPPER parents of 'objectTagName' elements with the elements themselves
        NodeList expElList = rootGroup.getElementsByTagName(objectTagName);

        // replaceChild puts the element in its wrapper's place, so it stays in the subtree at the
        // same document position; the live list keeps its length and order during the loop.
        for (int j = 0; j < expElList.getLength(); j++) {
            Element expEl = (Element) expElList.item(j);

            // move UI expression values into original tags and remove assistance attributes
            if (EXPRESSION_ELEMENT_NAME.equals(objectTagName)) {
                adjustExpressionElement(expEl);
            }

            Element wrapper = (Element) expEl.getParentNode();

            // Elements whose parent is not a Wrapper stay where they are, but Expressions still
            // have their Value attribute moved into text.
            if (WRAPPER_ELEMENT_NAME.equals(wrapper.getTagName())) {
                Element wrapperParent = (Element) wrapper.getParentNode();

                if (wrapperParent != null) {
                    // The element is moved out of the wrapper and the wrapper is dropped, so any
                    // other children of that wrapper are discarded with it.
                    wrapperParent.replaceChild(expEl, wrapper);
                }
            }

        }

    }

    private void adjustExpressionElement(Element expElement) {

        if (expElement == null) {
            return;
        }

        // getAttribute gives an empty string when Value is missing, so the text is cleared in that
        // case; Value="a>5" becomes the text content a>5.
        String expValue = expElement.getAttribute(UI_EXPRESSION_VALUE_ATTRIBUTE_NAME);
        expElement.setTextContent(expValue);
        expElement.removeAttribute(UI_EXPRESSION_VALUE_ATTRIBUTE_NAME);
    }

    /**
     * Matches the first descendant in document order, not only a direct child.
     */
    private Element getFirstChildElementWithTagName(Element node, String tagName) {
        NodeList tagList = node.getElementsByTagName(tagName);
        Element tag = null;
        if (tagList.getLength() > 0) {
            tag = (Element) tagList.item(0);
        }
        return tag;

    }

    private String getString(Element element) {

        StringWriter writer = new StringWriter();
        try {
            // The default identity transform writes an XML declaration before the element. Each of
            // the three failures is logged and rethrown as a RuntimeException, which stops
            // massageInput.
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
