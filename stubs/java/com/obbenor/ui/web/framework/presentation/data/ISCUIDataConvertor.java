/* Stand-in for the host web framework: not the real host. Converts a value of the output for display. */
package com.obbenor.ui.web.framework.presentation.data;

import com.obbenor.ui.web.framework.context.SCUIContext;

public interface ISCUIDataConvertor<T> {
	T convertValue(String name, T value, SCUIContext uiContext);
}
