package com.obbenor.sbc.common;

import static org.junit.Assert.assertEquals;

import com.obbenor.sbc.WebAppHarness;

import org.junit.Test;

/** Search, approval, sorting and related-task metadata of a screen, merged with its /extn copy. */
public class CommonMetadataTest {

	/**
	 * The name goes in unescaped, so it must not hold an apostrophe.
	 */
	private static String attr(String name) {
		return "/AdvancedSearch/Attribute[@Name='" + name + "']";
	}

	@Test
	public void advancedSearchGivesEachFieldItsQueryTypesADefaultAndALocalizedName() throws Exception {
		WebAppHarness.Client c = WebAppHarness.signedIn();
		c.call("/mashup", "mashupId", "common-getAdvancedSearchMetaData", "getAdvancedSearchParams_input",
				"{\"AdvancedSearch\":{\"ScreenContext\":\"PricingRule\"}}");
		// The status is checked first, with the body as message, so a failure shows the server's
		// answer.
		assertEquals(c.body, 200, c.status);
		// the data type picks the list of the getQueryTypeList output: string, date, numeric
		assertEquals(3, c.count(attr("PricingRuleName") + "/SupportedQueryTypes/QueryType"));
		assertEquals("FLIKE", c.xp(attr("PricingRuleName") + "/SupportedQueryTypes/QueryType[2]/@QueryType"));
		assertEquals("Rule name", c.xp(attr("PricingRuleName") + "/@DisplayName"));
		// StartDate is a date field: LE third, default GE kept since it is offered.
		assertEquals("LE", c.xp(attr("StartDate") + "/SupportedQueryTypes/QueryType[3]/@QueryType"));
		assertEquals("GE", c.xp(attr("StartDate") + "/@DefaultQueryType"));
		// PriceLevel is numeric: GT second.
		assertEquals("GT", c.xp(attr("PriceLevel") + "/SupportedQueryTypes/QueryType[2]/@QueryType"));
		// a default the field does not offer falls back to EQ; an unknown type offers EQ only
		assertEquals("EQ", c.xp(attr("PriceLevel") + "/@DefaultQueryType"));
		// Both counts together: CouponID offers exactly one query type, EQ.
		assertEquals(1, c.count(attr("CouponID") + "/SupportedQueryTypes/QueryType[@QueryType='EQ']"));
		assertEquals(1, c.count(attr("CouponID") + "/SupportedQueryTypes/QueryType"));
		// own list: moved under SupportedQueryTypes, the missing description taken from the API and localized
		assertEquals(0, c.count(attr("RuleType") + "/StringQueryTypes"));
		assertEquals("Is", c.xp(attr("RuleType") + "/SupportedQueryTypes/QueryType[@QueryType='EQ']/@QueryTypeDesc"));
		// the extension deletes a field, removes a query type (MODIFY) and adds a field
		assertEquals(0, c.count(attr("Description")));
		assertEquals(0, c.count(attr("RuleType") + "//QueryType[@QueryType='NE']"));
		// ListPrice exists only through the extension's added field.
		assertEquals(3, c.count(attr("ListPrice") + "/SupportedQueryTypes/QueryType"));
	}

	@Test
	public void approvalMetadataMergesDomainsAndAttributesAndLocalizesThem() throws Exception {
		WebAppHarness.Client c = WebAppHarness.signedIn();
		c.call("/mashup", "mashupId", "common-getApprovalMetaData", "getApprovalMeta_input", "{\"Screen\":{\"ScreenContext\":\"OrderApprovalRule\"}}");
		assertEquals(c.body, 200, c.status);
		String order = "/ApprovalMetaData/Domain[@Name='Order']/Attributes/Attribute";
		assertEquals("Order", c.xp("/ApprovalMetaData/Domain[@Name='Order']/@DisplayName"));
		assertEquals("Order total", c.xp(order + "[@Name='OrderTotal']/@DisplayName"));
		// MODIFY: LT deleted, GE added; the listed order is kept and the default stays as given
		assertEquals("GT EQ GE", c.xp(order + "[@Name='OrderTotal']/SupportedQueryTypes/QueryType[1]/@QueryType") + " "
				+ c.xp(order + "[@Name='OrderTotal']/SupportedQueryTypes/QueryType[2]/@QueryType") + " "
				+ c.xp(order + "[@Name='OrderTotal']/SupportedQueryTypes/QueryType[3]/@QueryType"));
		assertEquals("At least", c.xp(order + "[@Name='OrderTotal']/SupportedQueryTypes/QueryType[@QueryType='GE']/@QueryTypeDesc"));
		assertEquals("GT", c.xp(order + "[@Name='OrderTotal']/@DefaultQueryType"));
		assertEquals(0, c.count(order + "[@Name='EnterpriseCode']"));
		assertEquals("EQ", c.xp(order + "[@Name='SellerCode']/@DefaultQueryType"));
		// no default given: the first listed query type
		String unitPrice = "/ApprovalMetaData/Domain[@Name='OrderLine']/Attributes/Attribute[@Name='UnitPrice']";
		assertEquals("EQ GT", c.xp(unitPrice + "/SupportedQueryTypes/QueryType[1]/@QueryType") + " " + c.xp(unitPrice + "/SupportedQueryTypes/QueryType[2]/@QueryType"));
		assertEquals("EQ", c.xp(unitPrice + "/@DefaultQueryType"));
		// a dynamic attribute keeps its own list and offers none
		assertEquals(0, c.count(order + "[@Name='ExtnAttributes']/SupportedQueryTypes/QueryType"));
		assertEquals(1, c.count(order + "[@Name='ExtnAttributes']/QueryTypes/QueryType"));
		// a new extension domain is added; the result panel labels are localized
		assertEquals("Shipment", c.xp("/ApprovalMetaData/Domain[@Name='Shipment']/@DisplayName"));
		assertEquals("Approver group", c.xp("//ResultPanel/Configuration[1]/@ConfigLabel"));
		// A context that climbs out of the folder is refused with 400.
		c.call("/mashup", "mashupId", "common-getApprovalMetaData", "getApprovalMeta_input", "{\"Screen\":{\"ScreenContext\":\"../OrderApprovalRule\"}}");
		assertEquals(400, c.status);
	}

	@Test
	public void sortingChoicesAreLocalizedAndANameThatLeavesTheFolderIsRefused() throws Exception {
		WebAppHarness.Client c = WebAppHarness.signedIn();
		// This input parameter is named getSortingOrder, without the _input suffix.
		c.call("/mashup", "mashupId", "common-getSortingOrder", "getSortingOrder", "{\"Sort\":{\"ScreenContext\":\"PricingRule\"}}");
		assertEquals(c.body, 2, c.count("/SortingOrder/OrderBy"));
		assertEquals("Rule name (A-Z)", c.xp("/SortingOrder/OrderBy[@Name='PricingRuleName']/@Display"));
		// Both a parent step and a subfolder are refused: only a plain name in the folder is
		// taken.
		for (String bad : new String[] { "../PricingRule", "sub/PricingRule" }) {
			c.call("/mashup", "mashupId", "common-getSortingOrder", "getSortingOrder", "{\"Sort\":{\"ScreenContext\":\"" + bad + "\"}}");
			assertEquals(bad, 400, c.status);
			assertEquals("Invalid ScreenContext", c.xp("/Error/@Message"));
		}
	}

	@Test
	public void relatedTasksMergeIncludeExpandDynamicTasksAndFilter() throws Exception {
		WebAppHarness.Client c = WebAppHarness.signedIn();
		// ScreenID goes as a plain parameter, not as a JSON input.
		c.call("/mashup", "mashupId", "common-getRelatedTasks", "ScreenID", "SBCPRC00001");
		assertEquals(c.body, 200, c.status);
		String pricing = "//Category[@CategoryID='PricingTasks']/Tasks/Task";
		// extension: MODIFY copies ActionID, DELETE removes, ADD needs name, permission and action
		assertEquals("priceListSearchExtn", c.xp(pricing + "[@TaskID='SBCPRC00002']/@ActionID"));
		assertEquals(0, c.count(pricing + "[@TaskID='SBCPRC00003']"));
		assertEquals(1, c.count(pricing + "[@TaskID='SBCPRC00001']"));
		assertEquals(0, c.count(pricing + "[@TaskID='SBCPRC00099']"));
		// a store (node) task is hidden for the enterprise; the localization task with one locale
		assertEquals(0, c.count(pricing + "[@TaskID='SBCINV00001']"));
		assertEquals(0, c.count(pricing + "[@TaskID='SBCPRC00314']"));
		// Two tasks remain in pricing: SBCPRC00001 and the modified SBCPRC00002.
		assertEquals(2, c.count(pricing));
		// the included category keeps its place; its dynamic task becomes one task per code, the
		// prefixed XPath "xml:/CommonCodeList/CommonCode" resolved and Service.Y skipped
		assertEquals("PricingTasks ItemTasks ExtnTasks", c.xp("//Category[1]/@CategoryID") + " "
				+ c.xp("//Category[2]/@CategoryID") + " " + c.xp("//Category[3]/@CategoryID"));
		String item = "//Category[@CategoryID='ItemTasks']/Tasks/Task";
		assertEquals(3, c.count(item));
		assertEquals("Manage Cross-sell associations", c.xp(item + "[@ValueAttribute='CrossSell']/@TaskName"));
		assertEquals("Manage up-sell items", c.xp(item + "[@ValueAttribute='UpSell']/@TaskName"));
		assertEquals("manageAssociations", c.xp(item + "[@ValueAttribute='UpSell']/@ActionID"));
		assertEquals(0, c.count(item + "[@ValueAttribute='Service.Y']"));
		// A screen id that climbs out of the folder gives an empty body.
		c.call("/mashup", "mashupId", "common-getRelatedTasks", "ScreenID", "../relatedtasks/SBCPRC00001");
		assertEquals("", c.body);
	}
}
