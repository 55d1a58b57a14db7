/*
 * Fills request attributes for a pricing rule screen. When managePricingRuleData has Action
 * Create, the rule type and category come from that parameter. Otherwise the rule is loaded
 * through pricing-getPricingRuleDetails from the getPricingRuleDetails parameter; its target
 * attributes are then enriched by one batch of attribute lookups and unnamed price types get a
 * default name. When a type is known, the charge category rules for it are fetched, and the non
 * billable rule is always fetched. The result is ShipOrder for an ORDER_TOTAL SHIPPING rule and
 * success otherwise, unless a mashup or API failure gives an error result.
 */
package com.obbenor.sbc.pricing.pricingrule;

import com.ibm.icu.util.ULocale;
import com.obbenor.baseutil.SCXmlUtil;
import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.sbc.common.util.SBCUtils;
import com.obbenor.sbc.pricing.common.SBCSaveUtils;
import com.obbenor.ui.web.framework.SCUIException;
import com.obbenor.ui.web.framework.SCUIMashupException;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUILocalizationHelper;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.ui.web.framework.utils.SCUIJSONUtils;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.obbenor.ui.web.platform.handlers.SCUIXAPIMashupLeaf;
import com.obbenor.ui.web.platform.struts.SCUIAction;
import com.obbenor.ui.web.platform.utils.SCUIXAPIMashupUtils;
import com.opensymphony.xwork2.ActionContext;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.ui.backend.util.APIManager;
import com.yantra.yfc.util.YFCCommon;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Loads the pricing rule details, the charge categories for the rule type and the non billable rule
 * value into the request, for both creating and editing a pricing rule.
 */

public class SBCPricingRuleDetailsAction extends SCUIAction {
	public static final String MASHUPERROR = "MASHUPERROR";
	public static final long serialVersionUID = -9168476287032205925L;
	public static final String APIERROR = "APIERROR";
	public String mashupId = null;
	public String inputNs = null;
	public String outputNs = null;

	// ----------------------------------------------------------------------------
	// action execution (optional override)
	// ----------------------------------------------------------------------------
	@Override
	protected String onExecute(SCUIContext uiContext) {
		// Locale used for the case-insensitive comparisons of Action, rule type and category.
		ULocale uLocale=SBCUtils.getULocale(uiContext);
		String result = "success";
		try {
			String managePricingRuleData = uiContext.getRequest().getParameter("managePricingRuleData");
			String type ="";
			String category ="";
			Element managePricingRuleInfo = null;
			String action = "";
			// Without managePricingRuleData, action stays empty and the branch that loads an
			// existing rule is taken.
			if (managePricingRuleData!=null) {
				managePricingRuleInfo = SCUIJSONUtils.getXmlFromJSON(managePricingRuleData).getDocumentElement();
				action = managePricingRuleInfo.getAttribute("Action");
			}
			// Any Action other than Create, including a missing one, goes to the else branch.
			if(YFCCommon.equalsIgnoreCase(action, "Create", uLocale)){
				//load the charge categories for the rule type being created
				String ruleType = managePricingRuleInfo.getAttribute("RuleType");
				// type and category are kept outside the branches because they decide the result
				// after both paths.
				type = ruleType;
				String ruleCategory = managePricingRuleInfo.getAttribute("RuleCategory");
				category = ruleCategory;
				String[] ruleNameArray = getRequiredRuleType(ruleType,ruleCategory, uLocale);
				if (ruleNameArray != null) {
					// For an unmapped type the array's two entries are null, and
					// callGetRulesDetails still loops over both.
					callGetRulesDetails(ruleNameArray, uiContext);
				}
			}
			else{
				String pricingRuleData = uiContext.getRequest().getParameter("getPricingRuleDetails");
				Element pricingRuleInfo = null;
				if (pricingRuleData != null) {
					pricingRuleInfo = SCUIJSONUtils.getXmlFromJSON(pricingRuleData).getDocumentElement();
				}
				String inputOrgCode = pricingRuleInfo != null ? pricingRuleInfo.getAttribute("OrganizationCode") : "";
				// Requires CurrentContextOrg in the session as a YFCElement; it is read even when
				// no rule data was sent.
				String orgCode = ((YFCElement)uiContext.getSession().getAttribute("CurrentContextOrg")).getAttribute("OrganizationCode");
				// A rule request without OrganizationCode is scoped to the context organization
				// before the details call.
				if (pricingRuleInfo != null && SCUIUtils.isVoid(inputOrgCode)) {
					pricingRuleInfo.setAttribute("OrganizationCode", orgCode);
				}
				if (pricingRuleInfo != null) {					
					Element outEl = invokeMashup("pricing-getPricingRuleDetails", pricingRuleInfo, uiContext);
					outEl = massageOutput(outEl, uiContext);
					//fetch the attribute details for the target attribute values
					callAttributeDetails(outEl, uiContext);
					SBCSaveUtils.sortPricingRuleTargetAttributeValueByKey(outEl,true);
					// The request holds this element itself, so the processPriceType changes below
					// still appear in what the page reads.
					uiContext.getRequest().setAttribute("getPricingRuleDetailsOutput", outEl);
					// Type and category are taken from the loaded rule, not from the request.
					String ruleType = outEl.getAttribute("RuleType");
					String ruleCategory = outEl.getAttribute("RuleCategory");
					YFCElement pricingRuleDetails = YFCDocument.getDocumentFor(outEl.getOwnerDocument()).getDocumentElement();
					// The target attribute value list is kept only for SURCHARGE rules; for other
					// types it is removed when the rule has one.
					if(!YFCCommon.equalsIgnoreCase(ruleType, "SURCHARGE") && pricingRuleDetails.getChildElement("PricingRuleTargetAttributeValueList") != null){
						SCXmlUtil.removeNode(pricingRuleDetails.getChildElement("PricingRuleTargetAttributeValueList").getDOMNode());
					}
					type = ruleType;
					category = ruleCategory;
					String[] ruleNameArray = getRequiredRuleType(ruleType,ruleCategory, uLocale);
					if (ruleNameArray != null) {
						callGetRulesDetails(ruleNameArray, uiContext);
					}
					// Runs last, after the target list removal, so only the trigger and target
					// price type lists are touched.
					processPriceType(outEl, uiContext);
				}
			}
			// Runs on both paths, even when no rule was loaded.
			getNonBillableRuleValue(uiContext);
			// Only the pair ORDER_TOTAL and SHIPPING gives ShipOrder; ORDER_TOTAL with PRICING
			// gives success.
			if(YFCCommon.equalsIgnoreCase(type, "ORDER_TOTAL", uLocale) && YFCCommon.equalsIgnoreCase(category, "SHIPPING", uLocale)){
				result = "ShipOrder";
			}
			else{
				result = "success";
			}
		} catch (SCUIMashupException mashupEx) {
			uiContext.replaceAttribute("SCUI_EXCEPTION_ATTR", mashupEx);
			result = MASHUPERROR;
		} catch (APIManager.XMLExceptionWrapper xapiex) {
			uiContext.replaceAttribute("SCUI_EXCEPTION_ATTR", xapiex);
			result = APIERROR;
		}
		return result;
	}

	/**
	 * Applies the default name to the first trigger list and then the first target list; any later
	 * list with the same tag is not looked at.
	 */
	private void processPriceType(Element outEl, SCUIContext uiContext) {
		NodeList priceTypeListNode = outEl.getElementsByTagName("PricingRulePriceTypeTriggerList");
		replaceDefaultPriceType(priceTypeListNode,uiContext);
		priceTypeListNode = outEl.getElementsByTagName("PricingRulePriceTypeTargetList");
		replaceDefaultPriceType(priceTypeListNode,uiContext);
	}

	/**
	 * Gives the localized b_UnitPrice text to the first child element that has no PriceTypeName,
	 * then returns. Text nodes are skipped. Example: with children Gold, blank, blank, only the
	 * second child is renamed.
	 */
	private void replaceDefaultPriceType(NodeList priceTypeListNode,SCUIContext uiContext) {
		if(priceTypeListNode.getLength()>0){
			Node priceTypeListEle = priceTypeListNode.item(0);
			NodeList priceTypeNodes = priceTypeListEle.getChildNodes();
			String defaultPriceType =  SCUILocalizationHelper.getString(uiContext, "b_UnitPrice");		
			for(int i=0; i<priceTypeNodes.getLength(); i++){
				Node priceTypeNode = priceTypeNodes.item(i);
				if(priceTypeNode.getNodeType() == Element.ELEMENT_NODE){
					Element priceTypeEle = (Element)priceTypeNode;
					if(SBCUtils.isVoid(priceTypeEle.getAttribute("PriceTypeName"))){
						priceTypeEle.setAttribute("PriceTypeName", defaultPriceType);
						return;
					}
				}
			}
		}
	}
	
	/**
	 * Fetches the non billable rule for the context's pricing organization and stores it in the
	 * request as getNonBillableRuleValue.
	 */
	private void getNonBillableRuleValue(SCUIContext uiContext) {
		Element ruleDetail = YFCDocument.createDocument("Rules").getDocument().getDocumentElement();
		String pricingOrgCode = ((YFCElement)uiContext.getSession().getAttribute("CurrentContextOrg")).getAttribute("PricingOrganizationCode");
		ruleDetail.setAttribute("OrganizationCode", pricingOrgCode);
		Element outEl = invokeMashup("getNonBillableRule", ruleDetail, uiContext);
		outEl= massageOutput(outEl, uiContext);
		uiContext.getRequest().setAttribute("getNonBillableRuleValue", outEl);
	}

  /**
   * Fetches configuration for every PricingRuleTargetAttributeValue in one batch call and imports
   * each result into its own target element.
   */
  private void callAttributeDetails(Element outEl, SCUIContext uiContext) {
		Element attrElemList = YFCDocument.createDocument("AttributeList").getDocument().getDocumentElement();
		// getElementsByTagName searches all descendants, so targets anywhere in the output are
		// collected in document order.
		NodeList targetAttrList = outEl.getElementsByTagName("PricingRuleTargetAttributeValue");		
		// With no targets, no lookup is made and the rule is left as it was.
		if (targetAttrList.getLength() == 0)
			return;
		for (int i=0; i< targetAttrList.getLength(); i++ ) {
			Element attrElem = (Element) targetAttrList.item(i);
			Element attrInputElem = YFCDocument.createDocument("Attribute").getDocument().getDocumentElement();
			attrInputElem.setAttribute("AttributeDomainID", attrElem.getAttribute("TargetAttributeDomainID"));
			attrInputElem.setAttribute("AttributeID", attrElem.getAttribute("TargetAttributeID"));
			attrInputElem.setAttribute("AttributeGroupID", attrElem.getAttribute("TargetAttributeGroupID"));
			// One Attribute input per target, added in the same order as targetAttrList.
			SCXmlUtils.importElement(attrElemList, attrInputElem);
		}
		
		/**
		 * making the call
		 */
		ArrayList inputElementsNodeList = SCXmlUtils.getElements(attrElemList, "Attribute");
		// One leaf per Attribute input, each for attributelookup-getattributeconfiguration; the
		// leaves then run as a single batch.
		ArrayList leafArray  = SBCUtils.getMultiXAPILeafArrayList(inputElementsNodeList, uiContext, "attributelookup-getattributeconfiguration");
		SCUIXAPIMashupUtils.invokeMultiXAPICall(uiContext, null, leafArray);
		/**
		 * convert the output to needed format
		 */
		Element attrDetails = YFCDocument.createDocument("AttributeOutputList").getDocument().getDocumentElement();
		Iterator itr = leafArray.iterator();
		while(itr.hasNext()){
			// Each leaf's output is read only after the batch call has filled it.
			Element attrDetailsOut = ((SCUIXAPIMashupLeaf) itr.next()).getOutputElement();
			Element childElem = SCXmlUtils.getChildElement(attrDetailsOut, "Attribute");
			// A lookup that finds no Attribute keeps its place with an empty one, which is not merged.
			SCXmlUtils.importElement(attrDetails, childElem != null ? childElem : attrDetails.getOwnerDocument().createElement("Attribute"));
		}
		/** 
		 * replace the values back into the original document
		 */
		NodeList attrDetailsOutput = attrDetails.getElementsByTagName("Attribute");
		// The merge pairs results with targets by position; a target whose lookup found nothing
		// gets no Attribute.
		for (int i=0; i< targetAttrList.getLength(); i++ ) {
			Element attrElem = (Element) targetAttrList.item(i);
			// Example: with three targets where the second lookup finds nothing, positions 0 and 2
			// carry attributes and are imported into targets 0 and 2, and target 1 is left as it
			// was.
			if (((Element) attrDetailsOutput.item(i)).hasAttributes())
				SCXmlUtils.importElement(attrElem, (Element) attrDetailsOutput.item(i));
		}
  }
  
  /**
   * Calls ruleForRulesDetails once for each name. The result for index 0 is stored as
   * DiscountChargeCategory and the one for index 1 as SurchargeChargeCategory, matching the
   * discount-then-surcharge order of getRequiredRuleType.
   */
  private void callGetRulesDetails(String[] ruleNameArray, SCUIContext uiContext) {
		for (int i=0; i < ruleNameArray.length; i++) {
			Element ruleDetail = YFCDocument.createDocument("Rules").getDocument().getDocumentElement();
			ruleDetail.setAttribute("RuleSetFieldName", ruleNameArray[i]);
			Element outEl = invokeMashup("ruleForRulesDetails", ruleDetail, uiContext);
			outEl= massageOutput(outEl, uiContext);
			if ( i == 0)
				uiContext.getRequest().setAttribute("DiscountChargeCategory", outEl);
			else if (i == 1)
				uiContext.getRequest().setAttribute("SurchargeChargeCategory", outEl);
		}
	}

	/**
	 * Maps the rule type, and for ORDER_TOTAL also the category, to the discount and surcharge
	 * rule set field names. The result is always a two-entry array. Unmatched input, such as
	 * ORDER_TOTAL with a category other than PRICING or SHIPPING, leaves both entries null.
	 */
	private String[] getRequiredRuleType(String ruleType, String ruleCategory, ULocale uLocale) {
		String[] ruleArray = new String[2];
		if (YFCCommon.equalsIgnoreCase(ruleType, "COMBINATION", uLocale)) {
			ruleArray[0] = "PRICING_RULE_DISCOUNT_CHARGE_CATEGORY_FOR_COMBINATION_TYPE";
			ruleArray[1] = "PRICING_RULE_SURCHARGE_CHARGE_CATEGORY_FOR_COMBINATION_TYPE";
		} else	if (YFCCommon.equalsIgnoreCase(ruleType, "ITEM_QUANTITY", uLocale)) {
			ruleArray[0] = "PRICING_RULE_DISCOUNT_CHARGE_CATEGORY_FOR_ITEM_QUANTITY_TYPE";
			ruleArray[1] = "PRICING_RULE_SURCHARGE_CHARGE_CATEGORY_FOR_ITEM_QUANTITY_TYPE";
		} else	if (YFCCommon.equalsIgnoreCase(ruleType, "ORDER_TOTAL", uLocale)) {
			if (YFCCommon.equalsIgnoreCase(ruleCategory, "PRICING", uLocale)) {
				ruleArray[0] = "PRICING_RULE_DISCOUNT_CHARGE_CATEGORY_FOR_ORDER_TOTAL_TYPE";
				ruleArray[1] = "PRICING_RULE_SURCHARGE_CHARGE_CATEGORY_FOR_ORDER_TOTAL_TYPE";
			} else if(YFCCommon.equalsIgnoreCase(ruleCategory, "SHIPPING", uLocale)) {
				ruleArray[0] = "PRICING_RULE_DISCOUNT_CHARGE_CATEGORY_FOR_SHIP_ORDER_TOTAL_TYPE";
				ruleArray[1] = "PRICING_RULE_SURCHARGE_CHARGE_CATEGORY_FOR_SHIP_ORDER_TOTAL_TYPE";
			}
		} else	if (YFCCommon.equalsIgnoreCase(ruleType, "SURCHARGE", uLocale)) {
			ruleArray[0] = "PRICING_RULE_DISCOUNT_CHARGE_CATEGORY_FOR_SHIPPING_SURCHARGE_TYPE";
			ruleArray[1] = "PRICING_RULE_SURCHARGE_CHARGE_CATEGORY_FOR_SHIPPING_SURCHARGE_TYPE";
		}
		return ruleArray;
	}

	/**
	 * Every single mashup call in this action goes through this method.
	 */
	protected Element invokeMashup(String mashupID, Element inputEl, SCUIContext uiContext) {
		return (Element) SCUIMashupHelper.invokeMashup(mashupID, inputEl, uiContext);
	}

	// ----------------------------------------------------------------------------
	// input/output manipulation (optional override)
	// ----------------------------------------------------------------------------

	protected Element massageInput(Element input, SCUIContext uiContext) {
		// base doesn't do anything
		return input;
	}

	/**
	 * Each result of invokeMashup in this action passes through here, so an override changes what
	 * lands in the request; the batch attribute lookups do not.
	 */
	protected Element massageOutput(Element output, SCUIContext uiContext) {
		// base doesn't do anything
		return output;
	}

	/**
	 * Returns true when mashupId is set. Otherwise it returns false, or, when throwEx is true,
	 * throws an SCUIException naming the current action.
	 */
	protected boolean validateMashup(SCUIContext uiContext, boolean throwEx) {
		if (SCUIUtils.isVoid(getMashupId())) {
			if (!throwEx) {
				return false;
			}

			SCUIException uiException = new SCUIException("no mashup id provided for action.");
			uiException.setAttribute("actionId", ActionContext.getContext().getName());
			throw uiException;
		}
		return true;
	}

	/**
	 * Stores the output only when an output namespace is configured.
	 */
	protected void processOutput(Element outputEl, SCUIContext uiContext) {
		if (!SCUIUtils.isVoid(getOutputNs())) {
			uiContext.setAttribute(getOutputNs(), outputEl);
		}
	}

	public String getInputNs() {
		return inputNs;
	}

	public void setInputNs(String inputNs) {
		this.inputNs = inputNs;
	}

	public String getOutputNs() {
		return outputNs;
	}

	public void setOutputNs(String outputNs) {
		this.outputNs = outputNs;
	}

	public String getMashupId() {
		return mashupId;
	}

	public void setMashupId(String mashupId) {
		this.mashupId = mashupId;
	}

}
