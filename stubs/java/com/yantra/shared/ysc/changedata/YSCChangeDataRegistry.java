/* Stand-in for the host back end: not the real host. Change-project export; the stand-in exports nothing, so a table left out of it changes nothing. */
package com.yantra.shared.ysc.changedata;

public class YSCChangeDataRegistry {
	private static final YSCChangeDataRegistry INSTANCE = new YSCChangeDataRegistry();

	public static YSCChangeDataRegistry getInstance() {
		return INSTANCE;
	}

	public void disableExportForTable(String tableName) {
	}
}
