/*
 * Runs after a pricelist save. It records the saved pricelist in the user's UI state, then may
 * assign the pricelist to a seller. The record is built from the save output's PricelistHeaderKey,
 * OrganizationCode and PricelistName attributes. The assignment step reads the same output, and
 * the output element is returned unchanged.
 */
package com.obbenor.sbc.pricing.pricelist;

import com.obbenor.sbc.helpers.SBCOrgContextHelper;
import com.obbenor.sbc.pricing.common.SBCSaveUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.platform.mashup.SCUIXAPIMashup;
import com.yantra.yfc.dom.YFCDocument;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SBCSavePricelistMashup extends SCUIXAPIMashup {
	
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		String pricelistKey = outEl.getAttribute("PricelistHeaderKey");
		String pricelistName = outEl.getAttribute("PricelistName");
		String orgCode = outEl.getAttribute("OrganizationCode");
		// Builds the same "PriceList:key:org:name" format as the other save mashups. Missing
		// attributes become empty segments, because DOM getAttribute returns an empty string.
		String newData = "PriceList:"+pricelistKey+":"+orgCode+":"+pricelistName; 		
		SBCSaveUtils.updateUserUiStateList(uiContext, newData);
		// The UI state is updated before the assignment mashup, so if that mashup throws, the
		// state record is already written.
		this.manageStoreAssignment(outEl, mashupMetaData, uiContext);
	
		return outEl;
	}
	
	/**
	 * Creates a seller assignment only in a seller context that is neither an enterprise nor a
	 * pricing organization context.
	 */
	private void manageStoreAssignment(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext){
		


        if(!SBCOrgContextHelper.isEnterpriseContext(uiContext) && !SBCOrgContextHelper.isPricingOrgContext(uiContext)){
            if(SBCOrgContextHelper.isSellerOrgContext(uiContext)){
            	
            	
            	String orgCode = outEl.getAttribute("OrganizationCode");
            	String sellerOrgCode = outEl.getAttribute("SellerOrganizationCode");
            	
            	// Assign the pricelist to the seller only when the seller differs from the owning organization
            	if(!orgCode.equals(sellerOrgCode)){
                    Document assignInputDoc = YFCDocument.createDocument("PricelistSellerAssignment").getDocument();
                    Element assignInput =  assignInputDoc.getDocumentElement();
                    assignInput.setAttribute("PricelistHeaderKey", outEl.getAttribute("PricelistHeaderKey"));
                    assignInput.setAttribute("SellerOrganizationCode", sellerOrgCode);
                    
                    Element orgEle = SBCOrgContextHelper.getCurrentContextOrg(uiContext);
                    // The enterprise comes from the current context organization's parent, not
                    // from the saved pricelist.
                    assignInput.setAttribute("EnterpriseCode", orgEle.getAttribute("ParentOrganizationCode"));
                    assignInput.setAttribute("Operation", "Manage");
                    assignInput.setAttribute("CreateGlobalCustomerAssignment", "Y");
                    // The request uses Operation "Manage" and sets CreateGlobalCustomerAssignment
                    // to "Y".
                    SCUIMashupHelper.invokeMashup("managePricelistSellerAssignment", assignInput, uiContext);
            	}

            }
            
            
        }
	}


}
