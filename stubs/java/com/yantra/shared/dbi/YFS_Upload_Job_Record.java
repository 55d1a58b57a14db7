/* Stand-in for the host back end: not the real host. One failed upload record, read from a stored UploadJobRecord element. */
package com.yantra.shared.dbi;

import java.nio.charset.StandardCharsets;

import org.w3c.dom.Element;

public class YFS_Upload_Job_Record {

	/** The error code of a record and its message. */
	public static class ErrorCode {
		private final String message;

		public ErrorCode(String message) {
			this.message = message;
		}

		public String getError_Message() {
			return message;
		}
	}

	private final Element record;

	public YFS_Upload_Job_Record(Element record) {
		this.record = record;
	}

	public String getError() {
		return record.getAttribute("Error");
	}

	/** The error code, or null when the record has none. */
	public ErrorCode getError_Code() {
		return record.getAttribute("ErrorCode").isEmpty() ? null : new ErrorCode(record.getAttribute("ErrorMessage"));
	}

	public byte[] getUnparsed_Record() {
		return record.getAttribute("UnparsedRecord").getBytes(StandardCharsets.UTF_8);
	}
}
