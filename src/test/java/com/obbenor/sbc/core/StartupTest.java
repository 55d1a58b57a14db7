package com.obbenor.sbc.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obbenor.sbc.WebAppHarness;
import com.obbenor.sbc.helpers.SBCOnlineHelper;
import com.obbenor.sbc.helpers.SBCOrgContextMetaDataHelper;
import com.obbenor.sbc.helpers.SBCUIValidationDataHelper;
import com.obbenor.ui.web.framework.SCUIException;
import com.obbenor.ui.web.framework.dashboard.SCUIDashboardManager;
import com.obbenor.ui.web.framework.helpers.SCUIPresentationDataConversionHelper;
import com.obbenor.ui.web.framework.mashup.SCUIMashupRegistry;
import com.obbenor.ui.web.platform.helpers.SCUIWizardHelper;
import com.yantra.shared.ysc.changedata.YSCChangeDataRegistry;
import com.yantra.ycp.ui.backend.YCPBackendUtils;
import com.yantra.yfc.ui.backend.util.APIManager;

import java.net.InetSocketAddress;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Test;
import org.w3c.dom.Element;

public class StartupTest {

	@Test
	public void startLoadsAndRegistersEveryFileTheInitServletNames() throws Exception {
		WebAppHarness.base();
		assertNotNull(SCUIMashupRegistry.getInstance().getMashupMetaData("sbcPostLogin_getCurrentContextOrg"));
		assertNotNull(SBCUIValidationDataHelper.getSBCUIValidationDataHelper().getRequestParamCharList());
		assertTrue(SCUIPresentationDataConversionHelper.getAttributeConvertors().containsKey("CodeShortDescription"));
		assertEquals(1, SCUIDashboardManager.getInstance("SBCSYS00001").getDashboards().size());
		assertEquals(1, SCUIDashboardManager.getInstance("SBCSYS00001").getDashlets().size());
		assertTrue(SCUIWizardHelper.getWizards().containsKey("/sbc/systemsetup/wizards/orderNotes.xml"));
		assertEquals("NodeOrg", SBCOrgContextMetaDataHelper.getScreenData("SBCINV00001").getAttribute("ConfigGroupName"));
		assertEquals("/sbc/help", SBCOnlineHelper.getOnlineHelpURL());
	}

	@Test
	public void moduleInitializerRegistersTheAppAndTheResourceTypes() throws Exception {
		WebAppHarness.base();
		assertTrue(YCPBackendUtils.getRegisteredApps().containsKey("sbc"));
		assertTrue(YSCChangeDataRegistry.getInstance().getExportDisabledTables().contains("YFS_SAVED_SEARCH"));
		StringBuilder types = new StringBuilder();
		for (Element type : APIManager.getInstance().records("ResourceType")) {
			types.append(type.getAttribute("ResourceTypeDesc")).append(' ');
		}
		assertTrue(types.toString(), types.toString().contains("SBC_MODULE") && types.toString().contains("SBC_FEATURE"));
	}

	@Test
	public void aMissingDefinitionFileFailsTheStartWithItsPath() throws Exception {
		Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
		WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
		webapp.setParentLoaderPriority(true);
		webapp.setThrowUnavailableOnStartupException(true);
		webapp.setDescriptor("src/test/resources/missing-jsb-web.xml");
		server.setHandler(webapp);
		try {
			server.start();
			fail("started without its JSB definition file");
		} catch (Exception e) {
			Throwable cause = e;
			while (cause != null && !(cause instanceof SCUIException)) {
				cause = cause.getCause();
			}
			assertNotNull(String.valueOf(e), cause);
			assertEquals("/sbc/config/missing.xml", ((SCUIException) cause).getAttribute("filePath"));
			assertTrue(cause.getMessage().startsWith("mashup_file_not_found"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void coreFilterTakesTheCallingOrganizationFromTheRequestElseTheSession() throws Exception {
		WebAppHarness.Client client = WebAppHarness.signedIn();
		client.call("/sbc/default.action", "sbcContextOrg", "SELLER1");
		assertEquals(client.body, "SELLER1", client.xp("/Context/Attribute[@Name='SCUI_CALLING_ORGANIZATION_CODE']/@Value"));
		client.call("/sbc/default.action");
		assertEquals("DEFAULT", client.xp("/Context/Attribute[@Name='SCUI_CALLING_ORGANIZATION_CODE']/@Value"));
		assertFalse(new WebAppHarness.Client().call("/sbc/default.action").contains("<Context"));
	}
}
