package com.obbenor.sbc.common.store;

import com.obbenor.baseutil.SCXmlUtil;
import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.sbc.common.util.SBCUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.obbenor.ui.web.platform.handlers.SCUIXAPIMashupLeaf;
import com.obbenor.ui.web.platform.handlers.SCUIXAPIMashupLeafMetaData;
import com.obbenor.ui.web.platform.struts.SCUIXAPIMashupAction;
import com.obbenor.ui.web.platform.utils.SCUIXAPIMashupUtils;
import com.yantra.yfc.core.YFCObject;
import com.yantra.yfc.dom.YFCElement;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Mashup Generator Class
 * 
 *  The aim of this mashup is to replicate the saved rules across all
 *  stores of the current primary enterprise.
 */
public class SBCSaveRulesForAllStores extends SCUIXAPIMashupAction {

    
    /**
    * Massage the mashup input. XPath value should represent the target xPath for the response to be stuffed.
    * 
    * @param inputEl
    * @param uiContext
    * @return Element
    */
    protected Element massageInput(Element inputEl, SCUIContext uiContext) {
        
        // Each rule in the input becomes one Rules entry per store; this returns null when the
        // current org has no primary enterprise.
        Element retInput = createInputForSavingRules(inputEl,uiContext);
       
        // for AggregateXAPI call, XPath is required to identify the target
        // node within aggregated response.
        /*
         * Mashup metadata retrieved for the current mashup ID.
         */
        SCUIMashupMetaData mashupMetaData = SCUIXAPIMashupUtils.getMashupMetadata(uiContext, getMashupId());
        // For an aggregate mashup the XPath is set on each child of the original input, not on the
        // built RulesList.
        if(mashupMetaData.getMashupType().equals("AggregateXAPI"))
        {
          
                NodeList nl=inputEl.getChildNodes();
                for(int i=0;i<nl.getLength();i++)
                {
                    Node node = nl.item(i);
                    if(node.getNodeType()==Node.ELEMENT_NODE)
                    {
                        Element childEle = (Element)node;
                        setXPathOnElem(childEle);
                    }
                }
          
        }else{
        	setXPathOnElem(retInput);
        }
        return retInput;
    }
    
    
    private Element createInputForSavingRules(Element inputElem,SCUIContext uiContext){
    	
		// Needs the CurrentContextOrg session attribute; without it the next line throws.
		YFCElement currentContextOrg = (YFCElement) uiContext.getSession().getAttribute("CurrentContextOrg");
		String primaryEnt = currentContextOrg.getAttribute("PrimaryEnterpriseKey");
		
	
		if (YFCObject.isVoid(primaryEnt))
		{
			return null;
		}
		
		// Creating getOrganizationList Page for generating input
		Element page = SCXmlUtil.createDocument("Page").getDocumentElement();
		// Stores are fetched 200 at a time and sorted by code in ascending order so the paging
		// stays stable.
		page.setAttribute("PageSize", "200");
		page.setAttribute("PaginationStrategy", "GENERIC");
		Element eApi = SCXmlUtil.createChild(page, "API");
		eApi.setAttribute("Name", "getOrganizationList");
		Element input = SCXmlUtil.createChild(eApi, "Input");
		Element orgEle = SCXmlUtil.createChild(input, "Organization");
		orgEle.setAttribute("IsNode", "Y");
		orgEle.setAttribute("PrimaryEnterpriseKey", primaryEnt);
		Element orderByEle = SCXmlUtil.createChild(orgEle, "OrderBy");
		Element attribute = SCXmlUtil.createChild(orderByEle, "Attribute");
		attribute.setAttribute("Desc", "N");
		attribute.setAttribute("Name", "OrganizationCode");
		Element template = SCXmlUtil.createChild(eApi, "Template");
		Element organizationListEle = SCXmlUtil.createChild(template, "OrganizationList");
		Element organizationEle = SCXmlUtil.createChild(organizationListEle, "Organization");
		organizationEle.setAttribute("OrganizationCode", "");
		organizationEle.setAttribute("OrganizationName", "");
		organizationEle.setAttribute("OrganizationKey", "");

		String pageSetToken = "";
		int pageNumber = 1;
		Boolean recordsExists = true;
		Element rulesList = SCXmlUtil.createDocument("RulesList").getDocumentElement();
		
		/*Creating pagination logic*/
		while (recordsExists)
		{
			page.setAttribute("PageNumber", Integer.toString(pageNumber));
			// Every call sends the same page request, with only PageNumber and PageSetToken
			// changed between pages.
			Element pageOut = (Element) SCUIMashupHelper.invokeMashup("sbccore_getStoreList", page, uiContext);

			// Organization list of the current page
			Element orgOutput =   (Element) pageOut.getFirstChild().getFirstChild();
			NodeList nodeListRules = inputElem.getChildNodes();
			int length = nodeListRules.getLength();
			Iterator itOrg = SCXmlUtil.getChildren(orgOutput);
			while (itOrg.hasNext())
			{
				Element currentOrg = (Element) itOrg.next();
				String organizationCode = currentOrg.getAttribute("OrganizationCode");
				// Every store gets a copy of every rule; for 3 stores and 4 rule children that
				// makes 12 Rules entries.
				for (int i=0; i < length; i++)
				{
					Node ruleNode = nodeListRules.item(i);
		        	// Only element children are rules; text such as the whitespace of indented
		        	// input yields no entry.
		        	if (ruleNode.getNodeType() != Node.ELEMENT_NODE)
		        		continue;
		        	Element ruleElem = SCXmlUtil.createChild(rulesList, "Rules");
		        	
		        	String ruleFieldName = ruleNode.getNodeName();
		            ruleElem.setAttribute("RuleSetFieldName", ruleFieldName);
		            ruleElem.setAttribute("OrganizationCode", organizationCode);
		            
		            NamedNodeMap ruleAttributes = ruleNode.getAttributes();
		            for(int m = 0; m<ruleAttributes.getLength(); m++){
		            	Node ruleSetValueNode = ruleAttributes.item(m);
		            	String ruleSetAttr = ruleSetValueNode.getNodeName();
		            	String ruleSetValue = ruleSetValueNode.getNodeValue();
		            	// Any attribute on the rule, including a matching OrganizationCode,
		            	// overwrites the values set above.
		            	ruleElem.setAttribute(ruleSetAttr, ruleSetValue);
		            	
		            }

				}
			}

			// Paging ends only when the response says IsLastPage is Y; the PageSetToken from each
			// page is sent with the next request.
			if (pageOut.getAttribute("IsLastPage").equals("Y"))
			{
				recordsExists = false;
			}
			else
			{
				pageSetToken = pageOut.getAttribute("PageSetToken");
				page.setAttribute("PageSetToken", pageSetToken);
				pageNumber++;
			}
		}
    	return rulesList;
    }

    /** 
     * Sets the X path on elem.
     * 
     * @param elem the new X path on elem
     */
    protected void setXPathOnElem(Element elem) 
    {
        // With no XPath attribute the element still gets an empty XPath.
        String xpath = "";
        if(elem.hasAttribute("XPath"))
        {   
            xpath=elem.getAttribute("XPath");
            // replace the "\" with "/"
            if(xpath.contains("\\")) {
                // Backslashes count as separators, so "Out\\Rules" is treated the same as
                // "Out/Rules".
                xpath = xpath.replace("\\","/"); 
            }
            
            // replace xpath with actual value
            int slIndex=xpath.indexOf("/");
            if(slIndex !=-1) {
                // Everything up to the first slash is dropped: "MultiApi/API/Output" becomes
                // "API/Output", and a value with no slash becomes empty.
                xpath = xpath.substring(slIndex+1);
            }
            else if(slIndex ==-1){
                xpath="";
            }
        }
            elem.setAttribute("XPath", xpath);      
    }
    
    /**
    * This method invokes the mashup and fetches the data.
    * 
    * @param inputEl
    * @param uiContext
    * @return Element
    */
    @Override
    protected Element invokeMashup(Element inputEl, SCUIContext uiContext) 
    {
        Element outElem=null;
        // AggregatorXAPI mashup
        /*
         * Mashup metadata retrieved for the current mashup ID.
         */
        SCUIMashupMetaData mashupMetaData = SCUIXAPIMashupUtils.getMashupMetadata(uiContext, getMashupId());
        // An aggregate mashup runs each flattened leaf on the input under its input namespace and
        // collects the results under AggregatorXAPI.
        if(mashupMetaData.getMashupType().equals("AggregateXAPI"))
        {
            outElem  =   SCXmlUtils.createDocument("AggregatorXAPI").getDocumentElement();
            ArrayList list = SCUIXAPIMashupUtils.getFlattenedMashupList(uiContext, getMashupId());
            Iterator iter = list.iterator();
                
            while(iter.hasNext()) 
            {
                SCUIXAPIMashupLeafMetaData leafMetaData = (SCUIXAPIMashupLeafMetaData)iter.next();
                String inputNS = leafMetaData.getInputNS();
                HashSet outputNsSet = leafMetaData.getOutputNSs();
                Element outNS=null;
                Iterator it = outputNsSet.iterator();
                while (it.hasNext()) {
                    String outputns = (String)it.next();
                    if (!SCUIUtils.isVoid(outputns)) {
                        // If a leaf has several output namespaces, a child is made for each, but
                        // the result goes only under the last one made.
                        outNS = SCXmlUtils.createChild(outElem, outputns);
                    }                 
                }
                // Only the first element with the leaf's input namespace tag is used; a leaf with
                // no matching input is skipped.
                Element namespaceInput = (Element)inputEl.getElementsByTagName(inputNS).item(0);
                if(namespaceInput !=null)
                {
                    Element newReturnElem = invokeInternalMashup(namespaceInput, uiContext,leafMetaData.getMashupId());
                    // If every output namespace is empty, outNS is still null when the result is
                    // imported.
                    SCXmlUtils.importElement(outNS, newReturnElem);
                }  
            }      
        }
        // MultiXAPI mashup
        else {
            outElem  =   invokeInternalMashup(inputEl,uiContext,getMashupId());           
        }
        return outElem;
   
    }
    
    /**
     * It invokes the given mashup.
     * @param inputEl
     * @param uiContext
     * @param mashupId
     * @return the MultiApi output element
     */
    protected Element invokeInternalMashup(Element inputEl, SCUIContext uiContext, String mashupId)
    {
        Element outEl = SCXmlUtils.createDocument("MultiApi").getDocumentElement();
        String xpath = inputEl.getAttribute("XPath");
        ArrayList inputArray = null;
        if(!SCUIUtils.isVoid(xpath)){
            // A non-empty XPath selects the inputs; an empty one falls back to the children named
            // like the first child, and to none when the element has no children.
            inputArray = SCXmlUtils.getElements(inputEl,xpath);
        }
        else {
            //No XPath: use the direct children named like the first child as inputs
            inputArray = inputEl.getFirstChild() == null ? new ArrayList() : SCXmlUtils.getChildren(inputEl,inputEl.getFirstChild().getNodeName());
        }
        
        if(!SCUIUtils.isVoid(inputArray)){
            ArrayList leafArray = SBCUtils.getMultiXAPILeafArrayList(inputArray, uiContext, mashupId);
            // All inputs go through one multi-API call, and each output is wrapped in its own
            // API/Output under MultiApi, in leaf order.
            SCUIXAPIMashupUtils.invokeMultiXAPICall(uiContext, null,leafArray);
            Iterator itr = leafArray.iterator();
            while(itr.hasNext()){
                SCUIXAPIMashupLeaf child = (SCUIXAPIMashupLeaf)itr.next();
                Element output =child.getOutputElement();
                Element api = SCXmlUtils.createChild(outEl, "API");
                Element outputElem = SCXmlUtils.createChild(api, "Output");
                SCXmlUtils.importElement(outputElem, output);
            
            }
        }
        return outEl;
        
    }
    
}
