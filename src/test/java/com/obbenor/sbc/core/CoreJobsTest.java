/*
 * Checks the core jobs through harness clients: sign-in and its session context, organization
 * switching, menu permissions, the JSON input check, the two download URLs and the per-user
 * recently modified list. The header and menu helpers each make a fresh call and then read it, so
 * they replace the client's last body. The store is the shared APIManager instance; the menu test
 * changes it and restores it in finally. The JSON helpers and the authorization provider are
 * called directly, with a request built as a proxy over a map.
 */
package com.obbenor.sbc.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obbenor.sbc.WebAppHarness;
import com.obbenor.sbc.WebAppHarness.Client;
import com.obbenor.sbc.core.auth.SBCAuthorizationProvider;
import com.obbenor.sbc.core.utils.SBCJSONUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.yantra.yfc.ui.backend.util.APIManager;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** The core jobs, each through the URLs a browser uses; the JSON helpers that pages call, directly. */
public class CoreJobsTest {

	/** A value of the session as the page header shows it. */
	private static String header(Client client, String xpath) throws Exception {
		// Replaces the client's body with the header answer, so callers can keep querying it after
		// this returns.
		client.call("/sbc/header.action");
		return client.xp("/Session/Attribute" + xpath);
	}

	/** The Active flag of a menu entry, "" when it has none, "absent" when the entry is filtered out. */
	private static String menu(Client client, String menuKey) throws Exception {
		client.call("/menu");
		String entry = "//Menu[@MenuKey='" + menuKey + "']";
		// xp gives "" for a missing attribute, so an entry that exists without Active yields "",
		// and only a missing entry yields "absent".
		return client.count(entry) == 0 ? "absent" : client.xp(entry + "/@Active");
	}

	@Test
	public void signInPutsTheOrganizationContextInTheSession() throws Exception {
		// Extra sign-in pairs: SBCHeader N is expected to be stored as given, and useStoreLocale Y
		// to show as "true".
		Client admin = WebAppHarness.signIn("admin", "DEFAULT", "SBCHeader", "N", "useStoreLocale", "Y");
		assertEquals(admin.body, "Success", admin.xp("/SignIn/@Status"));
		// setCookies is the raw Set-Cookie list of the sign-in answer; its text must hold the
		// login enterprise cookie.
		assertTrue(String.valueOf(admin.setCookies), String.valueOf(admin.setCookies).contains("SBCLoginEnterpriseCode=DEFAULT"));
		assertEquals("DEFAULT", header(admin, "[@Name='CurrentContextOrg']/Organization/@OrganizationCode"));
		// The predicate [@SubCatalogOrganizationCode=''] is false when the attribute is absent, so
		// STORE1 must carry it with an empty value.
		assertEquals(admin.body, 1, admin.count("//Attribute[@Name='ContextOrganizationList']/*/Organization[@OrganizationCode='STORE1'][@SubCatalogOrganizationCode='']"));
		assertEquals(0, admin.count("//Attribute[@Name='ActiveChangeRequest']"));
		assertEquals("N", admin.xp("//Attribute[@Name='SBCHeader']/@Value"));
		assertEquals("true", admin.xp("//Attribute[@Name='useStoreLocale']/@Value"));
		assertEquals("Business_Center", admin.xp("//Attribute[@Name='ycp_who_ProgId']/@Value"));
	}

	@Test
	public void anActiveChangeRequestSwitchesTheContextToItsProjectOrganizationAndABrokenOneFailsTheSignIn() throws Exception {
		Client changer = WebAppHarness.signIn("changer", "DEFAULT");
		assertEquals(changer.body, "Success", changer.xp("/SignIn/@Status"));
		assertEquals("CR_SPRING", header(changer, "[@Name='ActiveChangeRequest']/ChangeRequestList/ChangeRequest/@ChangeRequestKey"));
		// Still reads the header answer from the previous line's call.
		assertEquals("SELLER1", changer.xp("//Attribute[@Name='CurrentContextOrg']/Organization/@OrganizationCode"));
		changer.call("/sbc/default.action");
		assertEquals("SELLER1", changer.xp("//Attribute[@Name='SCUI_CALLING_ORGANIZATION_CODE']/@Value"));
		changer.call("/sbc/default.action", "sbcContextOrg", "DEFAULT"); // the request's organization wins
		assertEquals("DEFAULT", changer.xp("//Attribute[@Name='SCUI_CALLING_ORGANIZATION_CODE']/@Value"));

		// the change request of "orphan" is gone: the login fails and keeps no session
		Client orphan = WebAppHarness.signIn("orphan", "DEFAULT");
		// The failure must come with status 401 and a Failure status, not a page that merely looks
		// empty.
		assertEquals(401, orphan.status);
		assertEquals("Failure", orphan.xp("/SignIn/@Status"));
		assertEquals("Sign-in failed: the user's organization data could not be loaded.", orphan.xp("/SignIn/@ErrorMessage"));
		orphan.call("/sbc/default.action");
		// The failed sign-in leaves no session, so a later action is refused as well.
		assertEquals(401, orphan.status);
	}

	@Test
	public void switchingTheOrganizationChangesTheContextAndTheOverrides() throws Exception {
		Client admin = WebAppHarness.signedIn();
		admin.switchTo("STORE1");
		// switchTo posts to home.action, so the body is that answer, with the picked
		// organization's details.
		assertEquals("Y", admin.xp("//Attribute[@Name='getOrganizationDetails_output']/OrganizationList/Organization[@OrganizationCode='STORE1']/@IsNode"));
		assertEquals("home", admin.xp("//Attribute[@Name='sbcAction']/@Value"));
		assertEquals("/sbc", admin.xp("//Attribute[@Name='sbcNs']/@Value"));
		assertEquals("STORE1", header(admin, "[@Name='CurrentContextOrg']/Organization/@OrganizationCode"));
		// Read from the header answer, after the switch to STORE1.
		assertEquals("PAYMENT_RULES", admin.xp("//Attribute[@Name='OrgOverrideList']/*/OrgGroupOverride/@GroupName"));
	}

	@Test
	public void theStrutsActionRunsItsMashupAndTheDefaultActionAnswersSuccess() throws Exception {
		Client admin = WebAppHarness.signedIn();
		admin.call("/sbc/getOrganizationList.action", "getOrganizationList_input", "{\"Organization\":{\"OrganizationCode\":\"SELLER1\"}}");
		// The JSON input filters to SELLER1, so exactly one record is expected.
		assertEquals(admin.body, "1", admin.xp("//Attribute[@Name='getOrganizationList_output']/OrganizationList/@TotalNumberOfRecords"));
		assertEquals("Y", admin.xp("//Attribute[@Name='getOrganizationList_output']/OrganizationList/Organization/@IsSeller"));
		admin.call("/sbc/getOrganizationList.action");
		// With no input the action still runs its mashup and lists several organizations.
		assertTrue(admin.body, admin.count("//Attribute[@Name='getOrganizationList_output']/OrganizationList/Organization") >= 3);
		admin.call("/sbc/default.action");
		assertEquals(200, admin.status);
		assertEquals(1, admin.count("/Context"));
	}

	@Test
	public void theMenuAsksThePermissionOfEachControlledEntry() throws Exception {
		Client admin = WebAppHarness.signedIn();
		assertEquals("Y", menu(admin, "SBCHome_m1"));
		assertEquals("", menu(admin, "PricingMenu_m2"));
		assertEquals("N", menu(admin, "ItemsMenu_c118")); // no visual modeler URL configured
		assertEquals("Y", menu(admin, "PaymentRules_m9")); // the enterprise holds its configuration
		admin.switchTo("SELLER1");
		assertEquals("absent", menu(admin, "PaymentRules_m9"));
		admin.switchTo("STORE1"); // STORE1 overrides the payment rules group
		assertEquals("Y", menu(admin, "PaymentRules_m9"));
		// the override is withdrawn while the user works: the page reloads the override list, the
		// menu keeps the entry and the provider refuses it; home stays granted
		APIManager store = APIManager.getInstance();
		// The harness loads the webapp with parent-loader priority, so this is the instance the
		// running server uses, and the deletion is seen on its next call.
		store.invoke("deleteOrgGroupOverride", xml("<OrgGroupOverride OrgGroupOverrideKey=\"OGO_STORE1_PAY\"/>"));
		try {
			// home.action reloads the override list into the session before the menu is asked
			// again.
			admin.call("/sbc/home.action");
			assertEquals("N", menu(admin, "PaymentRules_m9"));
			assertEquals("Y", menu(admin, "SBCHome_m1"));
		} finally {
			// Puts the override back even when an assert fails, so later tests in the run still
			// see it.
			store.invoke("manageOrgGroupOverride", xml("<OrgGroupOverride OrgGroupOverrideKey=\"OGO_STORE1_PAY\" OrganizationCode=\"STORE1\" GroupName=\"PAYMENT_RULES\"/>"));
		}
		// a request without a signed-in user holds no resource, home included
		SCUIContext anonymous = new SCUIContext(request(new LinkedHashMap<String, Object>()), null, null);
		assertFalse(new SBCAuthorizationProvider().hasPermission(anonymous, "SBCSYS00001"));
	}

	@Test
	public void aJsonParameterMustKeepToTheValidCharacters() throws Exception {
		Client admin = WebAppHarness.signedIn();
		// A value that looks like JSON and holds a character outside the allowed set is refused
		// with 400.
		admin.call("/sbc/default.action", "filter", "{\"Name\":\"a<b\"}");
		assertEquals(400, admin.status);
		admin.mashup("sbccore_getOrganizationList", "{\"Organization\":{\"OrganizationCode\":\"DEFAULT;\"}}");
		assertEquals(400, admin.status);
		// Spaces, commas and dots inside a JSON array are allowed.
		admin.call("/sbc/default.action", "filter", "[{\"Name\":\"a b, c.d\"}]");
		assertEquals(200, admin.status);
		// The same "<" in a value that is not JSON is accepted, so the check applies only to
		// JSON-shaped values.
		admin.call("/sbc/default.action", "filter", "a<b");
		assertEquals(200, admin.status);
	}

	@Test
	public void theFailedRecordsOfAnUploadComeWithTheirErrors() throws Exception {
		Client admin = WebAppHarness.signedIn();
		admin.call("/failedReasonDownload", "JobKey", "JOB1", "JobType", "Item");
		// Each failed record comes back as a CSV line with its message appended after "Error:";
		// the first record has an empty first column.
		assertEquals(",Blue Widget,EACH,10.00,Error:A mandatory field is missing\n"
				+ "ITEM002,Red Widget,EACH,abc,Error:Invalid number\n"
				+ "ITEM003,Green Widget,EACH,5.00,Error:Duplicate item\n", admin.body);
		admin.call("/failedReasonDownload", "JobKey", "JOB1"); // no job type: an error, not an empty file
		assertEquals(500, admin.status);
		// An unknown job gives an empty body, not an error.
		assertEquals("", admin.call("/failedReasonDownload", "JobKey", "NOJOB", "JobType", "Item"));
		Client anonymous = new Client();
		// A new Client has no session cookie, so the download is refused with 401.
		anonymous.call("/failedReasonDownload", "JobKey", "JOB1", "JobType", "Item");
		assertEquals(401, anonymous.status);
	}

	@Test
	public void theUploadTemplateIsTheUsersLocaleVariantElseTheDefault() throws Exception {
		Client admin = WebAppHarness.signedIn();
		// call returns the body, so the template's header line is compared directly.
		assertEquals("Item ID,Short Description,Unit of Measure,Unit Price (USD)\n", admin.call("/uploadTemplateDownload", "entityName", "Item"));
		assertEquals("PriceListName,ItemID,UnitOfMeasure,ListPrice\n", admin.call("/uploadTemplateDownload", "entityName", "PriceList"));
		// A name that leaves the template folder gives an empty body.
		assertEquals("", admin.call("/uploadTemplateDownload", "entityName", "../masterupload/item"));
		Client anonymous = new Client();
		anonymous.call("/uploadTemplateDownload", "entityName", "Item");
		assertEquals(401, anonymous.status);
	}

	@Test
	public void savedAndDeletedCustomersKeepTheUsersRecentlyModifiedList() throws Exception {
		Client user = WebAppHarness.signIn("customerclerk", "DEFAULT");
		user.mashup("customer-manageCustomer", "<Customer CustomerID=\"C1\" OrganizationCode=\"DEFAULT\"/>");
		String k1 = user.xp("/Customer/@CustomerKey");
		user.mashup("customer-manageCustomer", "<Customer CustomerID=\"C2\" OrganizationCode=\"DEFAULT\"/>");
		String k2 = user.xp("/Customer/@CustomerKey");
		user.mashup("customer-manageCustomer", "<Customer CustomerKey=\"" + k1 + "\" CustomerID=\"C1\" OrganizationCode=\"DEFAULT\"/>");
		// Entries read "Customer:<key>:<organization>:<ID>", joined by "|". Saves of C1, C2, then
		// C1 again give "C2|C1": the repeated customer is listed once, after C2.
		assertEquals("Customer:" + k2 + ":DEFAULT:C2|Customer:" + k1 + ":DEFAULT:C1", user.recentlyModified());

		// another user's save keeps a list of its own
		Client other = WebAppHarness.signIn("customerclerk2", "DEFAULT");
		other.mashup("customer-manageCustomer", "<Customer CustomerID=\"C3\" OrganizationCode=\"DEFAULT\"/>");
		assertEquals("Customer:" + other.xp("/Customer/@CustomerKey") + ":DEFAULT:C3", other.recentlyModified());
		// The other user's save leaves this user's list as it was.
		assertEquals("Customer:" + k2 + ":DEFAULT:C2|Customer:" + k1 + ":DEFAULT:C1", user.recentlyModified());

		user.mashup("customer-deleteCustomer", "<Customer CustomerKey=\"" + k1 + "\"/>");
		assertEquals("Customer:" + k2 + ":DEFAULT:C2", user.recentlyModified());
		user.mashup("customer-deleteCustomer", "<Customer CustomerKey=\"" + k2 + "\"/>");
		// count reads the answer of the delete call just made, which must hold no UserUiState
		// element.
		assertEquals(0, user.count("//UserUiState"));
		// The other user's single entry is untouched by these deletions.
		assertEquals(1, other.recentlyModified().split("\\|").length);
	}

	@Test
	public void theJSONHelpersKeepASingleMatchAndSkipANullEntry() throws Exception {
		// the tree loader: a path that matches one element gives a one-entry array, and the next path still comes
		LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
		// Each loader entry names the request value (OutputNS) and the element path inside it; the
		// two are read in order.
		params.put("sbctreeloader", "[{\"OutputNS\":\"items\",\"ElementPath\":\"Items/Item\"},{\"OutputNS\":\"cats\",\"ElementPath\":\"Categories/Category\"}]");
		params.put("items", xml("<Items><Item ItemID=\"A\"/></Items>").getDocumentElement());
		params.put("cats", xml("<Categories><Category CategoryID=\"C1\"/><Category CategoryID=\"C2\"/></Categories>").getDocumentElement());
		JSONObject tree = new JSONObject(SBCJSONUtils.formatForTree(request(params), null));
		// A path that matches a single element must still give a JSON array, here with one entry.
		assertEquals(tree.toString(), "A", tree.getJSONArray("Item").getJSONObject(0).getString("ItemID"));
		assertEquals(2, tree.getJSONArray("Category").length());

		// the screen metadata: a null element leaves no comma behind
		LinkedHashMap<String, Element> screens = new LinkedHashMap<String, Element>();
		screens.put("S1", xml("<Screen ID=\"S1\"/>").getDocumentElement());
		screens.put("S2", null);
		screens.put("S3", xml("<Screen ID=\"S3\"/>").getDocumentElement());
		screens.put("S4", null);
		// Both null screens are dropped, and the entries left are joined with ", " and no stray
		// comma.
		assertEquals("{ S1 : {\"Screen\":{\"ID\":\"S1\"}}, S3 : {\"Screen\":{\"ID\":\"S3\"}}}",
				SBCJSONUtils.getJSONFromElementMap(screens, new SCUIContext(null, null, null)));
	}

	/** A request without a session whose parameters and attributes are the map's entries. */
	private static HttpServletRequest request(Map<String, Object> values) {
		// Answers getParameter and getAttribute from the map by their first argument; every other
		// method, getSession included, returns null.
		return (HttpServletRequest) Proxy.newProxyInstance(CoreJobsTest.class.getClassLoader(), new Class[] { HttpServletRequest.class },
				(proxy, method, args) -> method.getName().matches("getParameter|getAttribute") ? values.get(args[0]) : null);
	}

	private static Document xml(String text) throws Exception {
		// Parses with a default factory, so the DOM is not namespace-aware.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
	}
}
