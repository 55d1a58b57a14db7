/*
 * Stand-in for the host web framework: not the real host. Inputs and outputs of an aggregate
 * mashup by namespace.
 */
package com.obbenor.ui.web.platform.handlers;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.platform.utils.SCUIXAPIMashupUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SCUIXAPIAggregatorMashupHandler {

	public static Set getInputNs(SCUIContext uiContext, String mashupId) {
		HashSet<String> inputNs = new HashSet<String>();
		for (Object leaf : SCUIXAPIMashupUtils.getFlattenedMashupList(uiContext, mashupId)) {
			inputNs.add(((SCUIXAPIMashupLeafMetaData) leaf).getInputNS());
		}
		return inputNs;
	}

	/** The input of each leaf by its input namespace. */
	public HashMap getInputApiElement(SCUIContext uiContext, String mashupId, HashMap inputByNs) {
		HashMap<Object, Object> inputs = new HashMap<Object, Object>();
		for (Object ns : getInputNs(uiContext, mashupId)) {
			inputs.put(ns, inputByNs.get(ns));
		}
		return inputs;
	}

	/** Puts each output on the context under its output namespace. */
	public void processOutput(SCUIContext uiContext, HashMap outputByNs, boolean replace) {
		for (Object entry : outputByNs.entrySet()) {
			Map.Entry<?, ?> e = (Map.Entry<?, ?>) entry;
			uiContext.setAttribute((String) e.getKey(), e.getValue());
		}
	}
}
