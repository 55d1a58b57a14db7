package com.obbenor.sbc.pricing.approvalrule;

import com.obbenor.sbc.common.util.SBCUtils;
import com.obbenor.ui.web.framework.SCUIException;
import com.obbenor.ui.web.framework.SCUIMashupException;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.ui.web.framework.utils.SCUIJSONUtils;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.obbenor.ui.web.platform.struts.SCUIAction;
import com.opensymphony.xwork2.ActionContext;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.ui.backend.util.APIManager;
import com.yantra.yfc.util.YFCCommon;

import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Action class for approval rule details page. This class handles the mashup
 * which gets approval rule details for editing and the action.create_data_ns
 * data for creating a new approval rule.
 */
public class SBCApprovalRuleDetailsAction extends SCUIAction {

	public static final String MASHUPERROR = "MASHUPERROR";

	/**
	 * serialVersionUID
	 */
	public static final long serialVersionUID = 1L;

	public static final String APIERROR = "APIERROR";

	/** unique identifier of the mashup */
	public String mashupId = null;
	/** the name space to use for the input document to be pushed to the mashup */
	public String inputNs = null;
	/** the name space to use for the result set from the mashup */
	public String outputNs = null;

	public static final String CREATE_DATA_NS = "manageApprovalRuleData";

	public static final String GET_DATA_NS = "getApprovalRuleDetails";
	
	public static final String GET_MASHUP = "pricingApprovalDetail-getApprovalRuleDetails";
	
	public static final String GET_OUTPUT_DATA_NS = "getApprovalRuleDetailsOutput";

	/**
	 * Invokes a mashup (to get approval rule details) unless the action in the
	 * create_data_ns data is "Create", and stores the resulting approval rule
	 * as a request attribute.
	 * 
	 * @param uiContext
	 *            An <code>SCUIContext</code> object which has the request and
	 *            response.
	 * @return "success" if the action succeeds, MASHUPERROR on a
	 *         SCUIMashupException and APIERROR on an API exception.
	 */
	@Override
	protected String onExecute(final SCUIContext uiContext) {
		try {

			// Retrieve create_data_ns data and extract action from it.
			final String approvalRuleData = uiContext.getRequest()
					.getParameter(CREATE_DATA_NS);
			Element approvalElement = null;
			// An absent or unparsable create parameter leaves the action empty, which is treated
			// as edit.
			String action = "";

			if (approvalRuleData != null) {

				approvalElement = SCUIJSONUtils.getXmlFromJSON(
						approvalRuleData).getDocumentElement();

				action = approvalElement != null ? approvalElement
						.getAttribute("Action") : "";
			}

			// If the user is editing an existing approval rule, fetch the
			// approval rule details using the Get_data_ns data from the request
			if (!YFCCommon.equalsIgnoreCase("Create", action, SBCUtils
					.getULocale(uiContext))) {

				// Fetch get_data_ns data from the request.
				final String approvalRuleDetailsData = uiContext
						.getRequest().getParameter(GET_DATA_NS);

				Element approvalRuleInfo = null;

				if (approvalRuleDetailsData != null) {
					approvalRuleInfo = SCUIJSONUtils.getXmlFromJSON(
							approvalRuleDetailsData).getDocumentElement();

				}

				// Without get-data parameters nothing is fetched and the page still gets "success"
				// with no output attribute.
				if (approvalRuleInfo != null) {
					Element outEl = invokeMashup(GET_MASHUP, approvalRuleInfo,
							uiContext);

					outEl = massageOutput(outEl, uiContext);

					// Takes the first child of the mashup output; an output with no children (no such
					// rule) is an API error.
					Iterator children = SBCUtils.getChildren(outEl);
					if (!children.hasNext()) {
						return APIERROR;
					}
					outEl = (Element) children.next();
					
					// The GreexRule string is turned into child elements before the page reads it.
					massageGreexRuleElement(outEl);

					uiContext.getRequest()
							.setAttribute(GET_OUTPUT_DATA_NS, outEl);
				}
			}

			return "success";

		} catch (final SCUIMashupException mashupEx) {

			uiContext.replaceAttribute("SCUI_EXCEPTION_ATTR", mashupEx);
			return MASHUPERROR;

		} catch (final APIManager.XMLExceptionWrapper apiException) {

			uiContext.replaceAttribute("SCUI_EXCEPTION_ATTR", apiException);
			return APIERROR;
		}

	}

	private void massageGreexRuleElement(Element orderApprovalRuleElem) {
		// Must run first: the lookup below finds GreexRule as an element only after the attribute
		// has been parsed into one.
		restructureGreexRuleXML(orderApprovalRuleElem);
		
		Element greexRuleEle = getFirstChildElementWithTagName(orderApprovalRuleElem, "GreexRule");
		
		// A rule without a GreexRule has nothing to adjust.
		if(greexRuleEle == null){
			return;
		}
		adjustOutputElement(greexRuleEle);
		adjustConditionElement(greexRuleEle);
	}
	
	
	private void restructureGreexRuleXML(Element orderApprovalRuleElem) {
		if(orderApprovalRuleElem==null){
			return;
		}
		
		// Void GreexRule means there is nothing to parse and the element is left as is.
		if(YFCCommon.isStringVoid(orderApprovalRuleElem.getAttribute("GreexRule"))){
			return;
		}
		
		String greexRuleXML = orderApprovalRuleElem.getAttribute("GreexRule");
		
		Element greexElement = YFCDocument.getDocumentFor(greexRuleXML).getDocument().getDocumentElement();
		// The parsed element belongs to another document and must be imported before it can be
		// appended.
		greexElement = (Element)orderApprovalRuleElem.getOwnerDocument().importNode(greexElement,true);
		orderApprovalRuleElem.appendChild(greexElement);
		
		// Removing the attribute keeps only the element form of the rule.
		orderApprovalRuleElem.removeAttribute("GreexRule");
	}
	
	private void adjustOutputElement(Element greexRuleEle) {
		// Matches Return elements at any depth inside the rule.
		NodeList nodeList = greexRuleEle.getElementsByTagName("Return");
		for(int j=0; j<nodeList.getLength(); j++){
			Element node = (Element) nodeList.item(j);
			
			adjustOutputValueInsideReturn(node);
		}
		
	}
	
	
	private void adjustConditionElement(Element greexRuleEle) {
		Element condition = getFirstChildElementWithTagName(greexRuleEle, "Condition");
		
		if(condition == null){
			return;
		}
		
		Element rootGroup = getFirstChildElementWithTagName(condition,"Group");
		if(rootGroup!=null){			
			// Groups are wrapped before expressions; both searches run under the root group, so
			// the root group itself is never wrapped.
			convertObjectsIntoWrappers(rootGroup, "Group");
			convertObjectsIntoWrappers(rootGroup, "Expression");
		}
	}
		
		
	private void adjustOutputValueInsideReturn(Element returnElement) {
		
		Element value = getFirstChildElementWithTagName(returnElement,"Value");
		if(value==null){
			return;
		}
		
		String output = value.getAttribute("output");
		// getAttribute returns an empty string, not null, for a missing attribute.
		if(YFCCommon.isStringVoid(output)){
			return;
		}
		
		Element outputElement = YFCDocument.getDocumentFor(output).getDocument().getDocumentElement();
		if(outputElement == null){
			return;
		}
		
		outputElement = (Element)value.getOwnerDocument().importNode(outputElement,true);
		value.appendChild(outputElement);
		value.removeAttribute("output");
		
	}

	private void convertObjectsIntoWrappers(Element rootGroup, String objectTagName) {
		NodeList expElList = rootGroup.getElementsByTagName(objectTagName);
		
		// The NodeList is live, but wrapping keeps each element under the root, so the count and
		// order stay the same while the loop runs.
		for(int j=0; j<expElList.getLength(); j++) {
			Element expEl = (Element)expElList.item(j);
			
			if("Expression".equals(objectTagName)){
				// An expression's text is moved into its Value attribute before it is wrapped.
				adjustExpressionElement(expEl);
			}
		
			Element objectParent = (Element)expEl.getParentNode();
			if(objectParent == null){
				continue;
			}
				
			Element wrapper = rootGroup.getOwnerDocument().createElement("Wrapper");
			wrapper.setAttribute("WrapperType", objectTagName);
			// The wrapper takes the element's place first and then adopts it, so position among
			// siblings is kept.
			objectParent.replaceChild(wrapper, expEl);
			wrapper.appendChild(expEl);
		}
	}
	
	
	private void adjustExpressionElement(Element expElement) {
		if(expElement == null){
			return;
		}
		
		String text = expElement.getTextContent();
		if(text == null){
			return;
		}
		
		expElement.setAttribute("Value", text);
		// Clearing the text leaves the value only in the attribute.
		expElement.setTextContent("");
	}

	
	

	private Element getFirstChildElementWithTagName(Element node, String tagName) {
		// Searches all descendants, not just direct children, and returns the first in document
		// order or null.
		NodeList tagList = node.getElementsByTagName(tagName);
		Element tag = null;
		if(tagList.getLength()>0){
			tag = (Element)tagList.item(0);
		}
		return tag;
	}

	/**
	 * Calls a mashup.
	 * 
	 * 
	 * @param mashupID
	 *            the mashup id
	 * @param parameters
	 *            - the parameters passed in as an element
	 * @param context
	 *            - the context used for the mashup call
	 * @return the element returned by the mashup call.
	 */
	protected Element invokeMashup(final String mashupID,
			final Element parameters, final SCUIContext context) {
		return (Element) SCUIMashupHelper.invokeMashup(mashupID,
				parameters, context);
	}

	/**
	 * Method to allow subclasses to massage the input document prior to invoking
	 * the mashup.
	 * 
	 * @param input
	 *            the input document
	 * @param context
	 *            the current SCUIContext
	 * @return the massaged input document.
	 */
	protected Element massageInput(final Element input,
			final SCUIContext context) {
		return input;
	}

	/**
	 * Method to allow subclasses to massage the output document prior to
	 * exposing in the UIContext.
	 * 
	 * @param output
	 *            the output document
	 * @param context
	 *            the current SCUIContext
	 * @return the massaged output document.
	 */
	protected Element massageOutput(final Element output,
			final SCUIContext context) {
		return output;
	}

	/**
	 * Validates the mashup is configured on the action
	 * 
	 * @param context
	 *            the SCUIContext to use when reporting any exceptions.
	 * @param throwException
	 *            if true an <code>SCUIException</code> will be thrown.
	 * @return - true if the mashup is set else false.
	 * 
	 * @throws SCUIException
	 */
	protected boolean validateMashup(final SCUIContext context,
			final boolean throwException) {
		if (SCUIUtils.isVoid(getMashupId())) {
			// With throwException false a missing id only yields false.
			if (!throwException) {
				return false;
			}
			final SCUIException uiException = new SCUIException(
					"no mashup id provided for action.");

			uiException.setAttribute("actionId",
					ActionContext.getContext().getName());
			throw (uiException);
		}
		return true;
	}

	/**
	 * Method to allow subclasses to process the output document.
	 * 
	 * @param output
	 *            the output document
	 * @param context
	 *            the current UI context
	 */
	protected void processOutput(final Element output,
			final SCUIContext context) {
		if (!SCUIUtils.isVoid(getOutputNs())) {
			context.setAttribute(getOutputNs(), output);
		}
	}

	/**
	 * Gets the namespace for the data that should be sent to the mashup
	 * 
	 * @return the input name space.
	 */
	public String getInputNs() {
		return (inputNs);
	}

	/**
	 * Sets the name space for the data that should be send to the mashup
	 * 
	 * @param inputNs
	 *            the input name space.
	 */
	public void setInputNs(final String inputNs) {
		this.inputNs = inputNs;
	}

	/**
	 * Gets the name space for the data to be stored in the context when the
	 * mashup returns.
	 * 
	 * @return the output name space.
	 */
	public String getOutputNs() {
		return (outputNs);
	}

	/**
	 * Sets the name space for the data to be stored in the context when the
	 * mashup returns.
	 * 
	 * @param outputNs
	 *            the output name space.
	 */
	public void setOutputNs(final String outputNs) {
		this.outputNs = outputNs;
	}

	/**
	 * Gets the unique id of the mashup being stored.
	 * 
	 * @return the mashup id.
	 */
	public String getMashupId() {
		return mashupId;
	}

	/**
	 * Sets the unique id of the mashup being run.
	 * 
	 * @param mashupId
	 *            the unique id for the mashup.
	 */
	public void setMashupId(final String mashupId) {
		this.mashupId = mashupId;
	}

}
