/* Stand-in for the host web framework: not the real host. Localizes a value stored in the database. */
package com.obbenor.ui.web.framework.presentation.data;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUILocalizationHelper;

public class SCUIDBLocalizedDataConvertor implements ISCUIDataConvertor<String> {

	public String convertValue(String name, String value, SCUIContext uiContext) {
		return SCUILocalizationHelper.getDBString(uiContext, value);
	}
}
