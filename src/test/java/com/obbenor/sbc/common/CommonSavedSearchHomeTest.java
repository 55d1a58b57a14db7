/*
 * Tests saved searches, the home dashboard data and the recently modified panel, each test signing
 * in its own user ID so that searches and recent entries left by other tests never reach its
 * lists. create saves a favourite or a plain search through its mashup and returns the new key.
 * active counts the matching coupon rules straight from the shared store, under its lock, so that
 * the dashboard counts are checked against the data and not against fixed numbers.
 */
package com.obbenor.sbc.common;

import static org.junit.Assert.assertEquals;

import com.obbenor.sbc.WebAppHarness;
import com.yantra.yfc.ui.backend.util.APIManager;

import org.junit.Test;
import org.w3c.dom.Element;

/** Saved searches, the home data and the recently modified panel. */
public class CommonSavedSearchHomeTest {

	/**
	 * The favourite flag is sent as Java's "true" or "false"; the list reads it back as Y or N.
	 */
	private static String create(WebAppHarness.Client c, String name, boolean favourite) throws Exception {
		c.mashup("savedsearch-create", "<SavedSearch SearchName=\"" + name + "\"><SearchData><SearchWrapper><SearchInfo IsFavorite=\""
				+ favourite + "\"/><Criteria ItemID=\"A*\"/></SearchWrapper></SearchData></SavedSearch>");
		assertEquals(c.body, 200, c.status);
		// The key is read from the create answer; the next call on the client replaces that body.
		return c.xp("/SavedSearch/@SavedSearchKey");
	}

	@Test
	public void savedSearchesAreCreatedRenamedReFavouritedAndDeletedForTheirOwnerOnly() throws Exception {
		WebAppHarness.Client c = WebAppHarness.signIn("ssOwner", "DEFAULT");
		String plain = create(c, "Plain", false);
		String fav = create(c, "Fav", true);
		assertEquals("ssOwner", c.xp("/SavedSearch/@Loginid"));
		c.mashup("common-getSavedSearchList", null);
		// favourites first, the search data dropped since the template does not ask for it
		assertEquals("Fav Y", c.xp("/SavedSearchList/SavedSearch[1]/@SearchName") + " " + c.xp("/SavedSearchList/SavedSearch[1]/@IsFavorite"));
		assertEquals("Plain N", c.xp("/SavedSearchList/SavedSearch[2]/@SearchName") + " " + c.xp("/SavedSearchList/SavedSearch[2]/@IsFavorite"));
		// The list template does not ask for SearchData, so the attribute must be absent on every
		// entry.
		assertEquals(0, c.count("//SavedSearch[@SearchData]"));

		c.mashup("savedsearch-modify", "<SavedSearch SavedSearchKey=\"" + plain + "\" SearchName=\"Renamed\" IsFavorite=\"Y\"/>");
		// The modify mashup answers only an empty Dummy element.
		assertEquals("<Dummy/>", c.body.trim());
		c.mashup("pricing-getFavSavedSearch", null);
		assertEquals(2, c.count("/SavedSearchList/SavedSearch[@IsFavorite='Y']"));
		Element stored = null;
		synchronized (APIManager.getInstance()) {
			for (Element r : APIManager.getInstance().records("SavedSearch")) {
				// Keeps the record whose key matches; if several matched, the last one would win.
				stored = plain.equals(r.getAttribute("SavedSearchKey")) ? r : stored;
			}
		}
		assertEquals("Renamed", stored.getAttribute("SearchName"));
		// the stored criteria are kept when only the favourite flag changes
		assertEquals(true, stored.getAttribute("SearchData").contains("<Criteria ItemID=\"A*\"/>"));

		// another user's keys fetch nothing, so nothing of the owner's is touched
		WebAppHarness.Client other = WebAppHarness.signIn("ssOther", "DEFAULT");
		// Run by another user; the owner's list must still hold both searches afterwards.
		other.mashup("savedsearch-delete", "<Dummy><SavedSearchList><SavedSearch SavedSearchKey=\"" + fav + "\"/></SavedSearchList></Dummy>");
		c.mashup("common-getSavedSearchList", null);
		assertEquals(2, c.count("/SavedSearchList/SavedSearch"));
		// One call deletes both keys, so the list must come back empty.
		c.mashup("savedsearch-delete", "<Dummy><SavedSearchList><SavedSearch SavedSearchKey=\"" + fav + "\"/><SavedSearch SavedSearchKey=\""
				+ plain + "\"/></SavedSearchList></Dummy>");
		c.mashup("common-getSavedSearchList", null);
		assertEquals(0, c.count("/SavedSearchList/SavedSearch"));
	}

	@Test
	public void homeDataHoldsFiveFavouritesTheRecentRecordsAndActiveCouponCounts() throws Exception {
		WebAppHarness.Client c = WebAppHarness.signIn("homeUser", "DEFAULT");
		for (int i = 1; i <= 6; i++) {
			// Six favourites and one plain search: the dashboard must keep five entries, all of
			// them favourites.
			create(c, "Fav" + i, true);
		}
		create(c, "NotFav", false);
		c.mashup("customer-manageCustomer", "<Customer CustomerID=\"HOME-C1\" OrganizationCode=\"DEFAULT\"/>");
		c.mashup("common-getDashboardData", null);
		assertEquals(c.body, 200, c.status);
		assertEquals(5, c.count("/UserData/SavedSearchList/SavedSearch[@IsFavorite='Y']"));
		assertEquals(5, c.count("/UserData/SavedSearchList/SavedSearch"));
		// A saved customer is recorded in the Definition text as ":<organization>:<customer ID>"
		// after its key.
		assertEquals(true, c.xp("/UserData/UserUiStateList/UserUiState[@Loginid='homeUser']/@Definition").contains(":DEFAULT:HOME-C1"));
		assertEquals(4, c.count("/UserData/PricingRuleList/PricingRule"));
		// Each of the four rows pairs a display label with the live count. ITEM_QUANTITY is
		// checked with a null category, so every category counts, and its label is the raw code.
		assertEquals("Combination " + active("COMBINATION", "PRICING"), c.xp("//PricingRule[1]/@RuleType") + " " + c.xp("//PricingRule[1]/@TotalNumberOfRecords"));
		assertEquals("ITEM_QUANTITY " + active("ITEM_QUANTITY", null), c.xp("//PricingRule[2]/@RuleType") + " " + c.xp("//PricingRule[2]/@TotalNumberOfRecords"));
		assertEquals("Order total " + active("ORDER_TOTAL", "PRICING"), c.xp("//PricingRule[3]/@RuleType") + " " + c.xp("//PricingRule[3]/@TotalNumberOfRecords"));
		assertEquals("Shipping order total " + active("ORDER_TOTAL", "SHIPPING"), c.xp("//PricingRule[4]/@RuleType") + " "
				+ c.xp("//PricingRule[4]/@TotalNumberOfRecords"));
	}

	/** The active coupon rules of a type (and category) in the store, as the home data should count them. */
	private static int active(String type, String category) {
		// Only records with PricingStatus ACTIVE and IsCouponRule Y count; when a category is
		// given, the RuleCategory must equal it as well.
		int n = 0;
		synchronized (APIManager.getInstance()) {
			for (Element r : APIManager.getInstance().records("PricingRule")) {
				n += "ACTIVE".equals(r.getAttribute("PricingStatus")) && "Y".equals(r.getAttribute("IsCouponRule"))
						&& type.equals(r.getAttribute("RuleType")) && (category == null || category.equals(r.getAttribute("RuleCategory"))) ? 1 : 0;
			}
		}
		return n;
	}

	@Test
	public void recentlyModifiedListsTheEntriesTheSavesRecorded() throws Exception {
		WebAppHarness.Client c = WebAppHarness.signIn("recentUser", "DEFAULT");
		c.mashup("customer-manageCustomer", "<Customer CustomerID=\"REC-C1\" OrganizationCode=\"DEFAULT\"/>");
		// The key is read at once, because the next save replaces the body.
		String key1 = c.xp("/Customer/@CustomerKey");
		c.mashup("customer-manageCustomer", "<Customer CustomerID=\"REC-C2\" OrganizationCode=\"DEFAULT\"/>");
		c.mashup("common-getRecentlyModified", "<Input/>");
		assertEquals(c.body, 2, c.count("/Entities/Entity"));
		assertEquals(key1, c.xp("/Entities/Entity[@Name='REC-C1']/@Key"));
		assertEquals("DEFAULT", c.xp("/Entities/Entity[@Name='REC-C1']/@OrganizationCode"));
		assertEquals(1, c.count("/Entities/Entity[@Name='REC-C2' and @EntityType='Customer']"));
		c.mashup("customer-manageCustomer", "<Customer CustomerID=\"REC-C3\" OrganizationCode=\"DEFAULT\"/>");
		c.mashup("common-getRecentlyModified", "<Input RecordsToDisplay=\"2\"/>");
		// Three saves with RecordsToDisplay 2 keep the last two in save order. The missing third
		// entry gives an empty name, so the concat ends in a space: "REC-C2 REC-C3 ".
		assertEquals(c.body, "REC-C2 REC-C3 ", c.xp("concat(//Entity[1]/@Name, ' ', //Entity[2]/@Name, ' ', //Entity[3]/@Name)"));
		// indexOf of 0 means the answer begins with an empty Entities element for a user who has
		// saved nothing.
		assertEquals(0, WebAppHarness.signIn("nobodyRecent", "DEFAULT").mashup("common-getRecentlyModified", "<Input/>").indexOf("<Entities/>"));
	}
}
