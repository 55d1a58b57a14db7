/*
 * Drives the item actions and mashups through the webapp's URLs using a signed-in harness client,
 * and reads each response with XPath. An action call stores named outputs on the context, which
 * WebAppHarness.context(name) addresses, and the route taken, which route reads from
 * /Context/@Result. Several tests create records in the shared store (items, configurations) and
 * read them back in later calls. A second client signed in for SUBCAT1 checks the sub-catalog
 * branches against the results for DEFAULT.
 */
package com.obbenor.sbc.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obbenor.sbc.WebAppHarness;

import org.junit.Test;

/** The item pages and the mashups they rest on, run through the webapp's URLs. */
public class ItemJobsTest {

	/** Calls an action and answers the name of the result it took, as its view shows it. */
	private static String route(WebAppHarness.Client c, String path, String... params) throws Exception {
		// The call leaves the response in c.body, and xp then evaluates its path against that
		// body.
		c.call(path, params);
		return c.xp("/Context/@Result");
	}

	@Test
	public void createSaveAndDeleteAnItemKeepTheRecentlyModifiedList() throws Exception {
		WebAppHarness.Client c = WebAppHarness.signedIn();
		// The item group code PSOPT decides the label of the recently-modified entry that is
		// checked below.
		c.call("/sbc/item/createItem.action", "createItem_input", "<Item ItemID='GIFTWRAP' ItemGroupCode='PSOPT'/>");
		// The key is generated on creation, so it is read back from createItem_output instead of
		// being written into the test.
		String key = c.xp(WebAppHarness.context("createItem_output") + "/Item/@ItemKey");
		// An entry has the form type:key:organization:itemID, for example
		// ServiceOption:<key>:DEFAULT:GIFTWRAP.
		assertTrue(c.recentlyModified(), c.recentlyModified().contains("ServiceOption:" + key + ":DEFAULT:GIFTWRAP"));

		// Saving with only the key: the item context is loaded first, then the entry is recorded by group code
		c.call("/sbc/item/beforeItem.action", "itemdetailsNS", "{\"Item\":{\"ItemKey\":\"IK_SVC_DS\"}}", "actionName", "sbc/item/saveItem");
		assertEquals(c.body, "DELIVERY", c.xp(WebAppHarness.context("ItemContext") + "/Item/@ItemID"));
		assertEquals("IK_SVC_DS", c.xp(WebAppHarness.context("manageItem_output") + "/Item/@ItemKey"));
		// The stored group code of IK_SVC_DS gives the entry the prefix Service instead of
		// ServiceOption.
		assertTrue(c.recentlyModified().contains("Service:IK_SVC_DS:DEFAULT:DELIVERY"));

		// The same forwarding route is used with deleteItem, this time for the item created above.
		c.call("/sbc/item/beforeItem.action", "itemdetailsNS", "{\"Item\":{\"ItemKey\":\"" + key + "\"}}", "actionName", "sbc/item/deleteItem");
		assertEquals(c.body, key, c.xp(WebAppHarness.context("deleteItem_output") + "/Item/@ItemKey"));
		// After the delete, no entry carries the key.
		assertTrue(!c.recentlyModified().contains(key));
		c.mashup("itemdetails_primaryinfo", "<Item ItemKey='" + key + "'/>");
		// Reading the deleted item back must fail with status 500, which shows the record is gone
		// from the store.
		assertEquals(500, c.status);
	}

	@Test
	public void serviceItemIsRoutedByTheRequestedElseTheStoredGroupCode() throws Exception {
		WebAppHarness.Client c = WebAppHarness.signedIn();
		// No group code is requested, so the stored code of IK_SVC_DS chooses the
		// ProvidedOrDeliveryService result.
		assertEquals("ProvidedOrDeliveryService", route(c, "/sbc/item/serviceItemDetails.action", "itemdetailsNS", "<Item ItemKey='IK_SVC_DS'/>"));
		assertEquals("Home delivery", c.xp(WebAppHarness.context("getItemDetails_output") + "/Item/PrimaryInformation/@ShortDescription"));
		// Same item, but the requested code KIT wins over the stored one and gives OtherServices.
		assertEquals("OtherServices", route(c, "/sbc/item/serviceItemDetails.action", "itemdetailsNS", "<Item ItemKey='IK_SVC_DS' ItemGroupCode='KIT'/>"));
		// a mashupId parameter is refused: the configured aggregate still runs
		assertEquals("success", route(c, "/sbc/item/serviceItemDetails.action", "itemdetailsNS", "<Item ItemKey='IK_SHIRT'/>", "mashupId", "item_getEntitlementRuleDetails"));
		// SHIRT is the ID of IK_SHIRT, which shows the configured details aggregate answered and
		// not the mashup named in the request.
		assertEquals("SHIRT", c.xp(WebAppHarness.context("getItemDetails_output") + "/Item/@ItemID"));
	}

	@Test
	public void entitlementRuleIsSortedEnrichedAndRoutedByItsPurpose() throws Exception {
		WebAppHarness.Client c = WebAppHarness.signedIn();
		// Path to every rule detail in the output; the assertions below add position predicates to
		// it.
		String out = WebAppHarness.context("getEntitlementRuleDetails_output") + "/EntitlementRule/EntitlementRuleDetailList/EntitlementRuleDetail";
		assertEquals("selling", route(c, "/sbc/item/entitlementDetails.action", "getEntitlementRuleDetails_input", "<EntitlementRule EntitlementRuleKey='ER_SELL'/>"));
		// ERD_1 must come first, whatever order the details are stored in.
		assertEquals("ERD_1", c.xp(out + "[1]/@EntitlementRuleDetailKey"));
		// The second detail carries the attribute's short description, which was added to the
		// rule's output.
		assertEquals("Colour", c.xp(out + "[2]/AttributeValue/Attribute/@ShortDescription"));
		// The input for the detail-item list is paged: XPath names the page element, and each Page
		// holds one API input.
		String pages = WebAppHarness.context("getEntitlementRuleDetailItemList_input") + "/EntitlementRuleDetailItemList";
		assertEquals("EntitlementRuleDetailItemList/Page", c.xp(pages + "/@XPath"));
		// Two pages, each with one detail item; the second page is the one for ERD_3.
		assertEquals(2, c.count(pages + "/Page/API/Input/EntitlementRuleDetailItem"));
		assertEquals("ERD_3", c.xp(pages + "/Page[2]/API/Input/EntitlementRuleDetailItem/@EntitlementRuleDetailKey"));
		assertEquals("buying", route(c, "/sbc/item/entitlementDetails.action", "getEntitlementRuleDetails_input", "<EntitlementRule EntitlementRuleKey='ER_BUY'/>"));
		// An unknown rule key gives no route to check; the error is kept on the context under
		// SCUI_EXCEPTION_ATTR, and its value must contain YFC0001.
		route(c, "/sbc/item/entitlementDetails.action", "getEntitlementRuleDetails_input", "<EntitlementRule EntitlementRuleKey='NONE'/>");
		assertTrue(c.body, c.xp(WebAppHarness.context("SCUI_EXCEPTION_ATTR") + "/@Value").contains("YFC0001"));

		// With Add=Y the variations action routes to ItemAdded; without it, at 158, the same rule
		// routes to success.
		assertEquals("ItemAdded", route(c, "/sbc/item/manageVariations.action", "getEntitlementRuleDetails_input", "<EntitlementRule EntitlementRuleKey='ER_SELL'/>", "Add", "Y"));
		assertEquals("Colour", c.xp(out + "/AttributeValue/@ShortDescription"));
		assertEquals("success", route(c, "/sbc/item/manageVariations.action", "getEntitlementRuleDetails_input", "<EntitlementRule EntitlementRuleKey='ER_SELL'/>"));

		// The save mashup answers the saved rule, with its new description and its attribute
		// values enriched with the attribute key.
		c.mashup("item_saveEntitlement", "<EntitlementRule EntitlementRuleKey='ER_SELL' Description='Sell apparel'/>");
		assertEquals("Sell apparel", c.xp("/EntitlementRule/@Description"));
		assertEquals("ATTR_COLOR", c.xp("//AttributeValue/Attribute/@AttributeKey"));

		// a value whose attribute is not defined opens without a description
		c.mashup("item_saveEntitlement", "<EntitlementRule EntitlementRuleKey='ER_FABRIC' OrganizationCode='DEFAULT'><EntitlementRuleDetailList>"
				+ "<EntitlementRuleDetail EntitlementRuleDetailKey='ERD_F' SourceType='03'><AttributeValue AttributeID='Fabric' AttributeGroupID='Apparel'/>"
				+ "</EntitlementRuleDetail></EntitlementRuleDetailList></EntitlementRule>");
		assertEquals("success", route(c, "/sbc/item/manageVariations.action", "getEntitlementRuleDetails_input", "<EntitlementRule EntitlementRuleKey='ER_FABRIC'/>"));
		// The Fabric value has no defined attribute, so the page opens with no ShortDescription at
		// all instead of failing.
		assertEquals(0, c.count(out + "/AttributeValue/@ShortDescription"));
	}

	@Test
	public void configuratorBomInErrorIsSavedForTheContextOrganization() throws Exception {
		WebAppHarness.Client c = WebAppHarness.signedIn();
		// A BOM marked errors='true' is still saved as a configuration, whose key is read from the
		// None element of itemDetailsOutput.
		c.call("/sbc/item/configBOM.action", "ConfigXML", "<BOM errors='true'><Line Item='SHIRT'/></BOM>");
		String first = c.xp(WebAppHarness.context("itemDetailsOutput") + "/None/@ConfigurationKey");
		c.call("/sbc/item/configBOM.action", "ConfigXML", "<BOM errors='true'><Line Item='SHIRT-RED'/></BOM>");
		String second = c.xp(WebAppHarness.context("itemDetailsOutput") + "/None/@ConfigurationKey");
		// Two saves give two different non-empty keys, so each call creates a new configuration
		// record and does not overwrite the first.
		assertTrue(c.body, !first.isEmpty() && !first.equals(second));
		// Both records are stored under DEFAULT, the organization of the signed-in context.
		assertEquals(2, WebAppHarness.stored("Configuration", "OrganizationCode", "DEFAULT"));
	}

	@Test
	public void categoryPagesFollowTheCatalogOrSubCatalogContext() throws Exception {
		WebAppHarness.Client c = WebAppHarness.signedIn();
		assertEquals("success", route(c, "/sbc/item/categoryTree.action", "getCategoryDetails_input", "<Category CategoryKey='CAT_SHIRTS'/>"));
		assertEquals("SHIRTS", c.xp(WebAppHarness.context("getCategoryDetails_output") + "/Category/@CategoryID"));
		// The generic /mashup URL is called with the context organization as a plain parameter and
		// no input.
		c.call("/mashup", "mashupId", "item_getCategoryDomainList", "sbcContextOrg", "DEFAULT");
		assertEquals(2, c.count("/CategoryDomainList/CategoryDomain"));
		// For DEFAULT both domains come back, and the sub-catalog domain is given the name of its
		// authorized organization.
		assertEquals("Sub Catalog One", c.xp("//CategoryDomain[@CategoryDomainKey='CD_SUB']/@AuthorizedSubCatalogOrganizationName"));
		c.mashup("item_getCatalogDetails", "<CategoryDomain CategoryDomainKey='CD_SUB'/>");
		assertEquals("Sub Catalog One", c.xp("//CategoryDomain/@AuthorizedSubCatalogOrganizationName"));
		c.mashup("item_getCatalogDetails", "<CategoryDomain CategoryDomainKey='NONE'/>");
		// An unknown domain key answers an empty list with TotalNumberOfRecords 0, not an error.
		assertEquals(c.body, "0", c.xp("/CategoryDomainList/@TotalNumberOfRecords"));
		c.mashup("item_getCategoryWithOrgName", "<Category CategoryKey='CAT_PARTNER'/>");
		// A category owned by the sub-catalog gets SubCatalogOrganizationName; a master category,
		// at 198, gets AuthorizedSubCatalogOrganizationName instead.
		assertEquals("Sub Catalog One", c.xp("//Category/@SubCatalogOrganizationName"));
		c.mashup("item_getCategoryWithOrgName", "<Category CategoryKey='CAT_SHIRTS'/>");
		assertEquals("Sub Catalog One", c.xp("//Category/@AuthorizedSubCatalogOrganizationName"));
		c.mashup("item_getCategoryWithOrgName", "<Category CategoryKey='NONE'/>");
		assertEquals(c.body, "0", c.xp("/CategoryList/@TotalNumberOfRecords"));

		// A second client signed in as partner for SUBCAT1; the same URLs now take the sub-catalog
		// branches.
		WebAppHarness.Client sub = WebAppHarness.signIn("partner", "SUBCAT1");
		assertEquals("subCatalogSuccess", route(sub, "/sbc/item/categoryTree.action", "getCategoryDetails_input", "<Category CategoryKey='CAT_SHIRTS'/>"));
		// no input: the sub-catalog template of the definition is the whole query
		sub.call("/mashup", "mashupId", "item_getCategoryDomainList", "sbcContextOrg", "SUBCAT1");
		// Only CD_SUB, the domain authorized for SUBCAT1, is returned.
		assertEquals(sub.body, 1, sub.count("/CategoryDomainList/CategoryDomain"));
		assertEquals("CD_SUB", sub.xp("//CategoryDomain/@CategoryDomainKey"));
		sub.call("/mashup", "mashupId", "item_getCategoryDomainList", "sbcContextOrg", "SUBCAT1", "input", "<CategoryDomain CategoryDomain='Master'/>");
		// An input asking for the Master domain finds nothing in the sub-catalog context.
		assertEquals(0, sub.count("/CategoryDomainList/CategoryDomain"));
	}

	@Test
	public void attributesGetTheirFieldTypesValuesAndDefaults() throws Exception {
		WebAppHarness.Client c = WebAppHarness.signedIn();
		c.mashup("item_getCategoryAttributes", "<Category CategoryKey='CAT_SHIRTS'/>");
		assertEquals(c.body, 2, c.count("/Category/AttributeList/Attribute"));
		// The two item attributes of the colour attribute are joined with a space so that their
		// order is checked too.
		assertEquals("Apparel Summer", c.xp("/Category/AttributeList/Attribute[@AttributeKey='ATTR_COLOR']/ItemAttributeList/ItemAttribute[1]/@ItemAttributeGroupID")
				+ " " + c.xp("/Category/AttributeList/Attribute[@AttributeKey='ATTR_COLOR']/ItemAttributeList/ItemAttribute[2]/@ItemAttributeGroupID"));
		// The size attribute is marked as inherited from the category and is given a Combo create
		// field.
		assertEquals("Y", c.xp("//AttributeList/Attribute[@AttributeKey='ATTR_SIZE']/@IsInheritedFromCategory"));
		assertEquals("Combo", c.xp("//AttributeList/Attribute[@AttributeKey='ATTR_SIZE']/@CreateField"));

		String attrs = WebAppHarness.context("getAttributeList_output") + "/AttributeList/Attribute";
		c.call("/sbc/item/attributeSearchConfig.action", "getAttributeList_input", "<Attribute AttributeGroupID='Apparel'/>");
		// For group Apparel, colour has exactly one allowed value, Blue.
		assertEquals(c.body, "Blue", c.xp(attrs + "[@AttributeKey='ATTR_COLOR']/AttributeAllowedValueList/AttributeAllowedValue/@Value"));
		assertEquals(1, c.count(attrs + "[@AttributeKey='ATTR_COLOR']/AttributeAllowedValueList/AttributeAllowedValue"));
		// The search-config action gives size the field types Grid and COMBO, unlike the Combo
		// that the category mashup gave it.
		assertEquals("Grid COMBO", c.xp(attrs + "[@AttributeKey='ATTR_SIZE']/@CreateField") + " " + c.xp(attrs + "[@AttributeKey='ATTR_SIZE']/@ModifyPopUP"));
		c.mashup("item_getAttributeListConfig", "<Attribute AttributeGroupID='Apparel'/>");
		assertEquals("Combo", c.xp("//Attribute[@AttributeKey='ATTR_COLOR']/@CreateField"));
		assertEquals("2", c.xp("//Attribute[@AttributeKey='ATTR_SIZE']/AttributeAllowedValueList/AttributeAllowedValue/@Value"));

		c.mashup("item_getAttributeAllowedValueList", "<AttributeAllowedValue AttributeKey='ATTR_SIZE' DataType='INTEGER' IsValueMandatory='N'/>");
		// When the value is not mandatory, an empty choice comes first: the values "", 1, 2 and 3
		// join with commas to ",1,2,3".
		assertEquals(",1,2,3", String.join(",", values(c)));
		c.mashup("item_getAttributeAllowedValueList", "<AttributeAllowedValue AttributeKey='ATTR_SIZE' DataType='INTEGER' IsValueMandatory='Y'/>");
		// When the value is mandatory, there is no empty choice, so the result is "1,2,3".
		assertEquals("1,2,3", String.join(",", values(c)));
		c.mashup("item_getAttributeAllowedValueList", "<AttributeAllowedValue AttributeKey='ATTR_WEIGHT' DataType='INTEGER' IsValueMandatory='Y'/>");
		assertEquals(c.body, 200, c.status);
		// An attribute with no allowed values still answers 200, with an empty computed list.
		assertEquals(0, c.count("/ComputedAttributeAllowedValueList/*"));
		c.mashup("item_getAttributeAllowedValueList", "<AttributeAllowedValue AttributeKey='ATTR_COLOR' DataType='TEXT' IsValueMandatory='N'/>");
		// For TEXT the empty choice is the third value, not the first as in the INTEGER case.
		assertEquals("", c.xp("/AttributeAllowedValueList/AttributeAllowedValue[3]/@Value"));

		String item = WebAppHarness.context("getItemDetails_output") + "/Item";
		c.call("/sbc/item/manageAttributes.action", "itemdetailsNS", "<Item ItemKey='IK_SHIRT'/>");
		// The Dummy attribute group is left out of the page, by both manageAttributes and
		// defaultAttributes (248).
		assertEquals(c.body, 0, c.count(item + "//ItemAttributeGroup[@ItemAttributeGroupID='Dummy']"));
		assertEquals("Combo", c.xp(item + "//ItemAttribute[@ItemAttributeKey='IA_SIZE']/Attribute/@CreateField"));
		// The size value assigned to the item is read as IntegerValue 2.
		assertEquals("2", c.xp(item + "//ItemAttribute[@ItemAttributeKey='IA_SIZE']/ItemAssignedValueList/ItemAssignedValue/@IntegerValue"));
		c.call("/sbc/item/defaultAttributes.action", "itemdetailsNS", "<Item ItemKey='IK_SHIRT'/>");
		assertEquals("ReferenceLabel", c.xp(item + "//ItemAttribute[@ItemAttributeKey='IA_DESC']/Attribute/@CreateField"));
		assertEquals(0, c.count(item + "//ItemAttributeGroup[@ItemAttributeGroupID='Dummy']"));
		c.call("/sbc/item/defaultAttributes.action", "itemdetailsNS", "<Item ItemKey='IK_SVC_DS'/>");
		assertEquals("DELIVERY", c.xp(item + "/@ItemID"));
		// The service item DELIVERY gets no group-type list.
		assertEquals(0, c.count(item + "/*/ItemAttributeGroupTypeList"));
		// the first group type with attributes, asked for alone: an empty ASSIGNMENT gives way to SPEC, and DISPLAY_ATTRIBUTES comes last
		String spec = "<ItemAttributeGroupList><ItemAttributeGroup ItemAttributeGroupID='Spec'><ItemAttribute ItemAttributeKey='IA_SPEC'>"
				+ "<Attribute AttributeKey='ATTR_NOTE' DataType='TEXT' AllowedValueLength='200'/></ItemAttribute></ItemAttributeGroup></ItemAttributeGroupList>";
		// ASSIGNMENT has no attributes, and SPEC holds the TEXT attribute defined in spec above.
		c.call("/sbc/item/createItem.action", "createItem_input", "<Item ItemID='SPECIFIED' ItemGroupCode='PROD'><ItemAttributeGroupTypeList>"
				+ "<ItemAttributeGroupType ItemAttributeGroupType='ASSIGNMENT'/><ItemAttributeGroupType ItemAttributeGroupType='SPEC'>" + spec
				+ "</ItemAttributeGroupType></ItemAttributeGroupTypeList></Item>");
		// The key comes from createItem_output of the call just made, so this opens the item that
		// was just created.
		c.call("/sbc/item/defaultAttributes.action", "itemdetailsNS", "<Item ItemKey='" + c.xp(WebAppHarness.context("createItem_output") + "/Item/@ItemKey") + "'/>");
		assertEquals(c.body, 1, c.count(item + "/ItemAttributeGroupTypeList/ItemAttributeGroupType"));
		// Only the first group type that has attributes, SPEC, is kept; the empty ASSIGNMENT is
		// dropped.
		assertEquals("SPEC", c.xp(item + "/ItemAttributeGroupTypeList/ItemAttributeGroupType/@ItemAttributeGroupType"));
		c.call("/sbc/item/createItem.action", "createItem_input", "<Item ItemID='DISPLAYED' ItemGroupCode='PROD'><ItemAttributeGroupTypeList>"
				+ "<ItemAttributeGroupType ItemAttributeGroupType='DISPLAY_ATTRIBUTES'>" + spec + "</ItemAttributeGroupType></ItemAttributeGroupTypeList></Item>");
		c.call("/sbc/item/defaultAttributes.action", "itemdetailsNS", "<Item ItemKey='" + c.xp(WebAppHarness.context("createItem_output") + "/Item/@ItemKey") + "'/>");
		// A TEXT attribute with AllowedValueLength 200 gets a TextArea field when its only type is
		// DISPLAY_ATTRIBUTES.
		assertEquals(c.body, "TextArea", c.xp(item + "//ItemAttribute[@ItemAttributeKey='IA_SPEC']/Attribute/@CreateField"));

		c.call("/sbc/item/attributeGroupTypes.action");
		// DEFAULT is a maintenance catalog and sees both group types; SUBCAT1, at 271, is not and
		// sees only DISPLAY_ATTRIBUTES.
		assertEquals("Y", c.xp(WebAppHarness.context("SBCIsMaintenanceCatalog") + "/@Value"));
		assertEquals(2, c.count(WebAppHarness.context("getItemAttributeGroupTypeList_output") + "//ItemAttributeGroupType"));
		WebAppHarness.Client sub = WebAppHarness.signIn("partner", "SUBCAT1");
		sub.call("/sbc/item/attributeGroupTypes.action");
		assertEquals("N", sub.xp(WebAppHarness.context("SBCIsMaintenanceCatalog") + "/@Value"));
		assertEquals("DISPLAY_ATTRIBUTES", sub.xp(WebAppHarness.context("getItemAttributeGroupTypeList_output") + "//ItemAttributeGroupType/@ItemAttributeGroupType"));
	}

	private static String[] values(WebAppHarness.Client c) throws Exception {
		// XPath positions start at 1, so element i+1 fills slot i, and the values stay in document
		// order.
		String[] v = new String[c.count("//ComputedAttributeAllowedValue")];
		for (int i = 0; i < v.length; i++) {
			v[i] = c.xp("//ComputedAttributeAllowedValue[" + (i + 1) + "]/@Value");
		}
		return v;
	}

	@Test
	public void itemDetailsAndVariationsReadWhatTheEarlierStepsPutOnTheContext() throws Exception {
		WebAppHarness.Client c = WebAppHarness.signedIn();
		c.call("/sbc/item/itemDetails.action", "itemdetailsNS", "<Item ItemKey='IK_SHIRT_BLUE'/>");
		String details = WebAppHarness.context("getItemDetailsForAttributeReferences_output") + "/Item";
		// The classification path is given from Item down, for example
		// Item.ClassificationCodes.Model.
		assertEquals(c.body, "Item.ClassificationCodes.Model", c.xp(details + "/@ClassificationValuePath"));
		assertEquals("Blue", c.xp(details + "/ItemAttributeList/ItemAttribute[@ItemAttributeKey='IA_COLOR']/@AttributeValue"));
		assertEquals(1, c.count(details + "/PrimaryInformation"));
		// The model item of the blue variant is also put on the context, as SHIRT.
		assertEquals("SHIRT", c.xp(WebAppHarness.context("modelItemDetailsOutput") + "/Item/@ItemID"));

		// The item and item-list inputs are shared by both variations calls below.
		String[] page = { "getItemDetails_input", "<Item ItemKey='IK_SHIRT'/>", "getItemList_input", "<Item ItemID='SHIRT-' ItemIDQryType='FLIKE'/>" };
		c.call("/sbc/item/variations.action", "getClassificationPurposeList_input", "<ClassificationPurpose ClassificationPurposeCode='MasterCatalog'/>",
				page[0], page[1], page[2], page[3]);
		String grid = WebAppHarness.context("getItemList_output") + "/ItemList/Item";
		// Each variant's attribute values are flattened into attributes named "a" plus the item
		// attribute key, for example aIA_COLOR.
		assertEquals(c.body, "Blue Red", c.xp(grid + "[@ItemID='SHIRT-BLUE']/ItemAttributeList/@aIA_COLOR") + " " + c.xp(grid + "[@ItemID='SHIRT-RED']/ItemAttributeList/@aIA_COLOR"));
		assertEquals("4000000000017", c.xp(grid + "[@ItemID='SHIRT-BLUE']/ItemAttributeList/@aIA_EAN"));
		// Reference bindings are relative to Item: Item.ClassificationCodes.Model becomes
		// ClassificationCodes.Model.
		assertEquals("ClassificationCodes.Model", c.xp(WebAppHarness.context("getItemDetailsOutput") + "/Item/@ReferenceBinding"));
		assertEquals("PrimaryInformation.ShortDescription", c.xp(WebAppHarness.context("getItemDetailsOutput") + "//ItemAttribute[@ItemAttributeKey='IA_DESC']/@ReferenceBinding"));
		// a purpose whose field is on Item itself
		c.call("/sbc/item/variations.action", "getClassificationPurposeList_input", "<ClassificationPurpose ClassificationPurposeCode='ItemGroup'/>",
				page[0], page[1], page[2], page[3]);
		// The ItemGroup purpose binds straight to the ItemGroupCode attribute of Item.
		assertEquals(c.body, "ItemGroupCode", c.xp(WebAppHarness.context("getClassificationPurposeListOutput") + "//ClassificationPurpose/@ReferenceBinding"));
	}
}
