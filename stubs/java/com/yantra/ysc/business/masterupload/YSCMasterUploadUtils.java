/* Stand-in for the host back end: not the real host. Reads the failed records of an upload job from the in-memory store. */
package com.yantra.ysc.business.masterupload;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import com.yantra.shared.dbi.YFS_Upload_Job_Record;
import com.yantra.yfc.ui.backend.util.APIManager;
import com.yantra.ycp.core.YCPContext;

public final class YSCMasterUploadUtils {

	private YSCMasterUploadUtils() {
	}

	/** The stored UploadJobRecord records of that job, in stored order (an empty list when there are none). */
	public static List<YFS_Upload_Job_Record> getFailedRecordListByJobKey(YCPContext ctx, String jobKey) {
		List<YFS_Upload_Job_Record> result = new ArrayList<YFS_Upload_Job_Record>();
		APIManager api = APIManager.getInstance();
		synchronized (api) {
			for (Element r : api.records("UploadJobRecord")) {
				if (r.getAttribute("UploadJobKey").equals(jobKey)) {
					result.add(new YFS_Upload_Job_Record((Element) r.cloneNode(true)));
				}
			}
		}
		return result;
	}
}
