/*
 * Loads XML metadata files from the web application's servlet context and caches each root element
 * in a static map keyed by the full resource path. getData checks the file name, builds the path
 * as path + fileName + ".xml", loads it through loadData on the first request and returns
 * SCXmlUtils.getCopy of the cached element. Both methods are static synchronized, so all access to
 * the shared map goes through one class lock.
 */
package com.obbenor.sbc.common;

import com.obbenor.appcommon.helper.AppcommonDataValidationHelper;
import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SBCMetaDataHelper {
	private static YFCLogCategory log = YFCLogCategory.instance(SBCMetaDataHelper.class.getName());
	/**
	 * Keyed by the full resource path. A null value is stored when the resource was not found, so
	 * a missing file is not looked up again.
	 */
	private static Map metaDataMap = new HashMap();

	public static synchronized Element getData(SCUIContext uiContext, String path,
			String fileName) {
		Element elem = null;

		if (!AppcommonDataValidationHelper.isPathAFile(fileName)) {
			YFCException ex = new YFCException("PLTF010");
			ex.setErrorDescription("Invalid File Name");
			log.error("YFCException Exception " + ex);
			throw ex;
		}

		// For example, path "/sbc/metadata/advancedsearch/" and fileName "OrderSearch" give
		// "/sbc/metadata/advancedsearch/OrderSearch.xml".
		String sMetadataPath = path + fileName + ".xml";

		if (metaDataMap.containsKey(sMetadataPath))
			elem = (Element) metaDataMap.get(sMetadataPath);
		else {
			elem = loadData(uiContext, sMetadataPath);
			metaDataMap.put(sMetadataPath, elem);
		}

		return SCXmlUtils.getCopy(elem);
	}

	public static synchronized Element loadData(SCUIContext uiContext,
			String sMetadataPath) {
		Element elem = null;

		InputStream inStream = uiContext.getServletContext()
				.getResourceAsStream(sMetadataPath);

		// A missing resource yields null rather than an error, and getData caches that null.
		if (inStream == null) {
			return elem;
		}

		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(
					inStream));
			StringBuffer xmlbuffer = new StringBuffer();
			String inputLine;
			// readLine strips line terminators and the lines are joined with no separator, so
			// "<a>\n<b/></a>" is parsed as "<a><b/></a>".
			while ((inputLine = in.readLine()) != null) {
				xmlbuffer.append(inputLine);
			}
			in.close();

			Document elemDoc = YFCDocument.getDocumentFor(
					xmlbuffer.toString()).getDocument();
			elem = elemDoc.getDocumentElement();
		} catch (IOException e) {
			log.error(e);
		}

		return elem;
	}
}
