/*
 * Stand-in for the host web framework: not the real host. Mashup metadata, the leaves of an
 * aggregate mashup (its <MashupRef Id InputNS OutputNS> children) and multi-API calls.
 */
package com.obbenor.ui.web.platform.utils;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.ui.web.framework.SCUIMashupException;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.framework.mashup.SCUIMashupRegistry;
import com.obbenor.ui.web.platform.handlers.SCUIXAPIMashupLeaf;
import com.obbenor.ui.web.platform.handlers.SCUIXAPIMashupLeafMetaData;
import com.obbenor.ui.web.platform.mashup.SCUIXAPIMashup;
import com.yantra.yfc.ui.backend.util.APIManager;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SCUIXAPIMashupUtils {

	public static SCUIMashupMetaData getMashupMetadata(SCUIContext uiContext, String mashupId) {
		SCUIMashupMetaData metaData = SCUIMashupRegistry.getInstance().getMashupMetaData(mashupId);
		if (metaData == null) {
			throw new SCUIMashupException("Mashup not found: " + mashupId);
		}
		return metaData;
	}

	public static ArrayList getFlattenedMashupList(SCUIContext uiContext, String mashupId) {
		ArrayList<SCUIXAPIMashupLeafMetaData> leaves = new ArrayList<SCUIXAPIMashupLeafMetaData>();
		SCUIMashupMetaData metaData = getMashupMetadata(uiContext, mashupId);
		if (!SCUIMashupMetaData.AGGREGATE.equals(metaData.getMashupType())) {
			leaves.add(new SCUIXAPIMashupLeafMetaData(mashupId, metaData));
			return leaves;
		}
		for (Element ref : SCXmlUtils.getChildren(metaData.getMashupElement(), "MashupRef")) {
			String id = ref.getAttribute("Id");
			leaves.add(new SCUIXAPIMashupLeafMetaData(id, getMashupMetadata(uiContext, id), ref.getAttribute("InputNS"),
					ref.getAttribute("OutputNS")));
		}
		return leaves;
	}

	/** Runs every leaf in one multiApi call and sets each leaf's output. */
	public static void invokeMultiXAPICall(SCUIContext uiContext, Object unused, ArrayList leaves) {
		Document multi = SCXmlUtils.createDocument("MultiApi");
		ArrayList<SCUIXAPIMashup> mashups = new ArrayList<SCUIXAPIMashup>();
		for (Object o : leaves) {
			SCUIXAPIMashupLeaf leaf = (SCUIXAPIMashupLeaf) o;
			SCUIMashupMetaData metaData = getMashupMetadata(uiContext, leaf.getLeafMetaData().getMashupId());
			SCUIXAPIMashup mashup = (SCUIXAPIMashup) SCUIMashupHelper.newMashup(metaData);
			mashups.add(mashup);
			Element api = SCXmlUtils.createChild(multi.getDocumentElement(), "API");
			api.setAttribute("Name", SCUIXAPIMashup.getApiName(metaData));
			Document input = SCUIXAPIMashup.getApiInput(mashup.massageInput(leaf.getInputElement(), metaData, uiContext), metaData, uiContext);
			Element inputEl = SCXmlUtils.createChild(api, "Input");
			if (input != null) {
				SCXmlUtils.importElement(inputEl, input.getDocumentElement());
			}
		}
		Iterator<Element> apis = SCXmlUtils.getChildren(APIManager.getInstance().invoke("multiApi", multi).getDocumentElement());
		for (int i = 0; i < leaves.size(); i++) {
			SCUIXAPIMashupLeaf leaf = (SCUIXAPIMashupLeaf) leaves.get(i);
			Element output = SCXmlUtils.getFirstChildElement(SCXmlUtils.getChildElement(apis.next(), "Output"));
			leaf.setOutputElement(mashups.get(i).massageOutput(output, leaf.getLeafMetaData().getMashupMetaData(), uiContext));
		}
	}
}
