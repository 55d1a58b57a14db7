package com.obbenor.sbc.pricing.approvalrule;

import com.obbenor.sbc.pricing.common.SBCSaveUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.platform.mashup.SCUIXAPIMashup;

import org.w3c.dom.Element;

/**
 * Removes the deleted rule's entry from the UserUiStateList kept in the UI context, keyed by the
 * OrderApprovalRuleKey found on the delete output. The output element is handed back unchanged.
 */
public class SBCDeleteApprovalRuleMashup extends SCUIXAPIMashup {
    
    /* (non-Javadoc)
     * @see com.obbenor.ui.web.framework.mashup.SCUIBasicMashup#massageOutput(org.w3c.dom.Element, com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData, com.obbenor.ui.web.framework.context.SCUIContext)
     */
    @Override
    public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        //Extract the key from the output. Delete the entry from UserUiStateList attribute
        String approvalRuleKey = outEl.getAttribute("OrderApprovalRuleKey");
        //Delete the entry.
        SBCSaveUtils.deleteFromUserUiStateList(uiContext, approvalRuleKey);
        return outEl;
    }
}
