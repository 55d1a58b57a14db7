/*
 * Holds screen definitions in one static map keyed by each Screen element's ID attribute, shared
 * by every caller in the class loader. loadScreenDataXml reads an XML resource from the servlet
 * context, parses it and stores every direct Screen child of its root. getScreenData and
 * getScreenDataForResource read the map back. Loading a second Screen with a repeated ID replaces
 * the earlier element, since put overwrites the entry.
 */
package com.obbenor.sbc.core.orgcontext;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.ui.web.framework.SCUIException;
import com.obbenor.ui.web.framework.utils.SCUIUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;

import javax.servlet.ServletContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SBCOrgContextMetaDataRepo {
	private static HashMap screenMetaData = new HashMap();
	
	private static final String FILE_PATH_ATTR = "filePath";
	private static final String SCREEN_ELEMENT_NAME = "Screen";
	private static final String SCREEN_ID = "ID";
	private static final String ID = "ID";
	
	private final ArrayList screenXmls = new ArrayList();
	
	public static synchronized void loadScreenDataXml(final String xmlPath, final ServletContext servletContext) {
		// A missing resource yields null here, which is reported as mashup_file_not_found with the
		// path attached.
		final InputStream inputStream = servletContext.getResourceAsStream(xmlPath);
		if (inputStream == null) {
			final SCUIException ex = new SCUIException("mashup_file_not_found");
			ex.setAttribute(SBCOrgContextMetaDataRepo.FILE_PATH_ATTR, xmlPath);
			throw ex;
		}
		final Document doc = SCXmlUtils.createFromStream(inputStream);
		try {
			inputStream.close();
		} catch (IOException e) {
			// the file is read: a failed close leaves the document as it is
		}
		// A stream that does not parse as XML gives a null document; the stream has already been
		// closed by this point.
		if (doc == null) {
			final SCUIException ex = new SCUIException("mashup_file_wrong_format");
			ex.setAttribute(SBCOrgContextMetaDataRepo.FILE_PATH_ATTR, xmlPath);
			throw ex;
		}
		loadScreenData(doc);
	}
	
	private static synchronized void loadScreenData(final Document inDoc) {
		// Only direct Screen children of the root are taken; deeper or differently named elements
		// are ignored.
		final ArrayList screenList = SCXmlUtils.getChildren(inDoc.getDocumentElement(), SBCOrgContextMetaDataRepo.SCREEN_ELEMENT_NAME);
		final ListIterator it = screenList.listIterator();
		while (it.hasNext()) {
			final Element screenEl = (Element) it.next();
			loadScreenData(screenEl);
		}
	}
	private static synchronized void loadScreenData(final Element screenDefn) {
		String screenId = screenDefn.getAttribute(ID);
		if(screenMetaData.containsKey(screenId)){
			
		}
		screenMetaData.put(screenId, screenDefn);
	}
	
	/**
	 * Lookup by the same ID attribute used as the key; returns null for an unknown ID.
	 */
	public static synchronized Element getScreenData(final String screenId) {
		return (Element) screenMetaData.get(screenId);
	}
	
	/**
	 * Returns the same map instance the class fills, so changes made through it are seen by every
	 * later lookup.
	 */
	public static synchronized HashMap getScreenMetaData(){
		return screenMetaData;
	}
	
	/**
	 * Scans every entry and returns the first whose ID attribute equals resourceId, or null when
	 * none matches or the map is empty.
	 */
	public static Element getScreenDataForResource(String resourceId){
		Iterator iterator = screenMetaData.keySet().iterator();  
		while (iterator.hasNext()) {  
			String screenId = (String)iterator.next();
			Element screenData = (Element)screenMetaData.get(screenId);
			String sResourceID = screenData.getAttribute(SCREEN_ID);
			if(SCUIUtils.equals(sResourceID, resourceId)){
				return screenData;
			}
		}
		return null;
		
		
	}

}
