/*
 * Returns a fixed list of attribute data-type formats as a DOM element. It picks one of two lists
 * by the Mode attribute on the AttributeDomainPurpose child of this mashup's own metadata element,
 * and never reads the input argument.
 */
package com.obbenor.sbc.common.simulated;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.extensions.ISCUIMashup;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.obbenor.ui.web.platform.utils.SCUIPlatformUtils;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SBCgetAttributeFormatListmashup implements ISCUIMashup {

	@Override
	public Object execute(Object input, SCUIMashupMetaData mashupMetaData,
			SCUIContext uiContext) {
		
			YFCElement mashupElem = SCUIPlatformUtils.getYFCElementFor(mashupMetaData.getMashupElement());
			 YFCElement attrDomainElement = mashupElem.getChildElement("AttributeDomainPurpose");	
			 YFCDocument yfcdoc = null;
			 Document doc=null;
			 Element ele=null;
			 String attrMode ="";
			// When the AttributeDomainPurpose element is absent, or its Mode is void, attrMode
			// stays "", so the equals check below never runs on null.
			if(!SCUIUtils.isVoid(attrDomainElement)){			
				attrMode=attrDomainElement.getAttribute("Mode"); 
				if(SCUIUtils.isVoid(attrMode)){
					attrMode = "";
				}
			}
			String dataTypeList ="";
			// Only the exact lowercase "entity" gets the five-entry list, with separate INTEGER,
			// DECIMAL and DATE formats. Any other mode, including a missing one, gets three
			// entries with a single NUMBER.
			if(attrMode.equals("entity")){
				//all the data types
				dataTypeList="<Formats><Format name=\"b_IntegerAttribute\" value=\"INTEGER\"/><Format name=\"b_DecimalAttribute\" value=\"DECIMAL\"/><Format name=\"b_DateAttribute\" value=\"DATE\"/><Format name=\"b_TextAttribute\" value=\"TEXT\"/><Format name=\"b_BooleanAttribute\" value=\"BOOLEAN\"/></Formats>"; 
			}else{
				dataTypeList="<Formats><Format name=\"b_NumberAttribute\" value=\"NUMBER\"/><Format name=\"b_TextAttribute\" value=\"TEXT\"/><Format name=\"b_BooleanAttribute\" value=\"BOOLEAN\"/></Formats>"; 	
			}
			// The chosen string is parsed on every call, and the root Formats element of that new
			// document is returned.
			yfcdoc = YFCDocument.getDocumentFor(dataTypeList);
			doc=yfcdoc.getDocument();
		    ele=doc.getDocumentElement();
		

		return ele;
	}

	
}
