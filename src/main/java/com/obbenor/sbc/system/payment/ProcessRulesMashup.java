/*
 * Reshapes a rules list returned by an API call into one element per rule, so each rule's value
 * can be reached by its field name. massageOutput finds the Rules entries and turns each into an
 * element named after its RuleSetFieldName that carries its RuleSetValue. It returns the RulesList
 * holder, the reverse of the shape SaveRulesMashup builds.
 */
package com.obbenor.sbc.system.payment;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.platform.mashup.SCUIXAPIMashup;
import com.obbenor.ui.web.platform.utils.SCUIPlatformUtils;
import com.yantra.yfc.core.YFCIterable;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ProcessRulesMashup extends SCUIXAPIMashup {

    // a private logging object
    private static YFCLogCategory cat = YFCLogCategory.instance(ProcessRulesMashup.class
            .getName());

    /*
     * @see com.obbenor.ui.web.platform.mashup.SCUIXAPIMashup#massageOutput
     * (org.w3c.dom.Element,
     * com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData,
     * com.obbenor.ui.web.framework.context.SCUIContext)
     */

    public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData,
            SCUIContext uiContext) {

        // The new Output document owns every element built here, and the returned RulesList
        // element stays attached to it as its only child.
        Document massagedDoc = YFCDocument.createDocument("Output").getDocument();
        Element rulesListElement = massagedDoc.createElement("RulesList");
        massagedDoc.getDocumentElement().appendChild(rulesListElement);

        YFCIterable<YFCElement> iterRule = null;
        YFCElement output = SCUIPlatformUtils.getYFCElementFor(outEl);

        // the Rules elements may be wrapped in a RulesList element or sit directly under the output
        YFCElement ruleList = output.getChildElement("RulesList");
        if (YFCElement.isVoid(ruleList)) {
            iterRule = output.getChildren("Rules");
        } else {
            iterRule = ruleList.getChildren("Rules");
        }
        // Example: <Rules RuleSetFieldName="X" RuleSetValue="Y"/> becomes <X RuleSetValue="Y"/>
        // under RulesList. A YFCException for one rule is logged and the loop goes on with the
        // next rule.
        while (iterRule.hasNext()) {
            YFCElement rule = iterRule.next();
            try {

                Element retElement = rulesListElement.getOwnerDocument().createElement(
                        rule.getAttribute("RuleSetFieldName"));
                rulesListElement.appendChild(retElement);
                retElement.setAttribute("RuleSetValue", rule.getAttribute("RuleSetValue"));
            } catch (YFCException e) {
                cat.error(e);
            }
        }

        // Returns the RulesList element rather than the Output root, so callers get the per-rule
        // elements directly.
        return rulesListElement;
    }

}
