package com.obbenor.sbc.core.struts;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.platform.struts.SCUIAction;

/**
 * This class is defined so that it makes struts2 package to treat it like an action and be used as entry point for request processing 
 * 
 *
 * 
 */
public class SBCDefaultStrutsAction extends SCUIAction {

	/* (non-Javadoc)
	 * @see com.obbenor.ui.web.platform.struts.SCUIAction#onExecute(com.obbenor.ui.web.framework.context.SCUIContext)
	 */
	@Override
	protected String onExecute(SCUIContext uiContext) {
		// Always returns "success" without doing any work, so the mapped result alone decides the
		// outcome.
		return "success";
	}

}
