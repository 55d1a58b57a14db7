/* Stand-in for the host web framework: not the real host. One leaf of a (possibly aggregate) XAPI mashup. */
package com.obbenor.ui.web.platform.handlers;

import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;

import java.util.HashSet;

public class SCUIXAPIMashupLeafMetaData {
	private final String mashupId;
	private final SCUIMashupMetaData mashupMetaData;
	private final String inputNS;
	private final HashSet<String> outputNSs = new HashSet<String>();

	public SCUIXAPIMashupLeafMetaData(String mashupId, SCUIMashupMetaData mashupMetaData) {
		this(mashupId, mashupMetaData, "", "");
	}

	public SCUIXAPIMashupLeafMetaData(String mashupId, SCUIMashupMetaData mashupMetaData, String inputNS, String outputNS) {
		this.mashupId = mashupId;
		this.mashupMetaData = mashupMetaData;
		this.inputNS = inputNS;
		outputNSs.add(outputNS);
	}

	public String getMashupId() {
		return mashupId;
	}

	public SCUIMashupMetaData getMashupMetaData() {
		return mashupMetaData;
	}

	public String getInputNS() {
		return inputNS;
	}

	public HashSet getOutputNSs() {
		return outputNSs;
	}
}
