/*
 * Supplies a fixed list of four entity attribute statuses, each pairing a Name with an upper-case
 * Value. The list is parsed from a literal string on every call and returned as the StatusList
 * root element. The input, metadata and context are ignored, so no API is called.
 */
package com.obbenor.sbc.system.simulated.dbextensibility;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.extensions.ISCUIMashup;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.dom.YFCDocument;

public class SBCgetEntityAttributeStatusListmashup implements ISCUIMashup {
    public Object execute(Object input, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        String statusList = "<StatusList>"
                + "<Status Name=\"b_EntAttr_Active\" Value=\"ACTIVE\"/>"
                + "<Status Name=\"b_EntAttr_Pending\" Value=\"PENDING\"/>"
                + "<Status Name=\"b_EntAttr_Deleted\" Value=\"DELETED\"/>"
                + "<Status Name=\"b_EntAttr_Inactive\" Value=\"INACTIVE\"/>"
                + "</StatusList>";
        return YFCDocument.getDocumentFor(statusList).getDocument().getDocumentElement();
    }
}
