/* Stand-in for the host back end: not the real host. The tables left out of change-project export. */
package com.yantra.shared.ysc.changedata;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class YSCChangeDataRegistry {
	private static final YSCChangeDataRegistry INSTANCE = new YSCChangeDataRegistry();
	private final Set<String> exportDisabledTables = new CopyOnWriteArraySet<String>();

	public static YSCChangeDataRegistry getInstance() {
		return INSTANCE;
	}

	public void disableExportForTable(String tableName) {
		exportDisabledTables.add(tableName);
	}

	public Set<String> getExportDisabledTables() {
		return exportDisabledTables;
	}
}
