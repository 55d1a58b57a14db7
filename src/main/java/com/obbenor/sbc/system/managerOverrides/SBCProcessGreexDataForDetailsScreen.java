package com.obbenor.sbc.system.managerOverrides;

import com.obbenor.baseutil.SCXmlUtil;
import com.obbenor.sbc.common.util.SBCUtils;
import com.obbenor.ui.web.framework.SCUIException;
import com.obbenor.ui.web.framework.SCUIMashupException;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.ui.web.framework.utils.SCUIJSONUtils;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.obbenor.ui.web.platform.struts.SCUIAction;
import com.opensymphony.xwork2.ActionContext;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.ui.backend.util.APIManager;
import com.yantra.yfc.util.YFCCommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Struts action that loads a manager override rule or validation rule and reshapes its Greex XML
 * for the details screen. Each Greex element becomes a Wrapper, and every embedded XML string
 * becomes a real child element.
 */
public class SBCProcessGreexDataForDetailsScreen extends SCUIAction {
    public static final String MASHUPERROR = "MASHUPERROR";
    public static final long serialVersionUID = 1L;
    public static final String APIERROR = "APIERROR";
    public String mashupId = null;
    public String inputNs = null;
    public String outputNs = null;
    public boolean isPredefinedGreexRule = false;
    public static final String GET_DATA_NS = "getManagerOverridesRuleDetails";
    public static final String GET_VALIDATION_RULE_MASHUP = "getValidationRuleDetails";
    public static final String GET_OVERRIDE_RULE_MASHUP = "getOverrideRuleDetails";
    public static final String GET_VALIDATION_RULE_OUTPUT_DATA_NS = "getValidationRuleDetailsOutput";
    public static final String GET_OVERRIDE_RULE_OUTPUT_DATA_NS = "getOverrideRuleDetailsOutput";
    public static final String CREATE_DATA_NS = "manageRuleData";
    public static final String GET_PREDEFINED_GREEX_MASHUP = "getPreDefinedGreexRuleMashup";
    public static final String GET_PREDEFINED_GREEX_OUTPUT_DATA_NS = "getPreDefinedGreexRuleOutput";
    public static final String GET_VALIDATION_KEY = "ValidationKey";
    private Map<String, String> uiExpressionMap = new HashMap<String, String>();
    private Map<String, String> nestedFunctionMap = new HashMap<String, String>();

    /**
     * Gives each Expression a number id that is unique within this action instance. It is never
     * reset, so ids keep rising across every rule processed by the same instance.
     */
    private int counter = 0;

    @Override
    protected String onExecute(SCUIContext uiContext) {
        try {

            // Get the input data
            String validationKey = uiContext.getRequest().getParameter(GET_VALIDATION_KEY);
            Element valOutput = null;
            if (!YFCCommon.isVoid(validationKey)) {
                YFCDocument valInput = YFCDocument.createDocument("Validation");
                Element inValInp = valInput.getDocument().getDocumentElement();
                inValInp.setAttribute("ValidationKey", validationKey);

                // Invoke the mashup with the input
                valOutput = invokeMashup(GET_PREDEFINED_GREEX_MASHUP, inValInp, uiContext);
                // The flag must be true while the pre-defined rule is processed, because
                // updateExpEle then rewrites the expressions down to their first argument. It is
                // cleared again before the rule-detail branch so that those expressions keep their
                // values.
                setIsPredefinedGreexRule(true);
                // Massage the output
                createUIExpressionForNestedGreex(valOutput);
                massagePreDefinedGreexRuleElement(valOutput);
                // set the output as attribute
                uiContext.getRequest().setAttribute(GET_PREDEFINED_GREEX_OUTPUT_DATA_NS, valOutput);
            }
            // This reset runs even when no ValidationKey was given, so the branches below always
            // see the flag as false.
            setIsPredefinedGreexRule(false);

            String inputData = uiContext.getRequest().getParameter(GET_DATA_NS);

            Element inputInfo = null;
            if (inputData != null) {
                inputInfo = SCUIJSONUtils.getXmlFromJSON(inputData).getDocumentElement();
            }

            if (inputInfo != null) {
                Element outEl = null;
                // ValidationRuleKey wins if both keys are set. If neither is set, no output
                // attribute is put on the request.
                if (!YFCCommon.isVoid(inputInfo.getAttribute("ValidationRuleKey"))) { // Validation
                                                                                      // Rule
                    outEl = invokeMashup(GET_VALIDATION_RULE_MASHUP, inputInfo, uiContext);
                    outEl = massageOutput(outEl, uiContext);
                    // This takes the first child of the mashup output as the rule element. It
                    // throws NoSuchElementException if the output has no children.
                    outEl = (Element) SBCUtils.getChildren(outEl).next();
                    // The embedded pre-defined data is expanded before the Greex rule. Both steps
                    // only append children to outEl, so swapping them changes only the child
                    // order.
                    massageDataForPreDefinedRule(outEl);
                    massageGreexRuleElement(outEl);
                    uiContext.getRequest().setAttribute(GET_VALIDATION_RULE_OUTPUT_DATA_NS, outEl);

                } else if (!YFCCommon.isVoid(inputInfo.getAttribute("OrderApprovalRuleKey"))) { // Override
                                                                                                // Rule
                    outEl = invokeMashup(GET_OVERRIDE_RULE_MASHUP, inputInfo, uiContext);
                    outEl = massageOutput(outEl, uiContext);
                    outEl = (Element) SBCUtils.getChildren(outEl).next();
                    massageDataForPreDefinedRule(outEl);
                    massageGreexRuleElement(outEl);
                    uiContext.getRequest().setAttribute(GET_OVERRIDE_RULE_OUTPUT_DATA_NS, outEl);

                }
            }

        } catch (SCUIMashupException mashupEx) {
            // The exception is stored so the MASHUPERROR result page can show it. Other runtime
            // exceptions are not caught and pass up to the framework.
            uiContext.replaceAttribute("SCUI_EXCEPTION_ATTR", mashupEx);
            return MASHUPERROR;
        }

        catch (APIManager.XMLExceptionWrapper xme) {
            uiContext.replaceAttribute("SCUI_EXCEPTION_ATTR", xme);

            return APIERROR;
        }

        return "success";

    }

    private void createUIExpressionForNestedGreex(Element valOutput) {
        NodeList attrElements = valOutput.getElementsByTagName("Attribute");
        for (int j = 0; j < attrElements.getLength(); j++) {

            Element attrEl = (Element) attrElements.item(j);
            if(attrEl.getAttribute("UseExpression").equals("Y")) {

            String xpath = attrEl.getAttribute("XPath");
            String attrName = attrEl.getAttribute("Name");

            String defaultQueryType = attrEl.getAttribute("DefaultQueryType");
            // If no QueryType matches DefaultQueryType, greexFunc stays null and the template text
            // holds "null".
            String greexFunc = null;
            NodeList queryElements = attrEl.getElementsByTagName("QueryType");
            for (int i = 0; i < queryElements.getLength(); i++) { // go to the default query type
                
                Element queryType = (Element) queryElements.item(i);
                
                // fetch the query having same name as defalt query type
                if (queryType.getAttribute("QueryType").equals(defaultQueryType)) {
                    NodeList greexfuncList = queryType.getElementsByTagName("GreexFunction");
                    // Only the first GreexFunction is used. A matching QueryType with no
                    // GreexFunction causes a NullPointerException.
                    Element greexElement = (Element) greexfuncList.item(0);
                    greexFunc = greexElement.getAttribute("Name");
                    break;

                }
            }
            
            // create the string in order to put in map
            String func = "fn:" + greexFunc + "(/" + xpath + "/@" + attrName + ",\" \")";
            
            // Whitespace is stripped from the key because updateExpEle compares it with expression
            // text that has also had all whitespace removed.
            uiExpressionMap.put(attrEl.getAttribute("UniqueSearchString").replaceAll("\\s", ""), func);
           NodeList expressionElements = attrEl.getElementsByTagName("Expression");
           // Every pass reads item(0), so the first Expression's Function is the one stored,
           // whatever the number of Expression elements.
           for (int i = 0; i < expressionElements.getLength(); i++) {
               Element expressionElement = (Element) expressionElements.item(0);
               nestedFunctionMap.put(attrEl.getAttribute("UniqueSearchString").replaceAll("\\s", ""), expressionElement.getAttribute("Function"));
            
           }
            
            
            
        }
        }
    }

    /**
     * Parses the XML string in DataForPreDefinedRule and appends it as a child element. The
     * attribute is then removed, so calling this a second time does nothing.
     */
    private void massageDataForPreDefinedRule(Element inXml) {

        if (inXml == null) {
            return;
        }
        if (YFCCommon.isStringVoid(inXml.getAttribute("DataForPreDefinedRule"))) {
            return;
        }

        // Parse the XML held in the DataForPreDefinedRule attribute and
        // append its top element as a child in place of the attribute
        String dataForPreDefinedRuleXML = inXml.getAttribute("DataForPreDefinedRule");
        Element dataForPreDefinedRuleElement = YFCDocument.getDocumentFor(dataForPreDefinedRuleXML).getDocument()
                .getDocumentElement();

        // importNode is needed because the parsed element belongs to a different Document.
        // Appending it without import would throw WRONG_DOCUMENT_ERR.
        dataForPreDefinedRuleElement = (Element) inXml.getOwnerDocument().importNode(dataForPreDefinedRuleElement,
                true);
        inXml.appendChild(dataForPreDefinedRuleElement);
        inXml.removeAttribute("DataForPreDefinedRule");

        return;
    }

    // Set a flag which will be useful to find if its a nested Greex
    private void setIsPredefinedGreexRule(boolean flag) {
        isPredefinedGreexRule = flag;
    }

    public boolean getIsPredefinedGreexRule() {
        return isPredefinedGreexRule;
    }

    /*
     * Get the PreDefinedGreexRule output If the top node is PreDefinedGreexRule then the check for the
     * Condition node and Output node is done
     * 
     * @param valOutput valOutput : Output aPI of get Pre-defined Greex rule API
     */
    private void massagePreDefinedGreexRuleElement(Element valOutput) {
        if (null == valOutput || YFCCommon.isVoid(getFirstChildElementWithTagName(valOutput, "PreDefinedGreexRule"))) {
            return;
        }
        Element preDefinedGreexRuleEle = getFirstChildElementWithTagName(valOutput, "PreDefinedGreexRule");
        adjustOutputElement(preDefinedGreexRuleEle);
        adjustConditionElement(preDefinedGreexRuleEle);
        return;
    }

    /**
     * Expands the GreexRule attribute into a child element and then reshapes it for the UI. It
     * does nothing on null input or when the attribute is empty.
     */
    private void massageGreexRuleElement(Element orderApprovalRuleElem) {

        if (orderApprovalRuleElem == null) {
            return;
        }
        if (YFCCommon.isStringVoid(orderApprovalRuleElem.getAttribute("GreexRule"))) {
            return;
        }
        restructureGreexRuleXML(orderApprovalRuleElem);
        Element greexRuleEle = getFirstChildElementWithTagName(orderApprovalRuleElem, "GreexRule");
        adjustOutputElement(greexRuleEle);
        adjustConditionElement(greexRuleEle);

    }

    /**
     * The caller must make sure GreexRule is non-empty. The top element of the parsed string is
     * imported and appended, and then the attribute is dropped.
     */
    private void restructureGreexRuleXML(Element orderApprovalRuleElem) {

        // Access the XML which is coming on the GreexRule attribute
        // and access the top element of the same.That value is set to the GreexRule element
        String greexRuleXML = orderApprovalRuleElem.getAttribute("GreexRule");
        Element greexElement = YFCDocument.getDocumentFor(greexRuleXML).getDocument().getDocumentElement();

        greexElement = (Element) orderApprovalRuleElem.getOwnerDocument().importNode(greexElement, true);
        orderApprovalRuleElem.appendChild(greexElement);
        orderApprovalRuleElem.removeAttribute("GreexRule");

    }

    /**
     * Same expansion as restructureGreexRuleXML, but for the PreDefinedGreexRule attribute.
     */
    private void restructurePreDefinedGreexRuleXML(Element valOutput) {

        // Access the XML which is coming on the PreDefinedGreexRule attribute
        // and access the top element of the same.That value is set to the PreDefinedGreexRule element
        String preDefinedGreexRuleXML = valOutput.getAttribute("PreDefinedGreexRule");
        Element preDefinedGreexElement = YFCDocument.getDocumentFor(preDefinedGreexRuleXML).getDocument()
                .getDocumentElement();

        preDefinedGreexElement = (Element) valOutput.getOwnerDocument().importNode(preDefinedGreexElement, true);
        valOutput.appendChild(preDefinedGreexElement);
        valOutput.removeAttribute("PreDefinedGreexRule");

    }

    /**
     * Get all the Return elements in a Greex rule element. For each Return element, the XML held in the
     * output attribute of its Value element is turned into a child element of Value.
     * 
     * @param greexRuleEle : Greex rule element which consists of the set of group and
     *        expression elements
     */
    private void adjustOutputElement(Element greexRuleEle) {
        NodeList nodeList = greexRuleEle.getElementsByTagName("Return");
        for (int j = 0; j < nodeList.getLength(); j++) {
            Element node = (Element) nodeList.item(j);
            adjustOutputValueInsideReturn(node);
        }
    }

    /**
     * Ensures that Condition has a root Group. It then annotates the tree and wraps every Group
     * and every Expression in a Wrapper element.
     */
    private void adjustConditionElement(Element greexRuleEle) {
        Element condition = getFirstChildElementWithTagName(greexRuleEle, "Condition");
        if (condition != null) {
            // get the root group of the greex
            Element rootGroup = getFirstChildElementWithTagName(condition, "Group");
            // If the Group element does not exist then a new group has to
            // be created as a root to all the expressions in the Condition element
            if (rootGroup == null) {
                // rootGroup is null here and is reassigned inside the callee, so it has to be
                // fetched again afterwards.
                insertGroupElement(condition, rootGroup);
                rootGroup = getFirstChildElementWithTagName(condition, "Group");
            }
            // Take the root group of greex and with recursive approach convert all the Group/expression to
            // Wrapper
            updateGreexForUIRendering(rootGroup);
            // Groups are wrapped before Expressions. getElementsByTagName searches descendants
            // only, so the root group passed in is never wrapped itself.
            convertObjectsIntoWrappers(rootGroup, "Group");
            convertObjectsIntoWrappers(rootGroup, "Expression");
        }
    }

    /**
     * Update Group and Expression nodes with extra attributes to facilitate the UI rendering.Attributes
     * used for Group node rendering:- op - captures the OPerator type AND/OR/NOT op - isGroup=true -
     * indicates the node is a group Attributes used for Expression node rendering:- Value - captures the
     * Left hand side of the expression op - operator type GT, LT isExpression=true - indicates the node is
     * an expression Parent - captures the group ID for which the expression belongs to id - captures the
     * index of expression NOTE - Expression is also used for rendering Function sand Rule as they have expression
     * element
     */

    private void updateGreexForUIRendering(Element rootGroup) {
        // If op is missing, the empty string is kept. The UI compares op in upper case, for
        // example AND or OR.
        rootGroup.setAttribute("op", rootGroup.getAttribute("op").toUpperCase());

        if (!rootGroup.hasAttribute("isGroup")) {
            rootGroup.setAttribute("isGroup", "true");
        }
        ArrayList<Element> grpElements = SCXmlUtil.getChildren(rootGroup, "Group");

        Iterator<Element> itr = grpElements.iterator();
        while (itr.hasNext()) {
            Element grpEle = itr.next();
            // Recurses depth-first so nested groups are annotated before this group's own
            // expressions.
            updateGreexForUIRendering(grpEle);
        }

        ArrayList<Element> expElements = SCXmlUtil.getChildren(rootGroup, "Expression");
        Iterator<Element> expItr = expElements.iterator();
        while (expItr.hasNext()) {

            Element expEle = expItr.next();
            Element grpParentEle = (Element) expEle.getParentNode();

            if (!expEle.hasAttribute("isExpression")) {
                expEle.setAttribute("isExpression", "true");
            }
            if (!expEle.hasAttribute("Parent")) {
                if (grpParentEle.hasAttribute("id")) {
                    expEle.setAttribute("Parent", grpParentEle.getAttribute("id"));
                } else {
                    // Expressions whose group has no id are marked with Parent "root".
                    expEle.setAttribute("Parent", "root");
                }

            }
            if (!expEle.hasAttribute("id")) {
                expEle.setAttribute("id", Integer.toString(counter));
                counter++;
            }
            updateExpEle(expEle, grpParentEle);

        }
    }

    /**
     * Sets the UIExpression attribute from the templates built in
     * createUIExpressionForNestedGreex. For a pre-defined rule it also trims the expression text.
     * Returns true only when it removes the expression from its parent.
     */
    private boolean updateExpEle(Element expEle, Element parent) {
        Set<String> keySet = uiExpressionMap.keySet();
        String fnString = expEle.getTextContent();
        fnString = fnString.replaceAll("\\s", "");
        // if the expEle contains function then change the function to get Data out of the function
        Iterator<String> it = keySet.iterator();
        while (it.hasNext()) {
            String key = it.next();
            if (fnString.contains(key) && getIsPredefinedGreexRule()) {
                expEle.setAttribute("UIExpression", uiExpressionMap.get(key));
            }
            // An attribute without an Expression child has no function template to read the value from.
            else if(fnString.contains(key) && !getIsPredefinedGreexRule() && YFCCommon.isVoid(expEle.getAttribute("UIExpression"))
                    && nestedFunctionMap.containsKey(key))
            {
                //Find the position of {0}
                String modelTemplateExp = nestedFunctionMap.get(key);
                modelTemplateExp = modelTemplateExp.replaceAll("\\s", "");
                int m = modelTemplateExp.indexOf("{0}");
                String value = fnString.substring(m);
                value = value.substring(0, value.length() - (modelTemplateExp.length() - m - 3));
                expEle.setAttribute("UIExpression", uiExpressionMap.get(key));
                //Grab the "" and replace it with value obtained from here
                //if the UIExp is already present then dont go inside
                String uiExp = expEle.getAttribute("UIExpression");
                // Puts the extracted value into the " " placeholder of the UI template.
                uiExp = uiExp.replace("\" \"", value);
                expEle.setAttribute("UIExpression", uiExp);
                
            }
        }

        // for a predefined rule, keep only the part before the first comma, or remove isVoid expressions
        if (getIsPredefinedGreexRule()) {
            // For example, fn:isEq(/a/@b,"x") becomes fn:isEq(/a/@b," "), which keeps only the
            // first argument. Text with no comma that contains isVoid is removed from the parent.
            int index = fnString.indexOf(",");
            if (index != -1) {
                fnString = fnString.substring(0, index);
                fnString = fnString.concat(",\" \")");
                expEle.setTextContent(fnString);
                return false;
            } else if (fnString.contains("isVoid")) {
                parent.removeChild(expEle);
                return true;
            }
        }
        return false;
    }

    /**
     * Moves the text of every Expression under Condition into a new AND Group, and then replaces
     * all of Condition's children with that group. The rootGroup argument is ignored because it is
     * always overwritten.
     */
    private void insertGroupElement(Element condition, Element rootGroup) {

        NodeList expElements = condition.getElementsByTagName("Expression"); /* Get all the Expressions */

        rootGroup = condition.getOwnerDocument().createElement("Group"); /* Root Group node */
        rootGroup.setAttribute("isGroup", "true");
        rootGroup.setAttribute("op", "AND"); /* Set the operator attribute to all the expression */

        for (int j = 0; j < expElements.getLength(); j++) {
            Element expEl = (Element) expElements.item(j);
            Element newExp = rootGroup.getOwnerDocument().createElement("Expression");
            /* Copy the condition expressions under the new Expression node */
            newExp.setTextContent(expEl.getTextContent());
            rootGroup.appendChild(newExp);
        }
        NodeList childNodeList = condition.getChildNodes();
        int j = 0;

        /*
         * Delete all the Expression elements from the Condition element childNodeList will contain all
         * the child nodes of the Condition element. A ptr will be kept to the list.The list will be
         * used to remove the child nodes This will be executed till there are any more child nodes under
         * the Condition element
         */
        while (condition.hasChildNodes()) {
            condition.removeChild(childNodeList.item(0));
            j++;
        }
        condition.appendChild(rootGroup);// Append the Root of Condition element

    }

    /**
     * Turns the XML string in Value's output attribute into a child element. A Value without one is
     * left as it is.
     */
    private void adjustOutputValueInsideReturn(Element returnElement) {
        Element value = getFirstChildElementWithTagName(returnElement, "Value");

        if (value != null) {
            String output = value.getAttribute("output");
            if (!YFCCommon.isStringVoid(output)) {

                Element outputElement = YFCDocument.getDocumentFor(output).getDocument().getDocumentElement();
                if (outputElement != null) {
                    outputElement = (Element) value.getOwnerDocument().importNode(outputElement, true);
                    value.appendChild(outputElement);
                    value.removeAttribute("output");
                }
            }

        }
    }

    /**
     * function to convert expression and group objects into wrapper elements
     * 
     * 
     * 
     * @param rootGroup
     */
    private void convertObjectsIntoWrappers(Element rootGroup, String objectTagName) {
        // add WRAPPER element as parents for 'objectTagName' elements
        NodeList expElList = rootGroup.getElementsByTagName(objectTagName);

        // The wrapping keeps each element in the document, so this live NodeList keeps the same
        // length and order while it is changed.
        for (int j = 0; j < expElList.getLength(); j++) {
            Element expEl = (Element) expElList.item(j);

            if ("Expression".equals(objectTagName)) {
                // The expression text is moved into the Value attribute, because the UI reads
                // Value. The save mashup moves it back into the text.
                adjustExpressionElement(expEl);
            }

            Element objectParent = (Element) expEl.getParentNode();

            if (objectParent != null) {

                Element wrapper = rootGroup.getOwnerDocument()
                        .createElement("Wrapper");
                wrapper.setAttribute("WrapperType", objectTagName);

                // The Wrapper takes the element's place and the element becomes the Wrapper's only
                // child. SBCSaveManagerOverridesRuleMashup undoes this.
                objectParent.replaceChild(wrapper, expEl);
                wrapper.appendChild(expEl);
            }

        }

    }

    private void adjustExpressionElement(Element expElement) {

        if (expElement == null) {
            return;
        }
        String text = expElement.getTextContent();
        if (text != null) {
            expElement.setAttribute("Value", text);
            expElement.setTextContent("");
        }

    }

    /**
     * Returns the first descendant with this tag name, in document order, which may not be a
     * direct child. Returns null if there is none.
     */
    private Element getFirstChildElementWithTagName(Element node, String tagName) {
        NodeList tagList = node.getElementsByTagName(tagName);
        Element tag = null;
        if (tagList.getLength() > 0) {
            tag = (Element) tagList.item(0);
        }
        return tag;

    }

    protected Element invokeMashup(String mashupID, Element inputEl, SCUIContext uiContext) {

        return (Element) SCUIMashupHelper.invokeMashup(mashupID, inputEl, uiContext);
    }

    protected Element massageInput(Element input, SCUIContext uiContext) {
        return input;
    }

    protected Element massageOutput(Element output, SCUIContext uiContext) {
        return output;
    }

    /**
     * Returns false, or throws when throwEx is true, if no mashup id is configured.
     */
    protected boolean validateMashup(SCUIContext uiContext, boolean throwEx) {
        if (SCUIUtils.isVoid(getMashupId())) {

            if (!throwEx) {
                return false;
            } else {
                SCUIException uiException = new SCUIException("no mashup id provided for action.");
                uiException.setAttribute("actionId", ActionContext.getContext().getName());
                throw uiException;
            }

        }

        return true;

    }

    /**
     * process output element after invoking backend mashup.
     * 
     * @param outputEl
     */
    protected void processOutput(Element outputEl, SCUIContext uiContext) {
        // make ouptput available to UI

        if (!SCUIUtils.isVoid(getOutputNs()))
            uiContext.setAttribute(getOutputNs(), outputEl);

    }

    /**
     * @return the inputNs
     */
    public String getInputNs() {
        return inputNs;
    }

    /**
     * @param inputNs the inputNs to set
     */
    public void setInputNs(String inputNs) {
        this.inputNs = inputNs;
    }

    /**
     * @return the outputNs
     */
    public String getOutputNs() {
        return outputNs;
    }

    /**
     * @param outputNs the outputNs to set
     */
    public void setOutputNs(String outputNs) {
        this.outputNs = outputNs;
    }

    /**
     * @return the mashupId
     */
    public String getMashupId() {
        return mashupId;
    }

    /**
     * @param mashupId the mashupId to set
     */
    public void setMashupId(String mashupId) {
        this.mashupId = mashupId;
    }



}
