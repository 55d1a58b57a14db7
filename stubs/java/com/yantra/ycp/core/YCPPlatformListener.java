/*
 * Stand-in for the host back end: not the real host. The platform start: loads the back end's
 * seed, runs the module initializers that META-INF/services names, then builds the resource type
 * document, which the YCP_RESOURCE_TYPE_EP extensions complete, and stores its types.
 */
package com.yantra.ycp.core;

import com.obbenor.framework.utils.SCXmlUtils;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.mdm.YFCModuleInitializer;
import com.yantra.yfc.ui.backend.util.APIManager;

import java.util.Iterator;
import java.util.ServiceLoader;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.w3c.dom.Element;

public class YCPPlatformListener implements ServletContextListener {

	public void contextInitialized(ServletContextEvent event) {
		APIManager.getInstance().loadSeed(YCPPlatformListener.class.getResourceAsStream("/backend-seed.xml"));
		for (YFCModuleInitializer initializer : ServiceLoader.load(YFCModuleInitializer.class)) {
			initializer.initialize();
		}
		YFCDocument resourceTypes = YFCDocument.createDocument("ResourceTypeList");
		YCPExtensionPointRegistry.getInstance().contribute("YCP_RESOURCE_TYPE_EP", resourceTypes);
		for (Iterator<Element> it = SCXmlUtils.getChildren(resourceTypes.getDocument().getDocumentElement()); it.hasNext();) {
			APIManager.getInstance().records("ResourceType").add(it.next());
		}
	}

	public void contextDestroyed(ServletContextEvent event) {
	}
}
