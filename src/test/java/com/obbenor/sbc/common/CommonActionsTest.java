/*
 * Exercises the common actions end to end: each test signs in a harness client, posts form
 * parameters to an action URL and reads the answer's Context document with XPath, finding each
 * result under the context attribute named after its mashup output. The server and the record
 * store behind APIManager are shared by every test, so records saved here stay for later calls.
 * The rule test counts the stores itself from that store, under its lock, instead of fixing a
 * number. The helper test calls the util classes directly, with no server.
 */
package com.obbenor.sbc.common;

import static org.junit.Assert.assertEquals;

import com.obbenor.baseutil.SCXmlUtil;
import com.obbenor.sbc.WebAppHarness;
import com.obbenor.sbc.common.util.SBCAttributeUtils;
import com.obbenor.sbc.common.util.SBCUtils;
import com.yantra.yfc.ui.backend.util.APIManager;

import org.junit.Test;
import org.w3c.dom.Element;

/** Common codes, customer assignment, multi-API saves, store rules and the fixed lists. */
public class CommonActionsTest {
	private static final String OUT = "/Context/Attribute[@Name='%s']/";

	@Test
	public void commonCodesFollowTheActionsSettingsAndTheMergedOneListsTheHubCodesFirst() throws Exception {
		WebAppHarness.Client c = WebAppHarness.signedIn();
		c.call("/sbc/common/returnReasons.action");
		String out = String.format(OUT, "getCommonCodeList_output");
		// The body is passed as the failure message, so a wrong answer prints the whole response;
		// later asserts follow the same pattern.
		assertEquals(c.body, "WRONG_SIZE", c.xp(out + "CommonCodeList/CommonCode/@CodeValue"));
		assertEquals(1, c.count(out + "CommonCodeList/CommonCode"));
		// The action's settings come back as context attributes that carry a Value attribute, not
		// as output elements.
		assertEquals("RETURN_REASON", c.xp("/Context/Attribute[@Name='CommonCodeCodeType']/@Value"));
		assertEquals("Text-40", c.xp("/Context/Attribute[@Name='CommonCodeDataType']/@Value"));
		assertEquals("returnReasons", c.xp("/Context/Attribute[@Name='HelpCode']/@Value"));
		// only the exact "Y" manages every document type
		c.call("/sbc/common/returnReasons.action", "manageAllDocTypes", "y");
		// Lowercase "y" must leave the list at the single code that the plain call gave.
		assertEquals(1, c.count(out + "CommonCodeList/CommonCode"));
		c.call("/sbc/common/returnReasons.action", "manageAllDocTypes", "Y");
		assertEquals(2, c.count(out + "CommonCodeList/CommonCode"));

		c.call("/sbc/common/mergedReturnReasons.action");
		// Both code values are joined into one string so that a single assert checks the order:
		// the hub's DAMAGED comes before the enterprise's WRONG_SIZE.
		assertEquals(c.body, "DAMAGED WRONG_SIZE", c.xp(out + "CommonCodeList/CommonCode[1]/@CodeValue") + " "
				+ c.xp(out + "CommonCodeList/CommonCode[2]/@CodeValue"));
		assertEquals("HUB", c.xp(out + "CommonCodeList/CommonCode[1]/@OrganizationCode"));
		// in the hub organization's own context the list is not merged with itself
		WebAppHarness.Client hub = new WebAppHarness.Client();
		hub.call("/signin", "UserId", "hubAdmin", "EnterpriseCode", "HUB");
		hub.call("/sbc/common/mergedReturnReasons.action");
		// Signed in to HUB itself, only one code is expected, so the hub's codes are not added to
		// its own list a second time.
		assertEquals(hub.body, 1, hub.count(out + "CommonCodeList/CommonCode"));
	}

	@Test
	public void customerAssignmentSavesEachChildAndAddsBillingAddresses() throws Exception {
		WebAppHarness.Client c = WebAppHarness.signedIn();
		// The input is JSON, not XML: two assignments to the same price list for two customers.
		c.call("/sbc/common/assignCustomers.action", "assignCustomers_input", "{\"PricelistAssignmentList\":{\"PricelistAssignment\":["
				+ "{\"PricelistHeaderKey\":\"CA-PL1\",\"CustomerID\":\"CA-C1\"},{\"PricelistHeaderKey\":\"CA-PL1\",\"CustomerID\":\"CA-C2\"}]}}");
		String out = String.format(OUT, "assignCustomers_output");
		assertEquals(c.body, 2, c.count(out + "PricelistAssignmentList/PricelistAssignment[@PricelistHeaderKey='CA-PL1']"));
		// The predicate @PricelistAssignmentKey!='' is false when the attribute is absent, so this
		// requires that the saved assignment came back with a key that is not empty.
		assertEquals(1, c.count(out + "PricelistAssignmentList/PricelistAssignment[@CustomerID='CA-C2' and @PricelistAssignmentKey!='']"));

		// Four entries: C1, C2, C1 again, and one with no CustomerID. The repeat must get Austin
		// again, and the empty entry must get no child elements.
		c.call("/sbc/common/customersForAssignment.action", "getCustomerList_input", "<PricelistAssignmentList><PricelistAssignment CustomerID=\"CA-C1\"/>"
				+ "<PricelistAssignment CustomerID=\"CA-C2\"/><PricelistAssignment CustomerID=\"CA-C1\"/><PricelistAssignment/></PricelistAssignmentList>");
		out = String.format(OUT, "getCustomerList_output") + "PricelistAssignmentList/PricelistAssignment";
		assertEquals(c.body, "Austin Boston Austin", c.xp(out + "[1]/BillingPersonInfo/@City") + " " + c.xp(out + "[2]/BillingPersonInfo/@City") + " "
				+ c.xp(out + "[3]/BillingPersonInfo/@City"));
		// out already ends in PricelistAssignment, so [4] is the entry without a customer.
		assertEquals(0, c.count(out + "[4]/*"));
		// no customer to look up: no query, the list comes back as sent
		c.call("/sbc/common/customersForAssignment.action", "getCustomerList_input", "<PricelistAssignmentList><PricelistAssignment PricelistHeaderKey=\"X\"/></PricelistAssignmentList>");
		// xp gives the first matching node's string value, so this checks that the one entry came
		// back with its header key unchanged.
		assertEquals(c.body, "X", c.xp(out + "/@PricelistHeaderKey"));
	}

	@Test
	public void multiApiSendsEachPickedElementOfOneMashupOrOfEachAggregateLeaf() throws Exception {
		WebAppHarness.Client c = WebAppHarness.signedIn();
		// The XPath attribute picks which children are sent. The Other element matches it neither
		// by name nor by path, so only A and B make API calls.
		c.call("/sbc/common/saveCommonCodes.action", "multiApi_input", "<CommonCodeList XPath=\"common-manageCommonCode/CommonCode\">"
				+ "<CommonCode CodeType=\"MX_TYPE\" CodeValue=\"A\"/><Other/><CommonCode CodeType=\"MX_TYPE\" CodeValue=\"B\"/></CommonCodeList>");
		String out = String.format(OUT, "multiApi_output");
		assertEquals(c.body, "A B", c.xp(out + "MultiApi/API[1]/Output/CommonCode/@CodeValue") + " " + c.xp(out + "MultiApi/API[2]/Output/CommonCode/@CodeValue"));
		assertEquals(2, c.count(out + "MultiApi/API"));
		// No OrganizationCode was sent, so the saved code is expected to take the signed-in
		// enterprise, DEFAULT.
		assertEquals("DEFAULT", c.xp(out + "MultiApi/API[1]/Output/CommonCode/@OrganizationCode"));

		// An aggregate input: the codes and the assignments each become their own multi-API
		// result, under savedCodes and savedAssignments.
		c.call("/sbc/common/saveCodesAndAssignments.action", "multiApi_input", "<Input><CommonCodes XPath=\"x\\CommonCode\"><CommonCode CodeType=\"MX_TYPE\" CodeValue=\"C\"/>"
				+ "</CommonCodes><Assignments><PricelistAssignment PricelistHeaderKey=\"MX-PL\" CustomerID=\"MX-C1\"/>"
				+ "<PricelistAssignment PricelistHeaderKey=\"MX-PL\" CustomerID=\"MX-C2\"/></Assignments></Input>");
		// Builds on the multiApi_output prefix, so the paths below go through the aggregator
		// element.
		out = out + "AggregatorXAPI/";
		assertEquals(c.body, "C", c.xp(out + "savedCodes/MultiApi/API/Output/CommonCode/@CodeValue"));
		assertEquals(2, c.count(out + "savedAssignments/MultiApi/API/Output/PricelistAssignment[@PricelistHeaderKey='MX-PL']"));
	}

	@Test
	public void savedRulesAreCopiedToEveryStoreOfThePrimaryEnterprise() throws Exception {
		WebAppHarness.Client c = WebAppHarness.signedIn();
		c.call("/sbc/common/saveRulesForAllStores.action", "saveRules_input", "<Rules><PICKUP_ALLOWED RuleSetValue=\"Y\"/><SHIP_ALLOWED RuleSetValue=\"N\"/></Rules>");
		int stores = 0;
		// Reads the shared store under the same lock the harness uses, so no save runs while the
		// stores are counted.
		synchronized (APIManager.getInstance()) {
			for (Element o : APIManager.getInstance().records("Organization")) {
				stores += "Y".equals(o.getAttribute("IsNode")) && "DEFAULT".equals(o.getAttribute("PrimaryEnterpriseKey")) ? 1 : 0;
			}
		}
		String out = String.format(OUT, "saveRules_output") + "MultiApi/API/Output/Rules";
		// Two rules are sent, so each store of DEFAULT is expected to get one Rules output per
		// rule: with three stores that is 6.
		assertEquals(c.body, 2 * stores, c.count(out));
		assertEquals(1, c.count(out + "[@OrganizationCode='STORE1' and @RuleSetFieldName='SHIP_ALLOWED' and @RuleSetValue='N']"));
		// SELLER1 and HUB are not stores of DEFAULT, so they get no rules.
		assertEquals(0, c.count(out + "[@OrganizationCode='SELLER1' or @OrganizationCode='HUB']"));
		// indented input: the whitespace between the rules is no rule
		c.call("/sbc/common/saveRulesForAllStores.action", "saveRules_input", "<Rules>\n\t<PICKUP_ALLOWED RuleSetValue=\"N\"/>\n\t<SHIP_ALLOWED RuleSetValue=\"Y\"/>\n</Rules>");
		// The newlines and tabs between the rule elements are text nodes, so the count stays at
		// two per store and does not grow.
		assertEquals(c.body, 2 * stores, c.count(out));
		assertEquals(1, c.count(out + "[@OrganizationCode='STORE1' and @RuleSetFieldName='SHIP_ALLOWED' and @RuleSetValue='Y']"));
	}

	/**
	 * The time limit makes a step loop that never moves on fail the test instead of hanging the
	 * build.
	 */
	@Test(timeout = 30000)
	public void helpersGiveTheDaysOfALanguageOnlyLocaleAndOneValueForAZeroStep() throws Exception {
		// A language with no country must still give all seven days, after a leading empty entry.
		assertEquals("'','Sunday','Monday','Tuesday','Wednesday','Thursday','Friday','Saturday'", SBCUtils.getDaysOfWeek("en"));
		// a zero step never moves on: the range gives its first value, a single value itself
		Element decimal = SCXmlUtil.createFromString("<AttributeAllowedValueList><AttributeAllowedValue Value=\"1-5\" NumericStep=\"0\" IsDefaultValue=\"N\"/>"
				+ "</AttributeAllowedValueList>").getDocumentElement();
		// The DECIMAL format writes two decimal places, so the value 1 of the range 1-5 comes out
		// as 1.00.
		assertEquals("[1.00]", SBCAttributeUtils.getComputedAllowedValueList(decimal, "DECIMAL").toString());
		Element integer = SCXmlUtil.createFromString("<AttributeAllowedValueList><AttributeAllowedValue Value=\"7\" NumericStep=\"0\" IsDefaultValue=\"N\"/>"
				+ "</AttributeAllowedValueList>").getDocumentElement();
		assertEquals("[7]", SBCAttributeUtils.getComputedAllowedValueList(integer, "INTEGER").toString());
	}

	@Test
	public void fixedListsFollowTheirDefinitions() throws Exception {
		WebAppHarness.Client c = WebAppHarness.signedIn();
		// A null input sends only the mashupId parameter.
		c.mashup("common-getEntityAttributeFormatList", null);
		assertEquals(c.body, "INTEGER DECIMAL DATE TEXT BOOLEAN", String.join(" ", c.xp("//Format[1]/@value"), c.xp("//Format[2]/@value"),
				c.xp("//Format[3]/@value"), c.xp("//Format[4]/@value"), c.xp("//Format[5]/@value")));
		c.mashup("common-getAttributeFormatList", null);
		assertEquals(c.body, 3, c.count("/Formats/Format"));
		assertEquals("NUMBER", c.xp("/Formats/Format[1]/@value"));
		c.mashup("common-getChangeProjectStatusList", null);
		assertEquals(8, c.count("/StatusList/Status"));
		// The status is looked up by its Status attribute, and its display value is expected as
		// the raw key, not yet localized.
		assertEquals("b_ChangeProjectWIP", c.xp("/StatusList/Status[@Status='1100.50']/@DisplayStatus"));
		c.mashup("common-getChangeRequestStatusList", null);
		assertEquals(5, c.count("/StatusList/Status"));
	}
}
