/*
 * Creates a custom attribute and attaches it to an entity in one aggregated multi-API call, after
 * first finding or creating the attribute domain it belongs to. onExecute reads the request from
 * the inputNs namespace and fills in the domain ids. It takes the attribute definition either from
 * the nested Attribute element or from an existing attribute named by CopyFrom. It then splits the
 * request into the two inputs of the envelope built by createMultiAPIInput. Each mashup goes
 * through invokeMashup, which maps a logical name to a configured id, and the returned string
 * selects the outcome.
 */
package com.obbenor.sbc.system.simulated.dbextensibility;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.sbc.helpers.SBCOrgContextHelper;
import com.obbenor.ui.web.framework.SCUIException;
import com.obbenor.ui.web.framework.SCUIMashupException;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.obbenor.ui.web.platform.struts.SCUIAction;
import com.obbenor.ui.web.platform.utils.SCUIXAPIActionUtils;
import com.opensymphony.xwork2.ActionContext;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An id left unset makes invokeMashup throw when that mashup is needed, so each path needs its own
 * ids configured.
 */
public class SBCcreateEntityAttributeAction extends SCUIAction {
    private String inputNs = null;
    private String outputNs = null;

    private String createDomainMashup = null;
    private String createAttributeAggregator = null;
    private String getAttributeDetailsMashup = null;
    private String getDomainMashup = null;

    protected final String onExecute(SCUIContext uiContext) {

        try {
            // The request must contain an Attribute element with the attribute definition, even
            // with CopyFrom; without one, a null dereference below ends in APIERROR.
            Element strutInput = SCUIXAPIActionUtils.getInputElement(uiContext, getInputNs());

            // ------------- validate entity attribute domain
            if (SCUIUtils.isVoid(strutInput.getAttribute("AttributeDomainID"))) {
                // Lookup key: the request's CodeSymbol serves as the domain id, scoped by
                // TableName and DocumentType.
                Element validateAttrDomainInput = SCXmlUtils.createDocument("EntityAttributeDomain").getDocumentElement();
                validateAttrDomainInput.setAttribute("TableName", strutInput.getAttribute("TableName"));
                validateAttrDomainInput.setAttribute("DocumentType", strutInput.getAttribute("DocumentType"));
                validateAttrDomainInput.setAttribute("AttributeDomainID", strutInput.getAttribute("CodeSymbol"));

                // reuse the existing entity attribute domain if it can be found,
                // otherwise create a new entity attribute domain
                Element domainDetail = null;
                // Any exception from the lookup, not only a not-found result, leads to the create
                // call with the same input. An exception from creation is not caught here and ends
                // the action.
                try {
                    domainDetail = invokeMashup("GetDomainMashup", validateAttrDomainInput, uiContext);
                } catch (Exception e)
                {
                    // the input entity attribute domain could not be read, so create it
                    domainDetail = invokeMashup("CreateDomainMashup", validateAttrDomainInput, uiContext);
                }
                // The found domain's AttributeDomainID is copied into both AttributeDomainID and
                // AttributeGroupID of the request. A void result leaves the request's ids as they
                // were.
                if (!SCUIUtils.isVoid(domainDetail)) {
                    strutInput.setAttribute("AttributeDomainID", domainDetail.getAttribute("AttributeDomainID"));
                    strutInput.setAttribute("AttributeGroupID", domainDetail.getAttribute("AttributeDomainID"));

                    strutInput.setAttribute("EntityAttributeDomainKey", domainDetail.getAttribute("EntityAttributeDomainKey"));
                }

            }

            Element createAttributeInput = null;
            // ------------- getting attribute details

            // check for existence of a CopyFrom element; only the first one is used
            boolean isCopyFromExisting = strutInput.getElementsByTagName("CopyFrom").getLength() > 0;

            if (isCopyFromExisting) {
                // removeChild below needs CopyFrom to be a direct child of the request, because
                // getElementsByTagName also finds deeper elements and the DOM throws for a
                // non-child.
                Element copyFromElem = (Element) strutInput.getElementsByTagName("CopyFrom").item(0);

                Element getAttrDetailsInput = SCXmlUtils.createDocument("Attribute").getDocumentElement();
                getAttrDetailsInput.setAttribute("AttributeDomainID", copyFromElem.getAttribute("AttributeDomainID"));
                getAttrDetailsInput.setAttribute("AttributeGroupID", copyFromElem.getAttribute("AttributeGroupID"));
                getAttrDetailsInput.setAttribute("AttributeID", copyFromElem.getAttribute("AttributeID"));

                // copied attribute details, with the user provided attribute id
                createAttributeInput = invokeMashup("GetAttributeDetailsMashup", getAttrDetailsInput, uiContext);
                // Example: CopyFrom naming attribute A yields A's stored definition. Its
                // AttributeID is then replaced by the id in the request's Attribute element, say
                // B, so B is created as a copy of A.
                createAttributeInput.setAttribute("AttributeID", ((Element) strutInput.getElementsByTagName("Attribute").item(0))
                        .getAttribute("AttributeID"));// user provided

                // remove CopyFromElement
                strutInput.removeChild(copyFromElem);

            }

            // create attribute input document

            if (SCUIUtils.isVoid(createAttributeInput)) {
                // Without CopyFrom, or when the details lookup returned nothing, the request's own
                // Attribute element becomes the definition and stays attached until it is removed
                // below.
                createAttributeInput = (Element) strutInput.getElementsByTagName("Attribute").item(0);
            }

            // attribute input
            createAttributeInput.setAttribute("AttributeDomainID", strutInput.getAttribute("AttributeDomainID"));
            // These overwrite whatever the definition carried, so a copied attribute lands in the
            // request's domain and group, not in those of its source.
            createAttributeInput.setAttribute("AttributeGroupID", strutInput.getAttribute("AttributeGroupID"));
            createAttributeInput.setAttribute("Action", "Create");
            createAttributeInput.setAttribute("OrganizationCode",
                    SBCOrgContextHelper.getContextOrganizationCode(uiContext));

            // entity attribute inut document
            strutInput.setAttribute("AttributeID", createAttributeInput.getAttribute("AttributeID"));
            // The entity record is sent as a Create for the context organization, the same as the
            // attribute definition.
            strutInput.setAttribute("Action", "Create");
            strutInput.setAttribute("OrganizationCode", SBCOrgContextHelper.getContextOrganizationCode(uiContext));

            // The Attribute child has to leave the request before the request is imported as the
            // entity record, so that record holds no nested definition. createAttributeInput still
            // holds that definition after it is detached.
            if (strutInput.getElementsByTagName("Attribute").getLength() > 0) {
                strutInput.removeChild(strutInput.getElementsByTagName("Attribute").item(0));
            }

            // create attribute aggregator call. build multi api target format

            Document inputdoc = createMultiAPIInput();

            // add attribute
            Element attrList = (Element) inputdoc.getElementsByTagName("AttributeList").item(0);
            // importNode makes deep copies owned by the multi-API document; the DOM rejects
            // appending nodes owned by another document.
            Element manageAttr_attrElem = (Element) inputdoc.importNode(createAttributeInput, true);
            attrList.appendChild(manageAttr_attrElem);

            // add entity attribute
            Element entAttrList = (Element) inputdoc.getElementsByTagName("EntityCustomAttributeList").item(0);
            Element manageEntAttr_attrElem = (Element) inputdoc.importNode(strutInput, true);
            entAttrList.appendChild(manageEntAttr_attrElem);

            // One aggregator call carries both APIs, and only the EntityCustomAttributeList of its
            // output is stored under outputNs.
            Element outputEl = invokeMashup("CreateAttributeAggregator", inputdoc.getDocumentElement(), uiContext);
            // create output document
            Element entAttrListOut = (Element) outputEl.getElementsByTagName("EntityCustomAttributeList").item(0);
            uiContext.setAttribute(getOutputNs(), entAttrListOut);
            return "success";
        } catch (SCUIMashupException e) {
            // Both kinds of failure are stored under SCUI_EXCEPTION_ATTR, and only the returned
            // outcome tells them apart.
            uiContext.replaceAttribute("SCUI_EXCEPTION_ATTR", e);
            return "MASHUPERROR";
        } catch (Exception e) {
            uiContext.replaceAttribute("SCUI_EXCEPTION_ATTR", e);
            return "APIERROR";
        }

    }

    /**
     * Lists manageAttribute before manageEntityCustomAttribute, each with an empty list that
     * onExecute finds by tag name and fills.
     */
    private Document createMultiAPIInput() {
        YFCDocument multiApiInput = YFCDocument.createDocument("MultiApi");
        YFCElement multiApiElem = multiApiInput.getDocumentElement();

        YFCElement manageAttrAPIElem = multiApiElem.createChild("API");
        manageAttrAPIElem.setAttribute("Name", "manageAttribute");

        YFCElement manageAttrInputElem = manageAttrAPIElem.createChild("Input");
        manageAttrInputElem.createChild("AttributeList");

        YFCElement manageEntAttrAPIElem = multiApiElem.createChild("API");
        manageEntAttrAPIElem.setAttribute("Name", "manageEntityCustomAttribute");

        YFCElement manageEntAttrInputElem = manageEntAttrAPIElem.createChild("Input");
        manageEntAttrInputElem.createChild("EntityCustomAttributeList");

        return multiApiInput.getDocument();
    }

    /*
     * method to invoke mashup using SCUI api calling
     */
    protected Element invokeMashup(String mashupName, Element inputEl, SCUIContext uiContext) throws SCUIMashupException {
        // An unknown name keeps a null id and is rejected by the same void check as an unset id.
        String mashupID = null;

        if (mashupName.equals("CreateDomainMashup")) {
            mashupID = getCreateDomainMashup();
        } else if (mashupName.equals("CreateAttributeAggregator")) {
            mashupID = getCreateAttributeAggregator();
        } else if (mashupName.equals("GetAttributeDetailsMashup")) {
            mashupID = getGetAttributeDetailsMashup();
        } else if (mashupName.equals("GetDomainMashup")) {
            mashupID = getGetDomainMashup();
        }

        if (SCUIUtils.isVoid(mashupID)) {
            SCUIException uiException = new SCUIException("no mashup id provided for " + mashupName);
            // Records the name of the running action, taken from the Struts ActionContext.
            uiException.setAttribute("actionId", ActionContext.getContext().getName());
            throw uiException;
        }

        return (Element) SCUIMashupHelper.invokeMashup(mashupID, inputEl, uiContext);
    }

    public String getInputNs() {
        return inputNs;
    }

    public void setInputNs(String inputNs) {
        this.inputNs = inputNs;
    }

    public String getCreateDomainMashup() {
        return createDomainMashup;
    }

    public void setCreateDomainMashup(String createDomainMashup) {
        this.createDomainMashup = createDomainMashup;
    }

    public String getCreateAttributeAggregator() {
        return createAttributeAggregator;
    }

    public void setCreateAttributeAggregator(String createAttributeAggregator) {
        this.createAttributeAggregator = createAttributeAggregator;
    }

    public String getGetAttributeDetailsMashup() {
        return getAttributeDetailsMashup;
    }

    public void setGetAttributeDetailsMashup(String getAttributeDetailsMashup) {
        this.getAttributeDetailsMashup = getAttributeDetailsMashup;
    }

    public String getGetDomainMashup() {
        return getDomainMashup;
    }

    public void setGetDomainMashup(String getDomainMashup) {
        this.getDomainMashup = getDomainMashup;
    }

    public String getOutputNs() {
        return outputNs;
    }

    public void setOutputNs(String outputNs) {
        this.outputNs = outputNs;
    }
}
