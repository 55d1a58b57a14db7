/*
 * Servlet whose only work is one-time setup at init; service ignores every request. init loads
 * mashup definitions, registers the SBCAPI mashup merger, loads JS library definitions and
 * org-context screen XMLs, and sets the online help URL. It then registers DB-localized attribute
 * convertors, loads the allowed request parameter characters and registers element display
 * convertors. Last, it registers dashboards and two wizards. Most loaders read a file named by a
 * context init parameter and throw SCUIException when the file is missing or not XML, which aborts
 * init at that step and leaves the later steps undone.
 */
package com.obbenor.sbc.core.servlets;

import com.obbenor.baseutil.SCXmlUtil;
import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.sbc.helpers.SBCOnlineHelper;
import com.obbenor.sbc.helpers.SBCOrgContextMetaDataHelper;
import com.obbenor.sbc.helpers.SBCUIValidationDataHelper;
import com.obbenor.security.dv.web.SCUIWebValidationUtils;
import com.obbenor.ui.logging.SCUILoggerHelper;
import com.obbenor.ui.web.framework.SCUIException;
import com.obbenor.ui.web.framework.dashboard.SCUIDashboardManager;
import com.obbenor.ui.web.framework.helpers.SCUIJSLibraryHelper;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.ui.web.framework.helpers.SCUIPresentationDataConversionHelper;
import com.obbenor.ui.web.framework.presentation.data.ISCUIDataConvertor;
import com.obbenor.ui.web.framework.presentation.data.SCUIDBLocalizedDataConvertor;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.obbenor.ui.web.platform.helpers.SCUIWizardHelper;
import com.yantra.ycp.sys.admin.YantraServer;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.log.YFCLogLevel;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.ListIterator;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;

import org.slf4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SBCCoreInitServlet extends HttpServlet {
	/**
	 * Names of context init parameters read in init; all but scui-help-url name a resource path
	 * whose file is then read.
	 */
	private static final String MASHUP_DEF_PARAMETER_NAME = "sbc-mashup-def";
	private static final String JSB_DEF_PARAMETER_NAME = "sbc-jsb-def";
	private static final String SBC_DBLOCALIZE_ATTRIB_LIST = "sbc-dblocalize-attrib-list";
	private static final String SBC_REQUEST_PARAM_CHAR_LIST = "sbc-request-param-char-list" ;
	/**
	 * Key looked up inside the request-parameter character properties file, not an init parameter.
	 */
	private static final String SBC_REQUEST_PARAM_PROPERTY = "validchars";
	private static final String HELP_URL = "scui-help-url";
	
	private static final String FILE_PATH_ATTR = "filePath";

	/**
	 * Element and attribute names expected in the definition files: MashupFile and JSBFile
	 * children carry a Path attribute, and LocalizeAttr children carry Name and Priority.
	 */
	private static final String MASHUP_FILE_NAME = "MashupFile";
	private static final String JSB_FILE_NAME = "JSBFile";
	private static final String PATH = "Path";
	private static final String LOCALIZEATTR = "LocalizeAttr";
	private static final String NAME = "Name";
	private static final String PRIORITY = "Priority";
	private static final String SBC_DISPLAY_CONVERTOR_LIST = "sbc-display-convertor-list";
	
    private static YFCLogCategory log = YFCLogCategory.instance(SBCCoreInitServlet.class);
	
	// Initialization-only servlet; requests are ignored.
	public void service(ServletRequest request, ServletResponse response)
			throws ServletException, IOException { 
	}
	@Override
	public synchronized void init(ServletConfig config) throws ServletException {
		// GenericServlet.init stores the config, so it runs before the setup steps below.
		super.init(config);
		// Registers BusinessCenter as a traceable component; SBCCoreFilter adds the matching
		// BusinessCenter log registry entry on each request.
		createTraceComponent();
        ServletContext servletContext = config.getServletContext();
		loadMashupFromDef(servletContext.getInitParameter(MASHUP_DEF_PARAMETER_NAME),
				servletContext);
		loadApplicationMashupMergers(servletContext);
		loadJSBFromDef(servletContext.getInitParameter(JSB_DEF_PARAMETER_NAME), servletContext);
		SBCOrgContextMetaDataHelper.loadOrgCtxScreenXmls(servletContext);
		String helpUrl = servletContext.getInitParameter(HELP_URL);
		SBCOnlineHelper.setOnlineHelpURL(helpUrl);
		registerDBLocalizableFields(servletContext);
		loadRequestParamCharList(servletContext);
		registerDisplayConvertor(servletContext);
		// Dashboard and dashlet files use fixed paths rather than init parameters, and both are
		// registered with the manager instance fetched by the same ID.
		String dashboardFilePath = "/sbc/metadata/home/dashboard.xml";
		InputStream isDb = servletContext.getResourceAsStream(dashboardFilePath);
		SCUIDashboardManager.getInstance("SBCSYS00001").registerDashboard(isDb);
		String dashletsFilePath = "/sbc/metadata/home/dashlets.xml";
		InputStream isDlts = servletContext.getResourceAsStream(dashletsFilePath);
		SCUIDashboardManager.getInstance("SBCSYS00001").registerDashlet(isDlts);
		
		// Wizard definitions are also loaded from fixed paths, one call per file.
		SCUIWizardHelper.loadWizardXml("/sbc/systemsetup/wizards/orderEntry.xml", servletContext);
		SCUIWizardHelper.loadWizardXml("/sbc/systemsetup/wizards/orderNotes.xml", servletContext);
		
	}
	
	/**
	 * Does nothing when request validation is suppressed for this context. Otherwise three
	 * failures all end in the same logged request_param_char_list_file_not_found exception
	 * carrying the path: no init parameter, no resource at that path, or no non-empty validchars
	 * value.
	 */
	private void loadRequestParamCharList(final ServletContext servletContext){
		if (SCUIWebValidationUtils.suppressRequestValidation(servletContext)){
			return ;
		}
		
		boolean error = false; 
		final String requestParamCharListFile = servletContext.getInitParameter(SBC_REQUEST_PARAM_CHAR_LIST);
		if (SCUIUtils.isVoid(requestParamCharListFile)){
			error = true;
		} else {
			InputStream inputStream = servletContext.getResourceAsStream(requestParamCharListFile);
			if (SCUIUtils.isVoid(inputStream)){
				error = true;
			} else {
				final String chars = getRequestParamProperty(inputStream); 
				if (SCUIUtils.isVoid(chars)){
					error = true;
				} else {
					SBCUIValidationDataHelper validationHelper = SBCUIValidationDataHelper.getSBCUIValidationDataHelper();
					validationHelper.setRequestParamCharList(chars);
				}
			}
		}
		if (error){
			if (log.isEnabledFor(YFCLogLevel.ERROR)) {
				log.error("ERROR:There is no ui validation characters file. File path - " + requestParamCharListFile);

				log.error("Throwing exception.");
			}
			final SCUIException ex = new SCUIException("request_param_char_list_file_not_found");
			ex.setAttribute(SBCCoreInitServlet.FILE_PATH_ATTR, requestParamCharListFile);
			throw ex;
		}
	}

	/**
	 * Returns the validchars value of a properties stream, or an empty string if loading fails or
	 * the key is absent; e.g. a file containing validchars=abc_- yields "abc_-". The
	 * try-with-resources closes the stream whether or not loading succeeds.
	 */
	private String getRequestParamProperty(InputStream inputStream) {
		Properties props = new Properties();
		try(InputStream in = inputStream){
			props.load(in);
		}
		catch(Exception e){
			return "";
		}

		@SuppressWarnings("unchecked")
		final Enumeration<String> propKeys = (Enumeration<String>)props.propertyNames();
		while(propKeys.hasMoreElements()){
			final String propKey = propKeys.nextElement();
			if (SCUIUtils.equals(propKey, SBC_REQUEST_PARAM_PROPERTY)){
				return props.getProperty(propKey);
			}
		}
		return "";
	}

	private void createTraceComponent() {
		YantraServer
				.addTraceableComponentsForWUFConsole("BusinessCenter");
	}

	/**
	 * Reads the mashup definition file, whose root lists MashupFile elements; each element's Path
	 * is passed to SCUIMashupHelper.loadMashupXml in document order.
	 */
	private void loadMashupFromDef(final String mashupDefFile,
			final ServletContext servletContext) {

		final InputStream inputStream = servletContext
				.getResourceAsStream(mashupDefFile);
		if (inputStream == null) {
			if (log.isEnabledFor(YFCLogLevel.ERROR)) {
				log.error("Not able to found File. File path - " + mashupDefFile);

				log.error("Throwing exception.");
			}
			final SCUIException ex = new SCUIException("mashup_file_not_found");
			ex.setAttribute(SBCCoreInitServlet.FILE_PATH_ATTR, mashupDefFile);
			throw ex;
		}
		final Document doc = SCXmlUtils.createFromStream(inputStream);
		if (doc == null) {
			if (log.isEnabledFor(YFCLogLevel.ERROR)) {
				log.error("Found file is not a valid xml file. File path - " + mashupDefFile);

				log.error("Throwing exception.");
			}
			final SCUIException ex = new SCUIException("mashup_file_wrong_format");
			ex.setAttribute(SBCCoreInitServlet.FILE_PATH_ATTR, mashupDefFile);
			throw ex;
		}
		loadMashupXmlsFromDoc(doc, servletContext);
	}

	private void loadMashupXmlsFromDoc(final Document doc, final ServletContext servletContext) {
		final ArrayList mashupList = SCXmlUtils.getChildren(doc
				.getDocumentElement(), MASHUP_FILE_NAME);
		final ListIterator it = mashupList.listIterator();
		while (it.hasNext()) {
			final Element mashupEl = (Element) it.next();
			loadMashupXml(mashupEl, servletContext);
		}

	}

	private void loadMashupXml(final Element mashupElem,
			final ServletContext servletContext) {
		final String fileName = mashupElem.getAttribute(PATH);
		SCUIMashupHelper.loadMashupXml(fileName, servletContext);
	}
	
	 /**
	  * Registers the XAPI mashup merger, given by class name as a string, under the key SBCAPI.
	  */
	 private void loadApplicationMashupMergers(final ServletContext servletContext) {
         SCUIMashupHelper
                         .addMashupMerger(
                                         "SBCAPI",
                                         "com.obbenor.ui.web.platform.mashup.SCUIXAPIMashupMerger",
                                         servletContext);
	 }
	
	/**
	 * Same read-and-check pattern as loadMashupFromDef, for a file whose JSBFile children each
	 * name a JS library XML by Path.
	 */
	private void loadJSBFromDef(final String jsbDefFile,
			final ServletContext servletContext) {
		final InputStream inputStream = servletContext
				.getResourceAsStream(jsbDefFile);
		if (inputStream == null) {
			if (log.isEnabledFor(YFCLogLevel.ERROR)) {
				log.error("Not able to found File. File path - " + jsbDefFile);

				log.error("Throwing exception.");
			}
			final SCUIException ex = new SCUIException("mashup_file_not_found");
			ex.setAttribute(SBCCoreInitServlet.FILE_PATH_ATTR, jsbDefFile);
			throw ex;
		}
		final Document doc = SCXmlUtils.createFromStream(inputStream);
		if (doc == null) {
			if (log.isEnabledFor(YFCLogLevel.ERROR)) {
				log.error("Found file is not a valid xml file. File path - " + jsbDefFile);

				log.error("Throwing exception.");
			}
			final SCUIException ex = new SCUIException("mashup_file_wrong_format");
			ex.setAttribute(SBCCoreInitServlet.FILE_PATH_ATTR, jsbDefFile);
			throw ex;
		}
		loadJSBFromDoc(doc, servletContext);
	}
	
	private void loadJSBFromDoc(final Document doc, final ServletContext servletContext) {
		final ArrayList jsbList = SCXmlUtils.getChildren(doc
				.getDocumentElement(), JSB_FILE_NAME);
		final ListIterator it = jsbList.listIterator();
		while (it.hasNext()) {
			final Element jsbEl = (Element) it.next();
			loadJSLibraryXml(jsbEl, servletContext);
		}
	}
	
	private void loadJSLibraryXml(final Element jsbEl,
			final ServletContext servletContext) {
		final String fileName = jsbEl.getAttribute(PATH);
		SCUIJSLibraryHelper.loadJSLibraryXml(fileName, servletContext);
	}
	
	/**
	 * Reads the file named by sbc-dblocalize-attrib-list and registers a DB-localized convertor
	 * for each LocalizeAttr it lists; a missing or malformed file throws as in loadMashupFromDef.
	 */
	private void registerDBLocalizableFields(final ServletContext servletContext) {
		final String listfile = servletContext.getInitParameter(SBC_DBLOCALIZE_ATTRIB_LIST);
		final InputStream inputStream = servletContext
				.getResourceAsStream(listfile);
		if (inputStream == null) {
			if (log.isEnabledFor(YFCLogLevel.ERROR)) {
				log.error("Not able to found File. File path - " + listfile);

				log.error("Throwing exception.");
			}
			final SCUIException ex = new SCUIException("mashup_file_not_found");
			ex.setAttribute(SBCCoreInitServlet.FILE_PATH_ATTR, listfile);
			throw ex;
		}
		final Document doc = SCXmlUtils.createFromStream(inputStream);
		if (doc == null) {
			if (log.isEnabledFor(YFCLogLevel.ERROR)) {
				log.error("Found file is not a valid xml file. File path - " + listfile);

				log.error("Throwing exception.");
			}
			final SCUIException ex = new SCUIException("mashup_file_wrong_format");
			ex.setAttribute(SBCCoreInitServlet.FILE_PATH_ATTR, listfile);
			throw ex;
		}
		loadLocalizableFieldFromDoc(doc , servletContext);
	}


	private void loadLocalizableFieldFromDoc(final Document doc, final ServletContext servletContext) {
		final ArrayList localizeAttrList = SCXmlUtils.getChildren(doc
				.getDocumentElement(), LOCALIZEATTR);
		final ListIterator it = localizeAttrList.listIterator();
		// One convertor instance is created and shared by every attribute registered from this
		// file.
		final SCUIDBLocalizedDataConvertor convertor = new SCUIDBLocalizedDataConvertor();
		while (it.hasNext()) {
			final Element localizeAttrEl = (Element) it.next();
			registerDBLocalizableField(localizeAttrEl, convertor, servletContext);
		}
	}

	private void registerDBLocalizableField(final Element localizeAttrEl,
			final SCUIDBLocalizedDataConvertor convertor, final ServletContext servletContext) {
		final String attrName = localizeAttrEl.getAttribute(NAME);
		final String priorityStr = localizeAttrEl.getAttribute(PRIORITY);
		// Priority defaults to 1 when the attribute is empty or not an integer; e.g. Priority="5"
		// registers with 5, and Priority="high" registers with 1.
		int priority = 1;
		if (!SCUIUtils.isVoid(priorityStr))	{
			try	{
				priority = Integer.parseInt(priorityStr);
			}
			catch (java.lang.NumberFormatException ex) {
				// Do nothing
			}
		}
		if (log.isDebugEnabled())	{
			log.debug("attrName - " + attrName);
			log.debug("priority - " + priority);
		}
		// Registration is keyed by the attribute's Name value.
		SCUIPresentationDataConversionHelper.registerConvertor(attrName, convertor, priority, servletContext);
	}
	
	/**
	 * Same file checks as the other loaders, but it reads sbc-display-convertor-list and logs
	 * through the SLF4J logger obtained from SCUILoggerHelper.
	 */
	private void registerDisplayConvertor(final ServletContext servletContext) {
		Logger logger = SCUILoggerHelper.getLogger(SBCCoreInitServlet.class.getName());
		final String listfile = servletContext.getInitParameter(SBC_DISPLAY_CONVERTOR_LIST);
		final InputStream inputStream = servletContext
				.getResourceAsStream(listfile);
		if (inputStream == null) {
			if (logger.isErrorEnabled()) {
				logger.error("Not able to found File. File path - " + listfile);

				logger.error("Throwing exception.");
			}
			final SCUIException ex = new SCUIException("mashup_file_not_found");
			ex.setAttribute(SBCCoreInitServlet.FILE_PATH_ATTR, listfile);
			throw ex;
		}
		final Document doc = SCXmlUtil.createFromStream(inputStream);
		if (doc == null) {
			if (logger.isErrorEnabled()) {
				logger.error("Found file is not a valid xml file. File path - " + listfile);

				logger.error("Throwing exception.");
			}
			final SCUIException ex = new SCUIException("mashup_file_wrong_format");
			ex.setAttribute(SBCCoreInitServlet.FILE_PATH_ATTR, listfile);
			throw ex;
		}
		registerElementConvertorFromDoc(doc, servletContext);
	}

	
	/**
	 * For each ElementDisplayConvertor element, loads the class named by its Class attribute
	 * through this servlet's class loader and creates it with the no-argument constructor. It then
	 * registers the instance for each of its ElementPath children. An unknown class name throws
	 * display_convertor_class_not_found. A class that cannot be instantiated or accessed is
	 * logged, its paths are not registered, and the loop moves on to the next element.
	 */
	private void registerElementConvertorFromDoc(final Document doc,
			final ServletContext servletContext) {
		Logger logger = SCUILoggerHelper.getLogger(SBCCoreInitServlet.class.getName());
		final ArrayList convertorList = SCXmlUtil.getChildren(doc.getDocumentElement(), "ElementDisplayConvertor");
		final ListIterator it = convertorList.listIterator();
		while (it.hasNext()) {
			final Element convertorEl = (Element) it.next();
			final String className = convertorEl.getAttribute("Class");
			try
			{
				final ISCUIDataConvertor<Element> convertor = (ISCUIDataConvertor<Element>)SBCCoreInitServlet.class.getClassLoader().loadClass(className).newInstance();
				// Priority follows the same rule as in registerDBLocalizableField: default 1, kept
				// on an empty or non-integer value.
				int priority = 1;
				final String priorityStr = convertorEl.getAttribute(PRIORITY);
				if (!SCUIUtils.isVoid(priorityStr))
				{
					try
					{
						priority = Integer.parseInt(priorityStr);
					}
					catch (java.lang.NumberFormatException ex) {
						// Do nothing
					}
				}
				registerElementPathFromElem(convertorEl, convertor, priority, servletContext);
			}
		    catch(ClassNotFoundException ex){
		    	if (logger.isErrorEnabled()) {
		    		logger.error("Class Not Found for - " + className);
		    		logger.error("Throwing exception.");
		    	}
		    	final SCUIException uiEx = new SCUIException("display_convertor_class_not_found");
		    	uiEx.setAttribute("className", className);
		    	throw uiEx;
		    }
		    catch(InstantiationException e){
		    	if (logger.isErrorEnabled()) {
		    		logger.error("Class Not Found for - " + className);
		    		logger.error("Throwing exception.");
		    	}
		    	log.error(e);
		    }
		    catch(IllegalAccessException e){
		    	log.error(e);
		    }
		}
	}

	/**
	 * Registers the one convertor instance under every ElementPath child's Path with the same
	 * priority; a convertor element with no ElementPath children registers nothing.
	 */
	private void registerElementPathFromElem(final Element elem,
			final ISCUIDataConvertor<Element> convertor, final int priority, final ServletContext servletContext)
	{
		final ArrayList elemPathList = SCXmlUtil.getChildren(elem, "ElementPath");
		final ListIterator it = elemPathList.listIterator();
		while (it.hasNext())
		{
			final Element pathEl = (Element)it.next();
			final String path = pathEl.getAttribute(PATH);
			SCUIPresentationDataConversionHelper.registerElementConvertor(path, convertor, priority, servletContext);
		}
	}
}
