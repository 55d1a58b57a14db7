/* Stand-in for the host web framework: not the real host. The mashup definitions by id. */
package com.obbenor.ui.web.framework.mashup;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SCUIMashupRegistry {
	private static final SCUIMashupRegistry INSTANCE = new SCUIMashupRegistry();
	private final Map<String, SCUIMashupMetaData> mashups = new ConcurrentHashMap<String, SCUIMashupMetaData>();

	public static SCUIMashupRegistry getInstance() {
		return INSTANCE;
	}

	public SCUIMashupMetaData getMashupMetaData(String mashupId) {
		return mashupId == null ? null : mashups.get(mashupId);
	}

	public void register(SCUIMashupMetaData metaData) {
		mashups.put(metaData.getMashupId(), metaData);
	}
}
