/*
 * Regroups a classification purpose list by category domain for the UI. massageOutput collects
 * every ClassificationPurpose in the output, keyed by the CategoryDomainKey of its CategoryDomain
 * child. createOutput then builds a CategoryDomainList in which each domain element holds a
 * ClassificationPurposeList of its purposes.
 */
package com.obbenor.sbc.item.mashup;

import com.obbenor.baseutil.SCXmlUtil;
import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.platform.mashup.SCUIXAPIMashup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SBCClassificationListMashup extends SCUIXAPIMashup {

    /**
     * Domain key to the CategoryDomain element of the first purpose seen with that key; reset at
     * the start of each massageOutput call.
     */
    private HashMap categoryMap = null;

    /**
     * Domain key to its purposes in document order; reset together with categoryMap.
     */
    private HashMap purposesMap = null;

    /**
     * Groups the classification purposes of the output by their category domain
     */
    @Override
    public Element massageOutput(Element output, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

        this.categoryMap = new HashMap();
        this.purposesMap = new HashMap();

        // getElementsByTagName matches descendants at any depth. Example: P1 in K1, P2 in K2 and
        // P3 in K1 give K1 with P1 and P3, and K2 with P2.
        NodeList classificationPurposeListElem = output.getElementsByTagName("ClassificationPurpose");

        Element classificationPurposeElem;
        for (int i = 0; i < classificationPurposeListElem.getLength(); i++) {

            classificationPurposeElem = (Element) classificationPurposeListElem.item(i);
            Element categoryDomainElem = SCXmlUtils.getChildElement(classificationPurposeElem, "CategoryDomain");
            String sCategoryDomainKey = categoryDomainElem.getAttribute("CategoryDomainKey");

            if (!this.categoryMap.containsKey(sCategoryDomainKey)) {
                ArrayList purposeList = new ArrayList();
                purposeList.add(classificationPurposeElem);
                this.categoryMap.put(sCategoryDomainKey, categoryDomainElem);
                this.purposesMap.put(sCategoryDomainKey, purposeList);
            } else {
                ArrayList purposeList = (ArrayList) this.purposesMap.get(sCategoryDomainKey);
                purposeList.add(classificationPurposeElem);
            }
        }

        Element outputElem = this.createOutput(this.categoryMap, this.purposesMap);

        // The list is imported under a fresh Output root, and the first child of that root, the
        // imported list, is returned.
        Element newOutputElem = SCXmlUtils.createDocument("Output").getDocumentElement();

        SCXmlUtils.importElement(newOutputElem, outputElem);

        return SCXmlUtil.getFirstChildElement(newOutputElem);
    }

    private Element createOutput(HashMap categoryMap, HashMap purposesMap) {

        Element categoryDomainListElem = SCXmlUtils.createDocument("CategoryDomainList").getDocumentElement();

        // HashMap order decides the order of domains in the result, not the order they appear in
        // the output. An output with no purposes yields an empty CategoryDomainList.
        Iterator itr = categoryMap.keySet().iterator();
        while (itr.hasNext()) {

            String sCategoryDomainKey = (String) itr.next();
            Element categoryDomainElem = (Element) categoryMap.get(sCategoryDomainKey);
            // The purpose list is added to the stored domain element itself, which sits inside the
            // mashup output, before that element is imported.
            Element purposeListElem = SCXmlUtils.createChild(categoryDomainElem, "ClassificationPurposeList");

            ArrayList purposeList = (ArrayList) purposesMap.get(sCategoryDomainKey);
            Iterator iter = purposeList.iterator();
            while (iter.hasNext()) {

                Element purposeElem = (Element) iter.next();
                SCXmlUtils.importElement(purposeListElem, purposeElem);
            }

            SCXmlUtils.importElement(categoryDomainListElem, categoryDomainElem);
        }

        return categoryDomainListElem;
    }

}
