/* Stand-in for the host web framework: not the real host. The dashboards and dashlets of one resource: a file that is missing or no XML fails. */
package com.obbenor.ui.web.framework.dashboard;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.ui.web.framework.SCUIException;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SCUIDashboardManager {
	private static final Map<String, SCUIDashboardManager> managers = new ConcurrentHashMap<String, SCUIDashboardManager>();

	public static SCUIDashboardManager getInstance(String resourceId) {
		SCUIDashboardManager manager = managers.get(resourceId);
		if (manager == null) {
			managers.put(resourceId, manager = new SCUIDashboardManager());
		}
		return manager;
	}

	public void registerDashboard(InputStream in) {
		parse(in);
	}

	public void registerDashlet(InputStream in) {
		parse(in);
	}

	public static Element parse(InputStream in) {
		Document doc = in == null ? null : SCXmlUtils.createFromStream(in);
		if (doc == null) {
			throw new SCUIException(in == null ? "file_not_found" : "file_wrong_format");
		}
		return doc.getDocumentElement();
	}
}
