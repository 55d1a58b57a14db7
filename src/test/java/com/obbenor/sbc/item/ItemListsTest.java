/*
 * Checks the fixed item lists, the model, preview and association mashups through a signed-in
 * client, and calls two static itemutil combo builders directly. Two tests edit a seeded record
 * found by seedRecord, a rule or a user exit, and expect the next mashup call to see the edit.
 * Each of those tests puts the record back in a finally block so later tests see the seed
 * unchanged.
 */
package com.obbenor.sbc.item;

import static org.junit.Assert.assertEquals;

import com.obbenor.baseutil.SCXmlUtil;
import com.obbenor.sbc.WebAppHarness;
import com.obbenor.sbc.itemadmin.util.itemutil;
import com.obbenor.ui.web.framework.helpers.SCUILocalizationHelper;
import com.yantra.yfc.ui.backend.util.APIManager;

import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;
import org.w3c.dom.Element;

/** The fixed lists, the create-item, model and preview lists, and the small item mashups. */
public class ItemListsTest {

	/**
	 * Scans every record of the entity for the one whose keyName attribute equals key. The tests
	 * edit the element it returns and expect the mashups to see that edit. A seed that is missing
	 * throws with its key.
	 */
	private static Element seedRecord(String entity, String keyName, String key) {
		for (Element e : APIManager.getInstance().records(entity)) {
			if (key.equals(e.getAttribute(keyName))) {
				return e;
			}
		}
		throw new IllegalStateException(key);
	}

	@Test
	public void itemTypesListLogicalKitsOnlyWhenTheRuleAllowsThem() throws Exception {
		WebAppHarness.Client c = WebAppHarness.signedIn();
		c.mashup("item_getItemTypeList", null);
		// normalize-space over concat joins the six type codes with spaces, so their order is
		// checked as well as the set.
		assertEquals(c.body, "REGULAR BUNDLE LK PK DPK MODEL", c.xp("normalize-space(concat(//ItemType[1]/@ItemTypeCode,' ',//ItemType[2]/@ItemTypeCode,' ',"
				+ "//ItemType[3]/@ItemTypeCode,' ',//ItemType[4]/@ItemTypeCode,' ',//ItemType[5]/@ItemTypeCode,' ',//ItemType[6]/@ItemTypeCode))"));
		Element rule = seedRecord("Rule", "RuleKey", "RULE_ITEM_LK");
		// With a different field name the logical-kit rule no longer matches, so LK is dropped and
		// five types remain.
		rule.setAttribute("RuleSetFieldName", "OTHER");
		try {
			c.mashup("item_getItemTypeList", null);
			assertEquals(5, c.count("//ItemType"));
			assertEquals(0, c.count("//ItemType[@ItemTypeCode='LK']"));
		} finally {
			// The rule is put back so later calls list LK again.
			rule.setAttribute("RuleSetFieldName", "SBC_USE_LOGICAL_KITS");
		}
	}

	@Test
	public void fixedServiceListsClassificationGroupsAndModels() throws Exception {
		WebAppHarness.Client c = WebAppHarness.signedIn();
		c.mashup("item_getServiceCharacteristicList", null);
		assertEquals(8, c.count("/Services/Service"));
		// The service list leaves out the PSOPT group; the list at 361 includes options and leaves
		// out SS, giving 9 entries instead of 8.
		assertEquals(0, c.count("//Service[@ServiceItemGroupCode='PSOPT']"));
		assertEquals("Shipping service", c.xp("//Service[@ServiceItemGroupCode='SS']/@ServiceCharacteristic"));
		c.mashup("item_getServiceAndServiceOptionCharacteristicList", null);
		assertEquals(9, c.count("/Services/Service"));
		assertEquals(0, c.count("//Service[@ServiceItemGroupCode='SS']"));

		c.mashup("item_getClassificationList", "<ClassificationPurpose/>");
		assertEquals(c.body, 2, c.count("/CategoryDomainList/CategoryDomain"));
		// The master domain carries its two classification purposes nested under it.
		assertEquals(2, c.count("//CategoryDomain[@CategoryDomainKey='CD_MASTER']/ClassificationPurposeList/ClassificationPurpose"));

		// models of the user's language; configurator groups (ocg, oig: any case) are hidden
		c.mashup("item_getModelAndGroups", "<Model/>");
		assertEquals(c.body, 1, c.count("/ModelList/Model"));
		assertEquals("MODEL_SHIRT", c.xp("/ModelList/Model/@ModelKey"));
	}

	@Test
	public void previewUsesTheUserExitWhenTheBackEndHasOne() throws Exception {
		WebAppHarness.Client c = WebAppHarness.signedIn();
		c.mashup("item_getPreviewItemDetails", "<Item ItemKey='IK_SHIRT_BLUE'/>");
		// With no implemented user exit, the answer is an empty URL element.
		assertEquals(c.body, "<URL/>", c.body.trim());
		Element exit = seedRecord("UserExit", "UserExitKey", "UE_ITEM_PREVIEW");
		// the user exit that a customer implements answers its own URL
		exit.setAttribute("IsUserExitImplemented", "Y");
		// The XMLData child holds the answer that the implemented exit returns.
		Element data = (Element) exit.appendChild(exit.getOwnerDocument().createElement("XMLData"));
		((Element) data.appendChild(exit.getOwnerDocument().createElement("URL"))).setAttribute("URLPath", "https://shop.example.com/preview");
		try {
			c.mashup("item_getPreviewItemDetails", "<Item ItemKey='IK_SHIRT_BLUE'/>");
			assertEquals(c.body, "https://shop.example.com/preview", c.xp("/URL/@URLPath"));
		} finally {
			exit.setAttribute("IsUserExitImplemented", "N");
			// Both edits are undone so the exit reads as not implemented again.
			exit.removeChild(data);
		}
	}

	@Test
	public void removingServiceAssociationsIsOneMultiApiRequest() throws Exception {
		WebAppHarness.Client c = WebAppHarness.signedIn();
		c.mashup("item_removeServiceItemAssociations", "<Item><Remove>"
				+ "<Association AssociationType='Service' AssociatedKey='IK_SVC_DS' EffectiveFrom='2024-01-01'><Item ItemKey='IK_SHIRT'/></Association>"
				+ "<Association AssociationType='Option' AssociatedKey='IK_SHIRT_RED'><Item ItemKey='IK_SHIRT_BLUE'/></Association></Remove></Item>");
		// Each association to remove becomes its own modifyItemAssociations call inside a single
		// MultiApi request.
		assertEquals(c.body, 2, c.count("/MultiApi/API[@Name='modifyItemAssociations']"));
		assertEquals("IK_SHIRT", c.xp("/MultiApi/API[1]/Output/*/@ItemKey"));
		assertEquals("IK_SVC_DS", c.xp("/MultiApi/API[1]/Output/*/Remove/Association/Item/@ItemKey"));
		assertEquals("Option IK_SHIRT_RED", c.xp("concat(/MultiApi/API[2]//Association/@AssociationType,' ',/MultiApi/API[2]//Association/Item/@ItemKey)"));
		c.mashup("itemdetails_primaryinfo", "<Item ItemKey='IK_SHIRT'/>");
		assertEquals(c.body, "CrossSell", c.xp("/Item/AssociationList/Association/@AssociationType"));
		// After the removal, IK_SHIRT keeps only its CrossSell association.
		assertEquals(1, c.count("/Item/AssociationList/Association"));
	}

	@Test
	public void comboListsGetTheClassificationAndShippingChoices() {
		Element details = SCXmlUtil.createFromString("<Item><InheritedAttributes><InheritedAttribute Name='IsShippingAllowed' Value='N'/>"
				+ "</InheritedAttributes></Item>").getDocumentElement();
		Element list = SCXmlUtil.createFromString("<ListModel><List Value='Y' Description='Yes'/><List Value='N' Description='No'/></ListModel>").getDocumentElement();
		itemutil.combodmodel(details, "IsShippingAllowed", list);
		// A C entry is added whose description wraps the description of the inherited value: N,
		// shown as No, gives "Use Classification Definition(No)".
		assertEquals("Use Classification Definition(No)", SCXmlUtil.getXpathElement(list, "List[@Value='C']").getAttribute("Description"));
		itemutil.combodmodel(details, "IsDeliveryAllowed", list);
		// Calling it for a name with no inherited attribute leaves the list at three entries.
		assertEquals(3, SCXmlUtil.getChildren(list, "List").size());
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> null);
		itemutil.combodModelForShippingAndDelivery(details, "IsShippingAllowed", list, request, null);
		// After the shipping and delivery call, M is the fourth entry and C the fifth.
		Element m = SCXmlUtil.getChildren(list, "List").get(3);
		assertEquals("M", m.getAttribute("Value"));
		// The expected text comes from the same localization lookup, so the test does not depend
		// on the wording of the resource.
		assertEquals(SCUILocalizationHelper.getString(null, "b_OnlyIfDelNotPossible"), m.getAttribute("Description"));
		assertEquals("C", SCXmlUtil.getChildren(list, "List").get(4).getAttribute("Value"));
	}
}
