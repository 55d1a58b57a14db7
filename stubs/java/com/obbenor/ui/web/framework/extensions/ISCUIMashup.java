/* Stand-in for the host web framework: not the real host. A mashup that the framework runs by id. */
package com.obbenor.ui.web.framework.extensions;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;

public interface ISCUIMashup {
	Object execute(Object input, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext);
}
