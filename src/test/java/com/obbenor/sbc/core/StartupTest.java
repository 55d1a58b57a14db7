/*
 * Checks that starting the webapp loads its configuration. The first test signs in through the
 * harness and calls one mashup from each definition file, checking the root tag of each answer. It
 * then checks the display converter and the static helpers filled at startup. The second test
 * reads the ResourceType records in the shared APIManager store. The third starts a bare Jetty
 * server whose descriptor names a missing definition file, and expects the start to fail with an
 * SCUIException that carries that path.
 */
package com.obbenor.sbc.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obbenor.sbc.WebAppHarness;
import com.obbenor.sbc.helpers.SBCOnlineHelper;
import com.obbenor.sbc.helpers.SBCOrgContextMetaDataHelper;
import com.obbenor.sbc.helpers.SBCUIValidationDataHelper;
import com.obbenor.ui.web.framework.SCUIException;
import com.yantra.yfc.ui.backend.util.APIManager;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class StartupTest {

	@Test
	public void startLoadsAndRegistersEveryFileTheInitServletNames() throws Exception {
		WebAppHarness.Client client = WebAppHarness.signedIn();
		// a mashup of each definition file answers; the home dashboard's mashup reads the dashboard and dashlet files
		String[][] answers = { { "sbccore_getOrganizationList", "OrganizationList" }, { "common-getDashboardData", "UserData" },
				{ "pricing-getApprovalGroupList", "ApprovalGroupList" }, { "getDocumentTypeListMashup", "DocumentParamsList" } };
		// Each pair is a mashup id followed by the root tag its answer must have; the body is the
		// assertion message, so a failure shows the whole response.
		for (String[] a : answers) {
			client.mashup(a[0], null);
			assertEquals(a[0] + ": " + client.body, a[1], client.xml().getDocumentElement().getTagName());
		}
		// the display convertor: an attribute of the item file's mashup shows the short description of its post-fix code
		APIManager store = APIManager.getInstance();
		// The attribute gets its own domain, START_TEST, so the list mashup below finds only this
		// record; the finally block deletes it because the store is shared with every later test.
		store.invoke("manageAttribute", xml("<Attribute AttributeDomainID=\"START_TEST\" AttributeID=\"Weight\" AttributePostFix=\"KG\"/>"));
		try {
			client.mashup("item_getAttributeList", "<Attribute AttributeDomainID=\"START_TEST\"/>");
			// Passes only if the converter turns the post-fix code KG into the description
			// "Kilograms".
			assertEquals(client.body, "Kilograms", client.xp("/AttributeList/Attribute/@SBCAttributePostFixDescForDisplay"));
		} finally {
			store.invoke("deleteAttribute", xml("<Attribute AttributeDomainID=\"START_TEST\"/>"));
		}
		// These helpers are read statically, so a non-null or expected value here shows that
		// startup filled them before any request.
		assertNotNull(SBCUIValidationDataHelper.getSBCUIValidationDataHelper().getRequestParamCharList());
		assertEquals("NodeOrg", SBCOrgContextMetaDataHelper.getScreenData("SBCINV00001").getAttribute("ConfigGroupName"));
		assertEquals("/sbc/help", SBCOnlineHelper.getOnlineHelpURL());
	}

	@Test
	public void moduleInitializerAddsTheResourceTypes() throws Exception {
		// Called only so the webapp is started; the client it returns is not needed to read the
		// store.
		WebAppHarness.base();
		StringBuilder types = new StringBuilder();
		for (Element type : APIManager.getInstance().records("ResourceType")) {
			// Descriptions are joined with spaces so that a failing assertion lists every type
			// found.
			types.append(type.getAttribute("ResourceTypeDesc")).append(' ');
		}
		assertTrue(types.toString(), types.toString().contains("SBC_MODULE") && types.toString().contains("SBC_FEATURE"));
	}

	@Test
	public void aMissingDefinitionFileFailsTheStartWithItsPath() throws Exception {
		// Port 0 lets the system pick a free port, so this server cannot clash with the harness's
		// server.
		Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
		WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
		// Classes are loaded from the test classpath first, so the SCUIException found in the
		// cause chain is the same class as the one in the instanceof check.
		webapp.setParentLoaderPriority(true);
		// Without this, Jetty would mark the context unavailable and return from start normally,
		// and the test would reach fail instead of the catch.
		webapp.setThrowUnavailableOnStartupException(true);
		webapp.setDescriptor("src/test/resources/missing-jsb-web.xml");
		server.setHandler(webapp);
		try {
			server.start();
			fail("started without its JSB definition file");
		} catch (Exception e) {
			Throwable cause = e;
			// Jetty wraps startup errors, so the loop follows getCause until it reaches an
			// SCUIException or runs out of causes.
			while (cause != null && !(cause instanceof SCUIException)) {
				cause = cause.getCause();
			}
			assertNotNull(String.valueOf(e), cause);
			assertEquals("mashup_file_not_found {filePath=/sbc/config/missing.xml}", cause.getMessage());
		} finally {
			// Stopped in finally so the connector is released even when an assertion fails.
			server.stop();
		}
	}

	/**
	 * Parses the text from its UTF-8 bytes with a default factory, which is not namespace-aware.
	 */
	private static Document xml(String text) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
	}
}
