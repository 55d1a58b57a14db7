/* Stand-in for the host platform: not the real host. Checked error of the JSON layer (bad text, missing key). */
package org.apache.commons.json;

public class JSONException extends Exception {
	private static final long serialVersionUID = 1L;

	public JSONException(String message) {
		super(message);
	}
}
