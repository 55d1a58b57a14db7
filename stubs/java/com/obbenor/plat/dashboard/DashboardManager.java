/* Stand-in for the host platform: not the real host. The platform's dashboard and dashlet registry. */
package com.obbenor.plat.dashboard;

import com.obbenor.ui.web.framework.dashboard.SCUIDashboardManager;

import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.w3c.dom.Element;

public class DashboardManager {
	private static final DashboardManager INSTANCE = new DashboardManager();
	private final List<Element> dashboards = new CopyOnWriteArrayList<Element>();
	private final List<Element> dashlets = new CopyOnWriteArrayList<Element>();

	public static DashboardManager getInstance() {
		return INSTANCE;
	}

	public void deRegisterAllDashboards() {
		dashboards.clear();
	}

	public void deRegisterAllDashlets() {
		dashlets.clear();
	}

	public void registerDashboard(InputStream in) {
		dashboards.add(SCUIDashboardManager.parse(in));
	}

	public void registerDashlet(InputStream in) {
		dashlets.add(SCUIDashboardManager.parse(in));
	}
}
