package com.obbenor.sbc.pricing.approvalrule;

import com.obbenor.sbc.common.util.SBCUtils;
import com.obbenor.sbc.pricing.common.SBCSaveUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.obbenor.ui.web.platform.mashup.SCUIXAPIMashup;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;

import org.w3c.dom.Element;

/**
 * Mashup used to create a copy of existing rule. This mashup manipulates the
 * output XML and invokes a mashup that creates the copied rule.
 */
public class SBCCopyApprovalRuleMashup extends SCUIXAPIMashup {

	private static final String NEW_RULE_ID_ATTRIBUTE = "NewRuleID";
	private static final String CREATE_COPY_MASHUP = "approval-manageApprovalRuleForCopy";
	/**
	 * Filled by massageInput and read in massageOutput, so one instance must not serve concurrent
	 * calls.
	 */
	private String newApprovalRuleID = "";

	/**
	 * Override massageInput method to get new rule id from input
	 */
	@Override
	public Element massageInput(final Element inputEl,
			final SCUIMashupMetaData mashupMetaData, final SCUIContext context) {
		YFCElement inputData = YFCDocument.getDocumentFor(
				inputEl.getOwnerDocument()).getDocumentElement();
		this.newApprovalRuleID = inputData
				.getAttribute(NEW_RULE_ID_ATTRIBUTE);
		return (super.massageInput(inputEl, mashupMetaData, context));
	}

	/**
	 * Manipulates the fetched approval rule to fit the input of the create
	 * call and returns the created rule.
	 */
	@Override
	public Element massageOutput(Element outEl,
			final SCUIMashupMetaData mashupMetaData, final SCUIContext context) {

		// The first child of the fetched output is the rule that gets copied.
		Element approvalRule = (Element) SBCUtils.getChildren(outEl).next();

		modifyAttributesBeforeCreateCall(approvalRule, context);

		// Call manageApprovalRule with action = create

		YFCElement manageApprovalRuleOutput = callManageApprovalRuleForCreate(
				approvalRule, mashupMetaData, context);
		// The create output is reparsed from its string form into a new, separate document.
		outEl = YFCDocument.getDocumentFor(manageApprovalRuleOutput.getString())
				.getDocument().getDocumentElement();
		
		// Cleared so a later call on this instance does not reuse the ID.
		this.newApprovalRuleID = "";
		// Record the new rule in the user UI state list.

		String approvalRuleKey = outEl.getAttribute("OrderApprovalRuleKey");
		String orgCode = outEl.getAttribute("OrganizationCode");
		String approvalRuleID = outEl.getAttribute("RuleID");

		// Record form, for example "OrderApprovalRule:K2:ORG1:R2".
		String newData = "OrderApprovalRule" + ":" + approvalRuleKey + ":"
				+ orgCode + ":" + approvalRuleID;
		SBCSaveUtils.updateUserUiStateList(context, newData);

		return (super.massageOutput(outEl, mashupMetaData, context));
	}

	private void modifyAttributesBeforeCreateCall(Element approvalRuleEle,
			SCUIContext context) {

		// Remove OrderApprovalRuleKey
		if (approvalRuleEle.hasAttribute("OrderApprovalRuleKey")) {
			// Removing the key makes the create call produce a new rule instead of referring to
			// the source.
			approvalRuleEle.removeAttribute("OrderApprovalRuleKey");
		}

		// Change IsActive field to 'N'
		approvalRuleEle.setAttribute("IsActive", "N");

		// Change RuleID field to the one specified by the user
		if (!SCUIUtils.isVoid(this.newApprovalRuleID)) {
			// With no new ID given, the copy keeps the source RuleID.
			approvalRuleEle.setAttribute("RuleID", this.newApprovalRuleID);
		}

		// Change Organization Code
		String currentOrgCode = ((YFCElement) context.getSession()
				.getAttribute("CurrentContextOrg")).getAttribute(
				"OrganizationCode");
		// The copy goes to the session's current organization; no CurrentContextOrg in the session
		// causes a failure here.
		approvalRuleEle.setAttribute("OrganizationCode", currentOrgCode);

	}

	private YFCElement callManageApprovalRuleForCreate(Element approvalRuleElem,
			SCUIMashupMetaData mashupMetaData, SCUIContext context) {
		// The Action attribute is set on the fetched rule element itself, which is then sent as
		// the create input.
		approvalRuleElem.setAttribute("Action", "Create");

		Element outEl = (Element) SCUIMashupHelper.invokeMashup(
				CREATE_COPY_MASHUP, approvalRuleElem, context);

		return YFCDocument.getDocumentFor(outEl.getOwnerDocument())
				.getDocumentElement();
	}

}
