/*
 * Stand-in for the host web framework: not the real host. Loads mashup definition files into the
 * registry and runs a mashup by id: its class (default the plain XAPI mashup) gets the input.
 */
package com.obbenor.ui.web.framework.helpers;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.ui.web.framework.SCUIException;
import com.obbenor.ui.web.framework.SCUIMashupException;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.extensions.ISCUIMashup;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.framework.mashup.SCUIMashupRegistry;
import com.obbenor.ui.web.platform.handlers.SCUIXAPIMashupLeafMetaData;
import com.obbenor.ui.web.platform.mashup.SCUIXAPIMashup;
import com.obbenor.ui.web.platform.utils.SCUIXAPIMashupUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SCUIMashupHelper {
	private static final Map<String, Object> mergers = new ConcurrentHashMap<String, Object>();

	public static void loadMashupXml(String path, ServletContext servletContext) {
		InputStream in = servletContext.getResourceAsStream(path);
		Document doc = in == null ? null : SCXmlUtils.createFromStream(in);
		if (doc == null) {
			SCUIException ex = new SCUIException(in == null ? "mashup_file_not_found" : "mashup_file_wrong_format");
			ex.setAttribute("filePath", path);
			throw ex;
		}
		for (Element mashup : SCXmlUtils.getChildren(doc.getDocumentElement(), "mashup")) {
			SCUIMashupRegistry.getInstance().register(new SCUIMashupMetaData(mashup));
		}
	}

	public static void addMashupMerger(String mergerId, String className, ServletContext servletContext) {
		try {
			mergers.put(mergerId, Class.forName(className).newInstance());
		} catch (Exception e) {
			SCUIException ex = new SCUIException("mashup_merger_not_found");
			ex.setAttribute("className", className);
			throw ex;
		}
	}

	public static SCUIMashupRegistry getMashupRegistry(SCUIContext uiContext) {
		return SCUIMashupRegistry.getInstance();
	}

	/**
	 * Runs the mashup. A HashMap input (input namespace to element) runs each leaf of an
	 * aggregate mashup and answers a HashMap of output namespace to output element.
	 */
	public static Object invokeMashup(String mashupId, Object input, SCUIContext uiContext) {
		SCUIMashupMetaData metaData = SCUIXAPIMashupUtils.getMashupMetadata(uiContext, mashupId);
		if (input instanceof Map) {
			HashMap<String, Object> outputs = new HashMap<String, Object>();
			for (Object leaf : SCUIXAPIMashupUtils.getFlattenedMashupList(uiContext, mashupId)) {
				SCUIXAPIMashupLeafMetaData leafMetaData = (SCUIXAPIMashupLeafMetaData) leaf;
				Object output = invokeMashup(leafMetaData.getMashupId(), ((Map<?, ?>) input).get(leafMetaData.getInputNS()), uiContext);
				for (Object outputNs : leafMetaData.getOutputNSs()) {
					outputs.put((String) outputNs, output);
				}
			}
			return outputs;
		}
		return newMashup(metaData).execute(input, metaData, uiContext);
	}

	public static ISCUIMashup newMashup(SCUIMashupMetaData metaData) {
		String className = metaData.getMashupClass();
		if (className.length() == 0) {
			return new SCUIXAPIMashup();
		}
		try {
			return (ISCUIMashup) Class.forName(className).newInstance();
		} catch (Exception e) {
			throw new SCUIMashupException("Mashup class not found: " + className);
		}
	}
}
