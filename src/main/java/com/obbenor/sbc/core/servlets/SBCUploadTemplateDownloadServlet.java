package com.obbenor.sbc.core.servlets;

import com.obbenor.appcommon.helper.AppcommonDataValidationHelper;
import com.obbenor.security.dv.SCEncoder;
import com.yantra.ycp.core.YCPTemplateManager;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.ui.backend.YFCContextParams;
import com.yantra.yfc.ui.backend.YFCFilterManager;
import com.yantra.yfc.ui.backend.servlets.BaseServlet;
import com.yantra.yfc.ui.backend.util.UIApplication;
import com.yantra.yfc.util.YFCException;
import com.yantra.yfc.util.YFCI18NUtils;
import com.yantra.yfc.util.YFCLocale;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * This servlet is built to download a template based on entity name provided <br>
 * 
 * <br>
 * <br>
 * Usage:
 * <br>
 * link to the download servlet url and provide the entity name in the <code>entityName</code> request parameter.<br>
 * The template localized for the user's language and country is returned if present, otherwise the default one.
 */
public class SBCUploadTemplateDownloadServlet extends BaseServlet{

	public static final String COPYRIGHT = "Copyright IBM Corporation 2011, 2012.";
	private static final long serialVersionUID = 1;
	private static YFCLogCategory cat = YFCLogCategory.instance(SBCUploadTemplateDownloadServlet.class.getName());

	private static final String FILE_PATH_ATTR = "filePath";	
	private static final String TEMPLATE_DIR_PATH = "/template/resource/masterupload/";
	
	

	/**
	 * Writes the requested template file to the response
	 * 
	 * @param request
	 * @param response
	 * @throws IOException
	 * @throws ServletException 
	 */
	@Override
	protected void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException  {

		OutputStream outStream = response.getOutputStream();
	
		// The locale is resolved outside the try, so a failure here propagates instead of being
		// logged.
		YFCLocale locale = UIApplication.getInstance(YFCContextParams.getInstance(request).getConsoleApplicationId()).getLocale(request.getSession());
		String lang=locale.getLanguage();
		String country=locale.getCountry();
		try {
			
			YFCFilterManager fm = YFCFilterManager.getInstance(getServletContext());
			// When the filter has handled the request, nothing is written and the finally block
			// still closes the stream.
			if(!fm.processRequest(request,response)){
				return;
			}

			String entityName = request.getParameter("entityName");

			//Security check started... for entityname - should be just filename, should not be directory
			if(!AppcommonDataValidationHelper.isPathAFile(entityName)){
				YFCException ex = new YFCException("PLTF010");
				ex.setErrorDescription("Invalid File Name");
				cat.error("YFCException Exception " + ex);
				throw ex;
			}
			//Security check completed... for entityname - should be just filename, should not be directory

			String templateName = SCEncoder.getEncoder().encodeForJavaScript(entityName.toLowerCase())+"_template.csv";
			InputStream csvIn=null;
			try {


				// Every "." gets the locale suffix inserted. With lang "en" and country "US",
				// "item_template.csv" becomes "item_template_en_US.csv".
				csvIn = getCsvIn(templateName.replace(".", "_"+lang+"_"+country+"."));
				//returns file as per user's language and country if exists in server.
				if(csvIn==null){
					csvIn = getCsvIn(templateName);	//returns default template(.csv) file if file as per the user's language and country not exists in server. 
				}else{
					// The download name follows whichever variant was actually found.
					templateName = templateName.replace(".", "_"+lang+"_"+country+".");
				}

				response.setContentType("text/csv");
			
				String disposition = "attachment; fileName=" + YFCI18NUtils.getString(templateName, locale);
				response.setHeader("Content-Disposition", disposition);
				int nextChar;
				// reset() discards the headers set above before the 404 is sent. The exception
				// thrown here is only logged below, so the 404 stands.
				if(csvIn==null){
					response.reset();
					response.sendError(HttpServletResponse.SC_NOT_FOUND);
					YFCException ex = new YFCException("Template file for specified upload type not found");
					ex.setAttribute(FILE_PATH_ATTR, TEMPLATE_DIR_PATH + templateName);
					throw ex;
				}
				// Copies one byte at a time until read() returns -1 at end of stream.
				while ((nextChar = csvIn.read()) != -1) {

					outStream.write(nextChar);
				}
			} finally {
				if (csvIn != null) {
					csvIn.close();
				}
			}

		} catch (Exception e) {
			// Every failure, including an invalid name, is only logged. For an invalid name no
			// error status is sent, so the client gets an empty body.
			cat.error("Exception while downloading the Template"+e);
		} finally {
			outStream.close();
		}

	}




	/**
	 * Loads the named template from the master upload template directory on the classpath.
	 */
	private InputStream getCsvIn(final String templateName) {

		// The leading "/" makes the path absolute and resolved through the class loader of
		// YCPTemplateManager. Returns null when the resource is missing.
		return YCPTemplateManager.class.getResourceAsStream(TEMPLATE_DIR_PATH + templateName);
	
	}

}
