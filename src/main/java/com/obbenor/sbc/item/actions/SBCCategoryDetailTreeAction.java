/*
 * Chooses the result for a category detail tree request. A sub-catalog organization context always
 * yields "subCatalogSuccess", whatever the mashup output; any other context leaves the choice to
 * the base class.
 */
package com.obbenor.sbc.item.actions;

import com.obbenor.sbc.helpers.SBCOrgContextHelper;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.platform.struts.SCUIXAPIMashupAction;

import org.w3c.dom.Element;

public class SBCCategoryDetailTreeAction extends SCUIXAPIMashupAction {

	 
	@Override
	protected String fetchActionResult(Element inputEl, Element outputEl, SCUIContext context) {
		if(SBCOrgContextHelper.isSubCatalogOrgContext(context))
			return "subCatalogSuccess";
		
		return super.fetchActionResult(inputEl, outputEl, context);
	}

}
