/*
 * Adjusts the input and output of a category XAPI mashup. Before the call, massageInput picks the
 * SubCatalogInput or CatalogInput block of the mashup definition by organization context. Through
 * massageCategoryInput and getInputElem it merges that block's first child into the request input,
 * creating an input root when the caller sent none. The input is then passed through DynamicXML
 * against the HTTP request. After the call, massageOutput finds the CategoryDomainList and sets
 * AuthorizedSubCatalogOrganizationName on each CategoryDomain, looking each organization code up
 * once per response through a second mashup.
 */
package com.obbenor.sbc.item.mashup;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.sbc.common.util.SBCUtils;
import com.obbenor.sbc.helpers.SBCOrgContextHelper;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.obbenor.ui.web.platform.mashup.SCUIXAPIMashup;
import com.obbenor.ui.web.platform.utils.SCUIPlatformUtils;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.ui.backend.util.DynamicXML;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SBCCategoryXAPIMashup extends SCUIXAPIMashup {

    /*
     * (non-Javadoc) Overridden <em>massageInput</em> method invoked before creating the input document for API
     * 
     * @see com.obbenor.ui.web.platform.mashup.SCUIXAPIMashup#massageInput(org.w3c.dom.Element,
     * com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData, com.obbenor.ui.web.framework.context.SCUIContext)
     */
    @Override
    public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        // The mashup definition's API element supplies the Input template and the optional
        // SubCatalogInput and CatalogInput blocks read below.
        Element mashupApiEl = SCXmlUtils.getChildElement(mashupMetaData.getMashupElement(), "API");
        Element mashupInputEl = SCXmlUtils.getChildElement(mashupApiEl, "Input");
        if (SBCOrgContextHelper.isSubCatalogOrgContext(uiContext)) {
            Element subCatalogInput = SCXmlUtils.getChildElement(mashupApiEl, "SubCatalogInput");
            Element output = massageCategoryInput(mashupApiEl, mashupInputEl, subCatalogInput, inputEl, uiContext);
            // A non-null result only comes back when the caller sent no input. Otherwise the block
            // was merged into inputEl in place, and the code below finishes it.
            if (!SCUIUtils.isVoid(output)) {
                return output;
            }
        } else {
            Element catalogInput = SCXmlUtils.getChildElement(mashupApiEl, "CatalogInput");
            Element output = massageCategoryInput(mashupApiEl, mashupInputEl, catalogInput, inputEl, uiContext);
            if (!SCUIUtils.isVoid(output)) {
                return output;
            }
        }
        // Reached when no block applied or the input was merged in place. An empty input with no
        // block is returned unchanged.
        if (!SCUIUtils.isVoid(inputEl)) {
            DynamicXML dynamicXml = new DynamicXML(SCUIPlatformUtils.getYFCElementFor(inputEl));
            YFCElement elem = dynamicXml.getElement(uiContext.getRequest());
            return (Element) elem.getDOMNode();

        }
        return inputEl;
    }

    /**
     * Returns null whenever the block is missing or the caller's input already existed, so in the
     * latter case the caller keeps using its own, now modified, element. With XPATH set, the
     * block's first child goes under the element SBCUtils.getElement finds at that path; without
     * it, it goes directly under the input root. Example: no caller input, Input template's first
     * child named Category, no XPATH, so a new Category root is created, the block's first child
     * is imported under it, and the DynamicXML result is returned.
     */
    public Element massageCategoryInput(Element mashupApiEl, Element mashupInputEl, Element categoryInput, Element inputEl,
        SCUIContext uiContext) {
        Element inputChildElem = null;
        boolean isInputVoid = SCUIUtils.isVoid(inputEl);
        if (!SCUIUtils.isVoid(categoryInput)) {
            String inputXPath = categoryInput.getAttribute("XPATH");
            String rootElem = categoryInput.getAttribute("InputRootElem");
            if (!SCUIUtils.isVoid(inputXPath)) {
                // get input from the service
                inputEl = getInputElem(inputEl, mashupInputEl, rootElem);
                // No input, and neither an Input template nor InputRootElem to create one from.
                if (SCUIUtils.isVoid(inputEl)) {
                    return null;
                }
                inputChildElem = SBCUtils.getElement(inputEl, inputXPath, true);
            }
            // get input from the rootElem
            else {
                // get input from the service
                inputChildElem = inputEl = getInputElem(inputEl, mashupInputEl, rootElem);
            }
            // copy the provided input
            if (!SCUIUtils.isVoid(inputChildElem)) {

                SCXmlUtils.importElement(inputChildElem, SCXmlUtils.getFirstChildElement(categoryInput));
                // isInputVoid was taken before getInputElem replaced inputEl, so it records
                // whether the caller sent anything.
                if (isInputVoid) {
                    DynamicXML dynamicXml = new DynamicXML(SCUIPlatformUtils.getYFCElementFor(inputEl));
                    YFCElement elem = dynamicXml.getElement(uiContext.getRequest());
                    return (Element) elem.getDOMNode();

                }
            }
        }
        return null;
    }

    /**
     * Leaves a non-empty input untouched. Otherwise it names a new document root after the first
     * child of the mashup's Input definition, then after rootElem. It returns the empty input
     * unchanged when neither is available.
     */
    public Element getInputElem(Element inputEl, Element mashupInputEl, String rootElem) {

        if (SCUIUtils.isVoid(inputEl)) {

            Element apiInputElem = SCXmlUtils.getFirstChildElement(mashupInputEl);
            if (!SCUIUtils.isVoid(apiInputElem)) {

                inputEl = SCXmlUtils.createDocument(apiInputElem.getNodeName()).getDocumentElement();
            }
            if (SCUIUtils.isVoid(inputEl)) {

                if (!SCUIUtils.isVoid(rootElem)) {

                    inputEl = SCXmlUtils.createDocument(rootElem).getDocumentElement();
                }
            }
        }
        return inputEl;
    }

    /*
     * (non-Javadoc) Overriden <em>massageOutput</em> method invoked before sending output back to UI from Mashup
     * 
     * @see com.obbenor.ui.web.platform.mashup.SCUIXAPIMashup#massageOutput(org.w3c.dom.Element,
     * com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData, com.obbenor.ui.web.framework.context.SCUIContext)
     */
    @Override
    public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

        Element apiOutput = null;
        if (SCUIUtils.isVoid(outEl)) {
            return outEl;
        }
        // The list is accepted either as the root or as a direct child of the root; anything else
        // leaves the output untouched.
        if (SCUIUtils.equals(outEl.getNodeName(), "CategoryDomainList")) {
            apiOutput = outEl;
        } else {
            apiOutput = SCXmlUtils.getChildElement(outEl, "CategoryDomainList");
        }
        if (SCUIUtils.isVoid(apiOutput)) {
            return outEl;
        }

        // Names are set on the elements in place, so returning outEl carries them.
        updateOrgNames(apiOutput, uiContext);
        return outEl;
    }

    private void updateOrgNames(Element apiOutput, SCUIContext uiContext) {
        // Per-call cache from organization code to name. Three domains coded A, A and B cause two
        // lookups, not three.
        HashMap orgMap = new HashMap();
        ArrayList children = SCXmlUtils.getChildren(apiOutput, "CategoryDomain");
        for (int i = 0; i < children.size(); i++) {
            Element categoryDomain = (Element) children.get(i);
            updateOrgName(categoryDomain, orgMap, uiContext);
        }
    }

    private void updateOrgName(Element categoryDomainElem, HashMap orgMap, SCUIContext uiContext) {
        String orgName = null;
        String authSubCatOrgCode = categoryDomainElem.getAttribute("AuthorizedSubCatalogOrganizationCode");

        if (!SCUIUtils.isVoid(authSubCatOrgCode)) {
            if (orgMap.containsKey(authSubCatOrgCode)) {
                orgName = (String) orgMap.get(authSubCatOrgCode);
            } else {
                orgName = getOrganizationName(authSubCatOrgCode, uiContext);
                if (SCUIUtils.isVoid(orgName)) {
                    // Without a name from the lookup, the code itself is shown. That fallback is
                    // cached too, so the lookup is not repeated.
                    orgName = authSubCatOrgCode;
                }
                orgMap.put(authSubCatOrgCode, orgName);
            }
            categoryDomainElem.setAttribute("AuthorizedSubCatalogOrganizationName", orgName);
        }
    }

    private String getOrganizationName(String authSubCatOrgCode, SCUIContext uiContext) {
        String orgName = null;
        // The input is a single Organization element carrying the code. Only the first
        // Organization child of the result is read, and null is returned if the result or that
        // child is missing.
        Document inputDoc = SCXmlUtils.createDocument("Organization");
        Element rootElm = inputDoc.getDocumentElement();
        rootElm.setAttribute("OrganizationCode", authSubCatOrgCode);
        Element orgApiOutput = (Element) SCUIMashupHelper.invokeMashup("sbccommon_getOrganizationListForName", rootElm, uiContext);
        if (!SCUIUtils.isVoid(orgApiOutput)) {
            Element orgElem = SCXmlUtils.getChildElement(orgApiOutput, "Organization");
            if (!SCUIUtils.isVoid(orgElem)) {
                orgName = orgElem.getAttribute("OrganizationName");
            }
        }
        return orgName;
    }

}
