/*
 * Drives the pricing pages and mashups through WebAppHarness clients and checks both the XML each
 * call answers and the records left in the store. Each test signs in with WebAppHarness.signedIn,
 * or with seller for the SELLER1 cases, and then saves rules, coupons, price lists, price types or
 * approval objects through mashups. It then opens pages with call and reads their context through
 * xp and count on WebAppHarness.context paths. Every save is also checked against the recently
 * modified list, read through last, whose entries join a kind, the new key, the organization and a
 * name with colons. Keys come from each save's answer and are read before the next call replaces
 * that answer.
 */
package com.obbenor.sbc.pricing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obbenor.sbc.WebAppHarness;
import com.yantra.yfc.ui.backend.util.APIManager;

import org.junit.Test;
import org.w3c.dom.Element;

public class PricingJobsTest {
	/**
	 * Rule details action, called with a named parameter and JSON input: getPricingRuleDetails
	 * loads an existing rule and managePricingRuleData sets the page up for a new one.
	 */
	private static final String DETAILS = "/sbc/pricing/pricingRuleDetails.action";

	/**
	 * Splits the recently modified string on the pipe, escaped because split takes a regex, and
	 * returns the final entry, which the assertions treat as the newest save. "A|B" gives "B". A
	 * trailing separator is dropped by split, so "A|B|" also gives "B". An empty string yields the
	 * one-element array [""] and so returns "".
	 */
	private static String last(WebAppHarness.Client c) throws Exception {
		String[] entries = c.recentlyModified().split("\\|");
		return entries[entries.length - 1];
	}

	/** A client whose context organization is SELLER1. */
	private static WebAppHarness.Client seller() throws Exception {
		// The default action is called only so that the page context reports the calling
		// organization; if it is not SELLER1 the assertion fails with the page body as its
		// message.
		WebAppHarness.Client c = WebAppHarness.signedIn();
		c.switchTo("SELLER1");
		c.call("/sbc/default.action");
		assertEquals(c.body, "SELLER1", c.xp("/Context/Attribute[@Name='SCUI_CALLING_ORGANIZATION_CODE']/@Value"));
		return c;
	}

	/**
	 * Saves a SURCHARGE rule whose targets come in reverse key order, T2 before T1, together with
	 * two blank price types, then opens it. The recorded entry for this kind reads
	 * PricingRule:<key>:DEFAULT:Heavy goods.
	 */
	@Test
	public void pricingRuleDetailsShowTheRuleItsTargetsAndTheChargeCategoriesOfItsType() throws Exception {
		WebAppHarness.Client c = WebAppHarness.signedIn();
		c.mashup("pricing-savePricingRule", "<PricingRule PricingRuleName='Heavy goods' OrganizationCode='DEFAULT' RuleType='SURCHARGE'>"
				+ "<PricingRuleTargetAttributeValueList>"
				+ "<PricingRuleTargetAttributeValue PricingRuleTargetAttributeValueKey='T2' TargetAttributeDomainID='ItemAttribute' TargetAttributeGroupID='Finish' TargetAttributeID='Gloss'/>"
				+ "<PricingRuleTargetAttributeValue PricingRuleTargetAttributeValueKey='T1' TargetAttributeDomainID='ItemAttribute' TargetAttributeGroupID='Finish' TargetAttributeID='Color'/>"
				+ "</PricingRuleTargetAttributeValueList><PricingRulePriceTypeTriggerList><PricingRulePriceType PriceTypeName=''/>"
				+ "<PricingRulePriceType PriceTypeName=''/></PricingRulePriceTypeTriggerList></PricingRule>");
		String key = c.xp("/PricingRule/@PricingRuleKey");
		assertEquals("PricingRule:" + key + ":DEFAULT:Heavy goods", last(c));

		// The details action puts its result in the context attribute getPricingRuleDetailsOutput,
		// so every later path starts from WebAppHarness.context of that name.
		c.call(DETAILS, "getPricingRuleDetails", "{\"PricingRule\":{\"PricingRuleKey\":\"" + key + "\"}}");
		String rule = WebAppHarness.context("getPricingRuleDetailsOutput") + "/PricingRule";
		String targets = rule + "/PricingRuleTargetAttributeValueList/PricingRuleTargetAttributeValue";
		// each target gets its own attribute's configuration, then the targets are sorted by key
		assertEquals(c.body, "T1", c.xp(targets + "[1]/@PricingRuleTargetAttributeValueKey"));
		// Color and Gloss level are the ShortDescriptions loaded per target. Target 1 must show
		// Color even though T2 was listed first in the save.
		assertEquals("Color", c.xp(targets + "[1]/Attribute/@ShortDescription"));
		assertEquals("Gloss level", c.xp(targets + "[2]/Attribute/@ShortDescription"));
		// The charge categories are rule set values chosen by rule type: SURCHARGE gives the
		// SHIPPING_SURCHARGE_ discount and surcharge pair, and the non-billable value reads N.
		assertEquals("SHIPPING_SURCHARGE_DISCOUNT", c.xp(WebAppHarness.context("DiscountChargeCategory") + "/*/@RuleSetValue"));
		assertEquals("SHIPPING_SURCHARGE_SURCHARGE", c.xp(WebAppHarness.context("SurchargeChargeCategory") + "/*/@RuleSetValue"));
		assertEquals("N", c.xp(WebAppHarness.context("getNonBillableRuleValue") + "/*/@RuleSetValue"));
		// only the first unnamed price type gets the default name; saving blanks it again
		String defaultName = c.xp(rule + "//PricingRulePriceType[1]/@PriceTypeName");
		// The default name is read from the page rather than fixed here, and is then sent back as
		// a real name in the save below.
		assertFalse(defaultName.isEmpty());
		assertEquals("", c.xp(rule + "//PricingRulePriceType[2]/@PriceTypeName"));
		c.mashup("pricing-savePricingRule", "<PricingRule PricingRuleKey='" + key + "'><PricingRulePriceTypeTriggerList>"
				+ "<PricingRulePriceType PriceTypeName='" + defaultName + "'/></PricingRulePriceTypeTriggerList></PricingRule>");
		assertEquals("", c.xp("//PricingRulePriceType/@PriceTypeName"));

		// other rule types: the target values are dropped from the page and their own categories load
		c.mashup("pricing-savePricingRule", "<PricingRule PricingRuleName='Bundle' OrganizationCode='DEFAULT' RuleType='COMBINATION' IsManualRule='Y'>"
				+ "<PricingRuleTargetAttributeValueList/></PricingRule>");
		// IsManualRule Y changes the recorded kind to ManualPricingRule while the
		// key:organization:name shape stays the same.
		String combo = c.xp("/PricingRule/@PricingRuleKey");
		assertEquals("ManualPricingRule:" + combo + ":DEFAULT:Bundle", last(c));
		c.call(DETAILS, "getPricingRuleDetails", "{\"PricingRule\":{\"PricingRuleKey\":\"" + combo + "\"}}");
		// Zero matches the list element itself, not only its children, so the page removes the
		// whole empty list for a COMBINATION rule.
		assertEquals(0, c.count(rule + "/PricingRuleTargetAttributeValueList"));
		assertEquals("COMBINATION_SURCHARGE", c.xp(WebAppHarness.context("SurchargeChargeCategory") + "/*/@RuleSetValue"));
		// With Action Create and no key, the discount category follows RuleType and RuleCategory:
		// ORDER_TOTAL with SHIPPING gives SHIPPING_DISCOUNT. The page carries no rule details
		// output, as the count checks.
		c.call(DETAILS, "managePricingRuleData", "{\"PricingRule\":{\"Action\":\"Create\",\"RuleType\":\"ORDER_TOTAL\",\"RuleCategory\":\"SHIPPING\"}}");
		assertEquals(200, c.status);
		assertEquals("SHIPPING_DISCOUNT", c.xp(WebAppHarness.context("DiscountChargeCategory") + "/*/@RuleSetValue"));
		assertEquals(0, c.count(WebAppHarness.context("getPricingRuleDetailsOutput")));
		// a rule of another type without a target list opens too
		c.mashup("pricing-savePricingRule", "<PricingRule PricingRuleName='No targets' OrganizationCode='DEFAULT' RuleType='COMBINATION'/>");
		// The key is read from the save's answer inside the same expression, before call replaces
		// the body.
		c.call(DETAILS, "getPricingRuleDetails", "{\"PricingRule\":{\"PricingRuleKey\":\"" + c.xp("/PricingRule/@PricingRuleKey") + "\"}}");
		assertEquals(c.body, "No targets", c.xp(rule + "/@PricingRuleName"));
		// a rule that does not exist is an API error on the page
		c.call(DETAILS, "getPricingRuleDetails", "{\"PricingRule\":{\"PricingRuleKey\":\"NO_SUCH_RULE\"}}");
		// The message is the exception text itself, so a failure shows which error the page
		// reported in place of the expected code.
		assertTrue(c.xp(WebAppHarness.context("SCUI_EXCEPTION_ATTR") + "/@Value"), c.xp(WebAppHarness.context("SCUI_EXCEPTION_ATTR") + "/@Value").contains("YFC0001"));
	}

	/**
	 * A coupon save records the coupon id, not the rule name, as the last part of its entry:
	 * Coupon:<key>:DEFAULT:SHIPFREE.
	 */
	@Test
	public void couponsAreSavedOpenedByTypeAndDeleted() throws Exception {
		WebAppHarness.Client c = WebAppHarness.signedIn();
		c.mashup("pricing-saveCoupon", "<PricingRule PricingRuleName='Free shipping' OrganizationCode='DEFAULT' RuleType='ORDER_TOTAL' RuleCategory='SHIPPING'>"
				+ "<Coupon CouponID='SHIPFREE'/></PricingRule>");
		String key = c.xp("/PricingRule/@PricingRuleKey");
		assertEquals("Coupon:" + key + ":DEFAULT:SHIPFREE", last(c));
		// Coupons open through their own details action. The loaded rule carries IsCouponRule Y,
		// and the discount category takes the COUPON_ prefix plus the rule category, here
		// SHIPPING.
		c.call("/sbc/pricing/couponDetails.action", "getPricingRuleDetails", "{\"PricingRule\":{\"PricingRuleKey\":\"" + key + "\"}}");
		assertEquals(c.body, "Y", c.xp(WebAppHarness.context("getPricingRuleDetailsOutput") + "/PricingRule/@IsCouponRule"));
		assertEquals("COUPON_SHIPPING_DISCOUNT", c.xp(WebAppHarness.context("DiscountChargeCategory") + "/*/@RuleSetValue"));
		assertEquals("N", c.xp(WebAppHarness.context("getNonBillableRuleValue") + "/*/@RuleSetValue"));
		// CouponData with Action Create picks the category from RuleCategory: PRICING gives
		// COUPON_ORDER_DISCOUNT, unlike the COUPON_SHIPPING_DISCOUNT of the shipping rule above.
		c.call("/sbc/pricing/couponDetails.action", "CouponData", "{\"Coupon\":{\"Action\":\"Create\",\"RuleType\":\"ORDER_TOTAL\",\"RuleCategory\":\"PRICING\"}}");
		assertEquals("COUPON_ORDER_DISCOUNT", c.xp(WebAppHarness.context("DiscountChargeCategory") + "/*/@RuleSetValue"));

		// Deleting removes the stored rule and also takes every entry with its key out of the
		// recently modified list.
		c.mashup("pricing-deleteCoupon", "<PricingRule PricingRuleKey='" + key + "'/>");
		assertEquals(0, WebAppHarness.stored("PricingRule", "PricingRuleKey", key));
		assertFalse(c.recentlyModified().contains(key));
	}

	/**
	 * Copies an ACTIVE coupon rule that has empty target lists, first in the enterprise context
	 * and then in the seller context, and checks that the source is untouched.
	 */
	@Test
	public void aCopyIsANewInactiveRuleWithTheNewNameAndCouponAssignedToTheSellerInASellerContext() throws Exception {
		WebAppHarness.Client c = WebAppHarness.signedIn();
		c.mashup("pricing-saveCoupon", "<PricingRule PricingRuleName='Spring' OrganizationCode='DEFAULT' RuleType='ORDER_TOTAL' RuleCategory='PRICING' PricingStatus='ACTIVE'>"
				+ "<Coupon CouponID='SPRING'/><PricingRuleTargetItemList/><PricingRuleTargetCategoryList/><PricingRuleTargetAttributeValueList/></PricingRule>");
		String source = c.xp("/PricingRule/@PricingRuleKey");
		// NewPricingRuleName and Coupon/@NewCouponID name the copy, and the answer is the new rule
		// rather than the source.
		c.mashup("pricing-copyPricingRule", "<PricingRule PricingRuleKey='" + source + "' NewPricingRuleName='Summer'><Coupon NewCouponID='SUMMER'/></PricingRule>");
		String copy = c.xp("/PricingRule/@PricingRuleKey");
		assertFalse(c.body, copy.equals(source));
		assertEquals("Summer", c.xp("/PricingRule/@PricingRuleName"));
		assertEquals("INACTIVE", c.xp("/PricingRule/@PricingStatus"));
		assertEquals("SUMMER", c.xp("/PricingRule/Coupon/@CouponID"));
		// an order total rule copies its trigger inclusions to the targets instead of its target lists
		assertEquals("Y", c.xp("/PricingRule/@CopyTriggerInclusionsToTargetInclusions"));
		assertEquals(0, c.count("/PricingRule/PricingRuleTargetItemList"));
		// The recorded entry uses the copy's key and its new coupon id.
		assertEquals("Coupon:" + copy + ":DEFAULT:SUMMER", last(c));
		// Rereads the source, which keeps its old name and its ACTIVE status.
		c.mashup("pricing-getPricingRuleDetails", "<PricingRule PricingRuleKey='" + source + "'/>");
		assertEquals("Spring", c.xp("/PricingRule/@PricingRuleName"));
		assertEquals("ACTIVE", c.xp("/PricingRule/@PricingStatus"));
		// In the enterprise context the copy gets no seller assignment.
		assertEquals(0, WebAppHarness.stored("PricingRuleSellerAssignment", "PricingRuleKey", copy));
		// a copy to a name that exists is refused
		c.mashup("pricing-copyPricingRule", "<PricingRule PricingRuleKey='" + source + "' NewPricingRuleName='Summer'/>");
		// A copy whose new name already exists answers 500, and only the first Summer rule is
		// stored.
		assertEquals(500, c.status);
		assertEquals(1, WebAppHarness.stored("PricingRule", "PricingRuleName", "Summer"));

		// The seller copy sends no NewCouponID, so it keeps the source coupon id SPRING.
		WebAppHarness.Client s = seller();
		s.mashup("pricing-copyPricingRule", "<PricingRule PricingRuleKey='" + source + "' NewPricingRuleName='Seller spring'/>");
		String sellerCopy = s.xp("/PricingRule/@PricingRuleKey");
		assertEquals(s.body, "SPRING", s.xp("/PricingRule/Coupon/@CouponID"));
		// Iterates the store's records while holding the APIManager instance's monitor. The loop
		// keeps the last assignment whose key matches the copy; if none matches, a stays null and
		// the next line throws.
		synchronized (APIManager.getInstance()) {
			Element a = null;
			for (Element r : APIManager.getInstance().records("PricingRuleSellerAssignment")) {
				a = sellerCopy.equals(r.getAttribute("PricingRuleKey")) ? r : a;
			}
			// The assignment carries the seller from the context, DEFAULT as the enterprise, and
			// CreateGlobalCustomerAssignment Y.
			assertEquals("SELLER1", a.getAttribute("SellerOrganizationCode"));
			assertEquals("DEFAULT", a.getAttribute("EnterpriseCode"));
			assertEquals("Y", a.getAttribute("CreateGlobalCustomerAssignment"));
		}
	}

	/**
	 * The exclusion page takes no input: before any GLOBAL_EXCLUSION rule exists it sets NEW_RULE,
	 * and afterwards it sets EXISTING_RULE and loads that rule.
	 */
	@Test
	public void theGlobalExclusionPageOpensNewThenTheSavedRuleAndEachSaveIsRecordedByKind() throws Exception {
		WebAppHarness.Client c = WebAppHarness.signedIn();
		c.call("/sbc/pricing/globalPricingExclusion.action");
		assertEquals(c.body, "true", c.xp(WebAppHarness.context("NEW_RULE") + "/@Value"));
		c.mashup("pricing-saveGlobalPricingExclusion", "<PricingRule PricingRuleName='Exclusions' OrganizationCode='DEFAULT' RuleType='GLOBAL_EXCLUSION'/>");
		String key = c.xp("/PricingRule/@PricingRuleKey");
		// This save is recorded with the kind GlobalPricingExclusion.
		assertEquals("GlobalPricingExclusion:" + key + ":DEFAULT:Exclusions", last(c));
		c.call("/sbc/pricing/globalPricingExclusion.action");
		assertEquals(c.body, "true", c.xp(WebAppHarness.context("EXISTING_RULE") + "/@Value"));
		assertEquals(key, c.xp(WebAppHarness.context("getGlobalPricingExclusionOutput") + "/PricingRule/@PricingRuleKey"));
		assertEquals(0, c.count(WebAppHarness.context("NEW_RULE")));
		// the page leaves the shared mashup definition as it was: a call without a key does not get this rule
		c.mashup("getGlobalPricingExclusionMashupID", "<PricingRule/>");
		assertFalse(c.body, c.body.contains(key));

		// The recorded kind follows the flags rather than the mashup. IsManualRule ranks above
		// IsCouponRule, IsCouponRule ranks above a GLOBAL_EXCLUSION type, and a plain COMBINATION
		// rule is PricingRule.
		c.mashup("pricing-saveGlobalPricingExclusion", "<PricingRule PricingRuleName='Agent price' OrganizationCode='DEFAULT' IsManualRule='Y' IsCouponRule='Y'/>");
		assertTrue(last(c).startsWith("ManualPricingRule:"));
		c.mashup("pricing-saveGlobalPricingExclusion", "<PricingRule PricingRuleName='Promo' OrganizationCode='DEFAULT' IsCouponRule='Y' RuleType='GLOBAL_EXCLUSION'/>");
		assertTrue(last(c).startsWith("Coupon:"));
		c.mashup("pricing-saveGlobalPricingExclusion", "<PricingRule PricingRuleName='Plain' OrganizationCode='DEFAULT' RuleType='COMBINATION'/>");
		assertTrue(last(c).startsWith("PricingRule:"));
	}

	/**
	 * Works on the fixed keys PR_SELLER_DEL and PLH_SELLER_DEL instead of keys returned by a save,
	 * first in the seller context and then in the enterprise context.
	 */
	@Test
	public void deletingInASellerContextFirstRemovesTheSellerAndParentEnterpriseAssignments() throws Exception {
		WebAppHarness.Client s = seller();
		s.call("/sbc/pricing/deletePricingRule.action", "deletePricingRule_input", "{\"PricingRule\":{\"PricingRuleKey\":\"PR_SELLER_DEL\"}}");
		assertEquals(s.body, 200, s.status);
		assertEquals(0, WebAppHarness.stored("PricingRule", "PricingRuleKey", "PR_SELLER_DEL"));
		assertEquals(0, WebAppHarness.stored("PricingRuleSellerAssignment", "PricingRuleKey", "PR_SELLER_DEL"));
		// Customer assignments for the seller's enterprise go, shown by the zero count for CUST1,
		// while the single OTHERENT assignment is kept.
		assertEquals(0, WebAppHarness.stored("PricingRuleAssignment", "CustomerID", "CUST1"));
		assertEquals(1, WebAppHarness.stored("PricingRuleAssignment", "EnterpriseCode", "OTHERENT"));
		// Price lists follow the same pattern through their own delete action, seller assignment
		// and customer assignment records.
		s.call("/sbc/pricing/deletePriceList.action", "deletePricelist_input", "{\"PricelistHeader\":{\"PricelistHeaderKey\":\"PLH_SELLER_DEL\"}}");
		assertEquals(0, WebAppHarness.stored("PricelistHeader", "PricelistHeaderKey", "PLH_SELLER_DEL"));
		assertEquals(0, WebAppHarness.stored("PricelistSellerAssignment", "PricelistHeaderKey", "PLH_SELLER_DEL"));
		assertEquals(0, WebAppHarness.stored("PricelistAssignment", "CustomerID", "CUST1"));
		assertEquals(1, WebAppHarness.stored("PricelistAssignment", "EnterpriseCode", "OTHERENT"));

		// in the enterprise context the rule goes, its assignments are left alone
		WebAppHarness.Client c = WebAppHarness.signedIn();
		c.mashup("pricing-savePricingRule", "<PricingRule PricingRuleName='Enterprise rule' OrganizationCode='DEFAULT' RuleType='COMBINATION'/>");
		String key = c.xp("/PricingRule/@PricingRuleKey");
		// The seller assignment is made through its own mashup, so the enterprise delete below has
		// one that it must leave in place.
		c.mashup("managePricingRuleSellerAssignment", "<PricingRuleSellerAssignment PricingRuleKey='" + key + "' EnterpriseCode='DEFAULT' SellerOrganizationCode='SELLER1'/>");
		c.call("/sbc/pricing/deletePricingRule.action", "deletePricingRule_input", "{\"PricingRule\":{\"PricingRuleKey\":\"" + key + "\"}}");
		assertEquals(0, WebAppHarness.stored("PricingRule", "PricingRuleKey", key));
		assertEquals(1, WebAppHarness.stored("PricingRuleSellerAssignment", "PricingRuleKey", key));
		assertFalse(c.recentlyModified().contains(key));
	}

	@Test
	public void priceListsAreSavedAssignedToTheSellerAdjustedAndDeleted() throws Exception {
		WebAppHarness.Client s = seller();
		// A seller-context save records PriceList:<key>:DEFAULT:<name> and adds exactly one seller
		// assignment; the same save in the enterprise context adds none.
		s.mashup("pricing-savePricelist", "<PricelistHeader PricelistName='Seller list' OrganizationCode='DEFAULT'/>");
		String sellerList = s.xp("/PricelistHeader/@PricelistHeaderKey");
		assertEquals("PriceList:" + sellerList + ":DEFAULT:Seller list", last(s));
		assertEquals(1, WebAppHarness.stored("PricelistSellerAssignment", "PricelistHeaderKey", sellerList));

		WebAppHarness.Client c = WebAppHarness.signedIn();
		c.mashup("pricing-savePricelist", "<PricelistHeader PricelistName='Wholesale' OrganizationCode='DEFAULT'/>");
		String key = c.xp("/PricelistHeader/@PricelistHeaderKey");
		assertEquals(0, WebAppHarness.stored("PricelistSellerAssignment", "PricelistHeaderKey", key));
		// Saving Other makes it the newest entry. The line save that follows must put Wholesale
		// back at the end, which last then checks.
		c.mashup("pricing-savePricelist", "<PricelistHeader PricelistName='Other' OrganizationCode='DEFAULT'/>");
		c.mashup("pricing-savePricelistLines", "<PricelistHeaderList><PricelistHeader PricelistHeaderKey='" + key + "'><PricelistLineList>"
				+ "<PricelistLine ItemID='ITEM_A' ListPrice='10'/></PricelistLineList></PricelistHeader></PricelistHeaderList>");
		assertEquals("PriceList:" + key + ":DEFAULT:Wholesale", last(c));

		// The adjusted line raises ITEM_A from 10 to 11.
		String adjusted = "<PricelistHeader PricelistHeaderKey='" + key + "'><PricelistLineList><PricelistLine ItemID='ITEM_A' ListPrice='11'/></PricelistLineList></PricelistHeader>";
		// Other is saved again so that only the mass adjust call can make Wholesale the last entry
		// again.
		c.mashup("pricing-savePricelist", "<PricelistHeader PricelistName='Other' OrganizationCode='DEFAULT'/>");
		// Name/value pairs after the input are page parameters: plheader names the list, Action
		// refresh picks the result, and the output carries the new price 11.
		c.call("/sbc/pricing/massAdjustPrices.action", "massAdjustPrices_input", adjusted, "plheader", key, "Action", "refresh");
		assertEquals(c.body, "11", c.xp(WebAppHarness.context("massAdjustPrices_output") + "//PricelistLine/@ListPrice"));
		assertEquals("PriceList:" + key + ":DEFAULT:Wholesale", last(c));
		// the page's Action names the result: one the Struts file does not map fails
		c.call("/sbc/pricing/massAdjustPrices.action", "massAdjustPrices_input", adjusted, "Action", "nowhere");
		assertTrue(String.valueOf(c.status), c.status >= 400);
		// Without an Action parameter the same input answers 200.
		c.call("/sbc/pricing/massAdjustPrices.action", "massAdjustPrices_input", adjusted);
		assertEquals(200, c.status);

		// Deleting the list removes its header and its recently modified entries.
		c.call("/sbc/pricing/deletePriceList.action", "deletePricelist_input", "{\"PricelistHeader\":{\"PricelistHeaderKey\":\"" + key + "\"}}");
		assertEquals(0, WebAppHarness.stored("PricelistHeader", "PricelistHeaderKey", key));
		assertFalse(c.recentlyModified().contains(key));
	}

	@Test
	public void priceTypesAreRecordedInBothSaveShapesAndRecurringTypesComeFromThePricingOrg() throws Exception {
		WebAppHarness.Client c = WebAppHarness.signedIn();
		// A plain price type save answers with the new key and records
		// PriceType:<key>:DEFAULT:Member price.
		c.mashup("pricing-savePriceType", "<PriceType PriceTypeName='Member price' OrganizationCode='DEFAULT'/>");
		String key = c.xp("/PriceType/@PriceTypeKey");
		assertEquals("PriceType:" + key + ":DEFAULT:Member price", last(c));
		c.mashup("pricing-deletePriceType", "<PriceType PriceTypeKey='" + key + "'/>");
		assertFalse(c.recentlyModified().contains(key));
		// the association save answers a list without the name: the page sends it as Name
		c.call("/mashup", "mashupId", "pricing-savePriceTypeAssociations", "Name", "Staff price", "input",
				"<PriceTypeAssociationList><PriceTypeAssociation PriceTypeKey='PT_STAFF' OrganizationCode='SELLER1' ItemID='ITEM_A'/>"
				+ "<PriceTypeAssociation PriceTypeKey='PT_STAFF' OrganizationCode='SELLER1' ItemID='ITEM_B'/></PriceTypeAssociationList>");
		// Both associations come back, and the entry takes its key and organization from them:
		// PriceType:PT_STAFF:SELLER1:Staff price.
		assertEquals(c.body, 2, c.count("/PriceTypeAssociationList/PriceTypeAssociation"));
		assertEquals("PriceType:PT_STAFF:SELLER1:Staff price", last(c));

		WebAppHarness.Client s = seller();
		// The seller asks for CodeType OTHER under its own organization, yet gets exactly MONTHLY
		// and then YEARLY.
		s.mashup("pricing-getPricingOrgRecurringTypes", "<CommonCode CodeType='OTHER' CallingOrganizationCode='SELLER1'/>");
		assertEquals(s.body, "MONTHLY YEARLY", s.xp("/CommonCodeList/CommonCode[1]/@CodeValue") + " " + s.xp("/CommonCodeList/CommonCode[2]/@CodeValue"));
		assertEquals(2, s.count("/CommonCodeList/CommonCode"));
	}

	@Test
	public void approvalRulesRoundTripTheirConditionAndAreCopiedAndDeleted() throws Exception {
		WebAppHarness.Client c = WebAppHarness.signedIn();
		// The condition is sent in editor form: an AND group, an expression wrapper, and a nested
		// OR group in a group wrapper, with each expression held in a Value attribute.
		c.mashup("pricing-saveApprovalRule", "<OrderApprovalRule RuleID='BIG_ORDERS' OrganizationCode='DEFAULT' DocumentType='0001'><GreexRule Name='big'>"
				+ "<Condition><Group Op='AND'><Wrapper WrapperType='Expression'><Expression Value='OrderTotal &gt; 100'/></Wrapper>"
				+ "<Wrapper WrapperType='Group'><Group Op='OR'><Wrapper WrapperType='Expression'><Expression Value='Lines &gt; 5'/></Wrapper></Group></Wrapper>"
				+ "</Group></Condition><Return><Value><Output Hold='Y'/></Value></Return></GreexRule></OrderApprovalRule>");
		String key = c.xp("/OrderApprovalRule/@OrderApprovalRuleKey");
		// The saved GreexRule is one string: expressions become element text with &gt; kept, the
		// Wrapper elements are gone, and the output is written with output=. The entry adds the
		// document type: OrderApprovalRule:<key>:DEFAULT:BIG_ORDERS:0001.
		String greex = c.xp("/OrderApprovalRule/@GreexRule");
		assertTrue(greex, greex.contains("<Expression>OrderTotal &gt; 100</Expression>") && !greex.contains("Wrapper") && greex.contains("output="));
		assertEquals("OrderApprovalRule:" + key + ":DEFAULT:BIG_ORDERS:0001", last(c));

		// Opening the rule turns the string back into editor form. The GreexRule attribute reads
		// empty, the structure returns as child elements, and the escaped &gt; reads as >.
		c.call("/sbc/pricing/approvalRuleDetails.action", "getApprovalRuleDetails", "{\"OrderApprovalRule\":{\"OrderApprovalRuleKey\":\"" + key + "\"}}");
		String rule = WebAppHarness.context("getApprovalRuleDetailsOutput") + "/OrderApprovalRule";
		assertEquals(c.body, "", c.xp(rule + "/@GreexRule"));
		assertEquals("OrderTotal > 100", c.xp(rule + "/GreexRule/Condition/Group/Wrapper[@WrapperType='Expression']/Expression/@Value"));
		assertEquals("Lines > 5", c.xp(rule + "//Wrapper[@WrapperType='Group']/Group/Wrapper/Expression/@Value"));
		assertEquals("Y", c.xp(rule + "//Return/Value/Output/@Hold"));
		// When manageApprovalRuleData asks for Create, no rule details are loaded, even though
		// getApprovalRuleDetails with a key is sent in the same call.
		c.call("/sbc/pricing/approvalRuleDetails.action", "manageApprovalRuleData", "{\"OrderApprovalRule\":{\"Action\":\"Create\"}}",
				"getApprovalRuleDetails", "{\"OrderApprovalRule\":{\"OrderApprovalRuleKey\":\"" + key + "\"}}");
		assertEquals(0, c.count(WebAppHarness.context("getApprovalRuleDetailsOutput")));

		// a rule whose return value has no output opens too
		c.mashup("pricing-saveApprovalRule", "<OrderApprovalRule RuleID='NO_OUTPUT' OrganizationCode='DEFAULT'><GreexRule><Return><Value/></Return></GreexRule></OrderApprovalRule>");
		c.call("/sbc/pricing/approvalRuleDetails.action", "getApprovalRuleDetails",
				"{\"OrderApprovalRule\":{\"OrderApprovalRuleKey\":\"" + c.xp("/OrderApprovalRule/@OrderApprovalRuleKey") + "\"}}");
		// The empty Value element is still there after the rule is opened.
		assertEquals(c.body, 1, c.count(WebAppHarness.context("getApprovalRuleDetailsOutput") + "/OrderApprovalRule/GreexRule/Return/Value"));
		// so does a rule without a Greex rule
		c.mashup("pricing-saveApprovalRule", "<OrderApprovalRule RuleID='NO_GREEX' OrganizationCode='DEFAULT'/>");
		c.call("/sbc/pricing/approvalRuleDetails.action", "getApprovalRuleDetails",
				"{\"OrderApprovalRule\":{\"OrderApprovalRuleKey\":\"" + c.xp("/OrderApprovalRule/@OrderApprovalRuleKey") + "\"}}");
		assertEquals(c.body, "NO_GREEX", c.xp(WebAppHarness.context("getApprovalRuleDetailsOutput") + "/OrderApprovalRule/@RuleID"));

		WebAppHarness.Client s = seller();
		// A copy made in the seller context moves the rule to SELLER1, sets IsActive N and keeps
		// the GreexRule string exactly.
		s.mashup("pricing-copyApprovalRule", "<OrderApprovalRule OrderApprovalRuleKey='" + key + "' NewRuleID='BIG_ORDERS_2'/>");
		String copy = s.xp("/OrderApprovalRule/@OrderApprovalRuleKey");
		assertFalse(s.body, copy.isEmpty() || copy.equals(key));
		assertEquals("N", s.xp("/OrderApprovalRule/@IsActive"));
		assertEquals("SELLER1", s.xp("/OrderApprovalRule/@OrganizationCode"));
		assertEquals(greex, s.xp("/OrderApprovalRule/@GreexRule"));
		assertEquals("OrderApprovalRule:" + copy + ":SELLER1:BIG_ORDERS_2", last(s));
		// Copying to a RuleID that is already taken answers 500.
		c.mashup("pricing-copyApprovalRule", "<OrderApprovalRule OrderApprovalRuleKey='" + key + "' NewRuleID='BIG_ORDERS'/>");
		assertEquals(500, c.status);
		// The source never had an IsActive value, and the copy gives it none.
		c.mashup("pricingApprovalDetail-getApprovalRuleDetails", "<OrderApprovalRule OrderApprovalRuleKey='" + key + "'/>");
		assertEquals(c.body, "", c.xp("//OrderApprovalRule/@IsActive"));
		// Deleting the copy clears its recently modified entry and leaves the source stored once.
		s.mashup("pricing-deleteApprovalRule", "<OrderApprovalRule OrderApprovalRuleKey='" + copy + "'/>");
		assertFalse(s.recentlyModified().contains(copy));
		assertEquals(1, WebAppHarness.stored("OrderApprovalRule", "OrderApprovalRuleKey", key));
	}

	@Test
	public void approvalGroupListNamesTeamsGroupsAndPredecessorsSortedByTeam() throws Exception {
		WebAppHarness.Client c = WebAppHarness.signedIn();
		// Three plans over two teams. Final lists First and Check as its predecessors by
		// ApprovalName.
		c.mashup("pricing-saveApprovalGroup", "<ApprovalGroup ApprovalGroupId='LARGE' OrganizationCode='DEFAULT' DocumentType='0001'><ApprovalPlanList>"
				+ "<ApprovalPlan ApprovalName='First' TeamCode='TEAM_FIN' UserGroupID='UG_MGR'/>"
				+ "<ApprovalPlan ApprovalName='Check' TeamCode='TEAM_AUD' UserGroupID='UG_DIR'/>"
				+ "<ApprovalPlan ApprovalName='Final' TeamCode='TEAM_FIN' UserGroupID='UG_DIR'><PredecessorApprovalPlans>"
				+ "<ApprovalPlan ApprovalName='First'/><ApprovalPlan ApprovalName='Check'/></PredecessorApprovalPlans></ApprovalPlan>"
				+ "</ApprovalPlanList></ApprovalGroup>");
		String key = c.xp("/ApprovalGroup/@ApprovalGroupKey");
		assertEquals("ApprovalGroup:" + key + ":DEFAULT:LARGE:0001", last(c));

		// Besides the group filter, the page takes team and user group list inputs, from which the
		// plans get their TeamDesc and UserGroupDesc.
		c.call("/sbc/pricing/approvalGroupList.action", "getApprovalGroupList_input", "{\"ApprovalGroup\":{\"ApprovalGroupId\":\"LARGE\"}}",
				"getteamlistInput", "{\"Team\":{\"OrganizationCode\":\"DEFAULT\"}}", "getusergrouplistInput", "{\"UserGroup\":{}}");
		String plans = WebAppHarness.context("getApprovalGroupList_output") + "//ApprovalGroup/ApprovalPlanList/ApprovalPlan";
		assertEquals(c.body, 3, c.count(plans));
		StringBuilder seen = new StringBuilder();
		// Builds name/team/user group/predecessors for plans 1 to 3, each ending in a space, so
		// the whole order and every value are checked in one assertion.
		for (int i = 1; i <= 3; i++) {
			seen.append(c.xp(plans + "[" + i + "]/@ApprovalName")).append('/').append(c.xp(plans + "[" + i + "]/@TeamDesc")).append('/')
					.append(c.xp(plans + "[" + i + "]/@UserGroupDesc")).append('/').append(c.xp(plans + "[" + i + "]/@PredecessorValues")).append(' ');
		}
		// Check, of TEAM_AUD, comes first, followed by the two TEAM_FIN plans in their saved
		// order. Final's predecessor names are joined with a comma as First,Check.
		assertEquals("Check/Audit/Directors/ First/Finance/Managers/ Final//Directors/First,Check ", seen.toString());

		c.mashup("pricing-deleteApprovalGroup", "<ApprovalGroup ApprovalGroupKey='" + key + "'/>");
		assertFalse(c.recentlyModified().contains(key));
	}

	@Test
	public void testPricingPricesEachLineFromAPriceListAndNamesItsListAndTheValidCoupons() throws Exception {
		WebAppHarness.Client c = WebAppHarness.signedIn();
		c.mashup("pricing-savePricelist", "<PricelistHeader PricelistName='TP List' Description='Test list' OrganizationCode='DEFAULT'/>");
		// The line save uses the key from the header save's answer, read before this call replaces
		// the body.
		c.mashup("pricing-savePricelistLines", "<PricelistHeaderList><PricelistHeader PricelistHeaderKey='" + c.xp("/PricelistHeader/@PricelistHeaderKey")
				+ "'><PricelistLineList><PricelistLine ItemID='TP_A' ListPrice='12.50'/><PricelistLine ItemID='TP_B' ListPrice='3.25'/></PricelistLineList></PricelistHeader></PricelistHeaderList>");
		c.mashup("pricing-saveCoupon", "<PricingRule PricingRuleName='TP coupon' Description='Test coupon' OrganizationCode='DEFAULT' RuleType='ORDER_TOTAL'><Coupon CouponID='TPC'/></PricingRule>");
		// TPC matches the saved coupon rule and takes its Description. NOPE matches no rule, so it
		// gets InvalidRule Y and no Description.
		c.mashup("pricing-getOrderPrice", "<Order><OrderLines><OrderLine ItemID='TP_A'/></OrderLines><Coupons><Coupon CouponID='TPC'/><Coupon CouponID='NOPE'/></Coupons></Order>");
		assertEquals(c.body, "12.50", c.xp("//OrderLine/@UnitPrice"));
		assertEquals("TP List/Test list", c.xp("//OrderLine/SelectedPricelistLine/@PricelistName") + "/" + c.xp("//OrderLine/SelectedPricelistLine/@Description"));
		assertEquals("Test coupon", c.xp("//Coupon[@CouponID='TPC']/@Description"));
		assertEquals("", c.xp("//Coupon[@CouponID='TPC']/@InvalidRule"));
		assertEquals("Y", c.xp("//Coupon[@CouponID='NOPE']/@InvalidRule"));
		assertEquals(0, c.count("//Coupon[@CouponID='NOPE']/@Description"));
		// Only the asked item is priced: one line in, one line out, at TP_B's 3.25.
		c.mashup("pricing-getOrderPrice", "<Order><OrderLines><OrderLine ItemID='TP_B'/></OrderLines></Order>");
		assertEquals(c.body, "3.25", c.xp("//OrderLine/@UnitPrice"));
		assertEquals(1, c.count("//OrderLine"));
		// An order without lines still answers with an empty OrderLines element.
		c.mashup("pricing-getOrderPrice", "<Order/>");
		assertEquals(c.body, 1, c.count("/Order/OrderLines[not(*)]"));
	}

	@Test
	public void carrierServicesAreListedOncePerCode() throws Exception {
		WebAppHarness.Client c = WebAppHarness.signedIn();
		// Two services come back in all, and the GROUND code appears among them exactly once.
		c.mashup("pricing-getCarrierServiceList", "<CarrierService/>");
		assertEquals(c.body, 2, c.count("/CarrierServiceList/CarrierService"));
		assertEquals(1, c.count("/CarrierServiceList/CarrierService[@CarrierServiceCode='GROUND']"));
	}
}
