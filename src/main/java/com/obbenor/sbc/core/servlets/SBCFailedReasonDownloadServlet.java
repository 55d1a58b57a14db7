/*
 * Streams the failed records of an upload job as a CSV attachment. Once the filter manager admits
 * the request, it looks up the job's failed records by the JobKey parameter and writes one line
 * per record: the raw record text followed by a localized error. The attachment file name is a
 * localized string keyed on the JobType parameter. A context is opened for the record lookup and
 * closed, along with the output stream, in the finally block, which also runs after the early
 * return.
 */
package com.obbenor.sbc.core.servlets;

import com.obbenor.security.dv.SCEncoder;
import com.yantra.shared.dbi.YFS_Upload_Job_Record;
import com.yantra.ycp.core.YCPContext;
import com.yantra.yfc.core.YFCObject;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.ui.backend.YFCContextParams;
import com.yantra.yfc.ui.backend.YFCFilterManager;
import com.yantra.yfc.ui.backend.servlets.BaseServlet;
import com.yantra.yfc.ui.backend.util.UIApplication;
import com.yantra.yfc.util.YFCI18NDBUtils;
import com.yantra.yfc.util.YFCI18NUtils;
import com.yantra.yfc.util.YFCLocale;
import com.yantra.ysc.business.masterupload.YSCMasterUploadUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SBCFailedReasonDownloadServlet extends BaseServlet {

	public static final String COPYRIGHT = "Copyright IBM Corporation 2011, 2012.";

	private static YFCLogCategory cat = YFCLogCategory.instance(SBCFailedReasonDownloadServlet.class.getName());
	
	private static final long serialVersionUID = 1;
	
	@Override
	protected void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		cat.beginTimer("processRequest - SBCFailedReasonDownloadServlet");
		ServletOutputStream outStream = response.getOutputStream();
		response.setCharacterEncoding("UTF-8");

		YCPContext ctx = null;
		YFCLocale locale = UIApplication.getInstance(YFCContextParams.getInstance(request).getConsoleApplicationId()).getLocale(request.getSession());

		try {

			YFCFilterManager fm = YFCFilterManager.getInstance(getServletContext());
			// When the filter manager rejects the request nothing is written, but the finally
			// block still flushes and closes the stream.
			if(!fm.processRequest(request,response)){
				return;
			}
			
			String jobKey = request.getParameter("JobKey");
			String jobType = request.getParameter("JobType");
			request.getParameter("OrganizationCode");
			// Key built from the encoded, lowercased JobType; for JobType "Item" the lowercased
			// text is "item" and the key ends in "_ErrorReport". The disposition header localizes
			// this key and appends ".csv".
			String templateName = SCEncoder.getEncoder().encodeForJavaScript(jobType.toLowerCase()) +"_ErrorReport";
			response.setContentType("text/csv");
			String disposition = "attachment; fileName=" + YFCI18NUtils.getString(templateName, locale) + ".csv";
			response.setHeader("Content-Disposition", disposition);

			cat.debug("jobKey : " + jobKey);
			cat.debug("templateName : " + templateName);

			// Opened only for the failed record lookup and closed in the finally block whether or
			// not the lookup succeeds.
			ctx = new YCPContext("yantra","yantra");
			// Fetching the Failed Data for the input JobKey
			List<YFS_Upload_Job_Record> failedRecordList = YSCMasterUploadUtils.getFailedRecordListByJobKey(ctx, jobKey);

			// A null list yields a response with headers only and no rows.
			if(failedRecordList != null){
				cat.debug("Number of Failed Records : "+ failedRecordList.size());
				Iterator<YFS_Upload_Job_Record> iter = failedRecordList.iterator();
				while(iter.hasNext()){

					YFS_Upload_Job_Record uploadJobRecord = iter.next();

					String rError = null;
					// An attached error code takes precedence and its message is used; otherwise
					// the record's own error text is used.
					if(!YFCObject.isVoid(uploadJobRecord.getError_Code())){
						rError = uploadJobRecord.getError_Code().getError_Message();
					}else{
						rError = uploadJobRecord.getError();
					}

					String unparsedRecord = new String(uploadJobRecord.getUnparsed_Record());
					cat.debug("unparsedRecord : "+ unparsedRecord);
					cat.debug("rError : "+ rError);

					// Each row is the original record plus one extra comma-separated column, which
					// holds the localized b_Error label directly followed by the localized error
					// text; a record "A,B" becomes a row with three columns.
					String csvEntryStr = unparsedRecord + "," + YFCI18NUtils.getString("b_Error", locale) + YFCI18NDBUtils.getString(rError, locale);
					{
						outStream.write(csvEntryStr.getBytes());
						outStream.print("\n");

					}

				}

			}else{
				cat.debug("Number of Failed Records is 0");
			}

		} catch (Exception e) {
			cat.error("Exception while downloading file"+e);
			// Once output has been committed the status can no longer change, so the failure is
			// only logged; before that, reset drops the CSV content type and disposition set above
			// and a 500 is sent instead.
			if (!response.isCommitted()) {
				response.reset();
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		} finally {
			if (!YFCObject.isNull(ctx)) {
				ctx.close();
			}
			outStream.flush();
			outStream.close();
			cat.endTimer("processRequest - SBCFailedReasonDownloadServlet");
		}

	}

}
