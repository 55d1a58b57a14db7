package com.obbenor.sbc.common.customerassignment;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.ui.web.framework.SCUIException;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.obbenor.ui.web.platform.struts.SCUIXAPIMashupAction;
import com.opensymphony.xwork2.ActionContext;

import java.util.Iterator;

import org.w3c.dom.Element;

@SuppressWarnings("serial")
public class SBCProcessGetCustomerListForAssignment extends SCUIXAPIMashupAction {

	/**
	 * MASHUPERROR - signals a mashup issue
	 */
	public static final String MASHUPERROR = "MASHUPERROR";

	/**
	 * APIERROR - signals an API Call Issues
	 */
	public static final String APIERROR = "APIERROR";

	/**
	 * serialVersionUID - the action is serializable
	 */
	public static final long serialVersionUID = -8168476287032205925L;

	/**
	 * Service ID of the mashup triggered by this action
	 */
	public String mashupId = null;

	/**
	 * Name of input model holding the mashup input XML
	 */
	public String inputNs = null;

	/**
	 * Name of output model holding the mashup output XML
	 */
	public String outputNs = null;

	/**
	 * Set by massageInput and read by invokeMashup, so massageInput must run first within the same
	 * request; it is never reset to false.
	 */
	public boolean isAssignmentsPresent = false;
	
	/**
	 * Holds the original assignment input; massageOutput copies billing info into it and returns
	 * it as the result.
	 */
	public Element assignmentInput = null;
	
	/**
	 * Invokes the mashup only when the input has at least one customer to query.
	 */
	@Override
	protected Element invokeMashup(Element inputEl, SCUIContext uiContext) {
		// Returns null when no CustomerID was found, so massageOutput receives null and returns
		// the assignments unchanged.
		if (isAssignmentsPresent)
			return (Element) SCUIMashupHelper.invokeMashup(getMashupId(),
					inputEl, uiContext);
		else
			return null;
	}

	/**
	 * Builds a customer query with an Or of the CustomerIDs of the assignments.
	 */
	protected Element massageInput(Element input, final SCUIContext uiContext) {
		// The input is kept before a new root is built, because the returned Customer query
		// replaces it as the mashup input.
		this.assignmentInput = input;
		Element customer = SCXmlUtils.createDocument("Customer").getDocumentElement();
		Element complexQuery = SCXmlUtils.createChild(customer, "ComplexQuery");
		Element or = SCXmlUtils.createChild(complexQuery, "Or");
		Iterator it = SCXmlUtils.getChildren(input);
		while (it.hasNext()) {
			Element assignmentElement = (Element) it.next();
			String customerId = assignmentElement.getAttribute("CustomerID");
			// A fresh Exp is built for each child, but only imported when the child has a
			// CustomerID.
			Element exp = SCXmlUtils.createDocument("Exp").getDocumentElement();
			// Assignments with a missing or empty CustomerID are left out of the query.
			if (customerId != null && !customerId.equals("")) {
				exp.setAttribute("Name", "CustomerID");
				exp.setAttribute("Value", customerId);
				// importElement adds a copy under the Or, so each matching assignment adds one
				// CustomerID clause.
				SCXmlUtils.importElement(or, exp);
			}
		}
		// At least one Exp under the Or means there is something to query.
		Iterator orElemIterator = SCXmlUtils.getChildren(or);
		if(orElemIterator.hasNext())
			this.isAssignmentsPresent = true;
		return customer;
	}

	/**
	 * Copies each customer's billing info into the matching assignments.
	 */
	protected Element massageOutput(Element output, final SCUIContext uiContext) {
		if (output != null) {
			// The returned value is not used; the loop below walks every child.
			SCXmlUtils.getChildElement(output, "Customer");
			Iterator it = SCXmlUtils.getChildren(output);
			while (it.hasNext()) {
				Element customerElem = (Element) it.next();
				String customerId = customerElem.getAttribute("CustomerID");
				Element buyerOrg = SCXmlUtils.getChildElement(customerElem,
						"BuyerOrganization");
				// Assumes each customer has a BuyerOrganization child with BillingPersonInfo; if
				// one is missing, a null element is passed on.
				Element billingInfo = SCXmlUtils.getChildElement(buyerOrg,
						"BillingPersonInfo");
				Iterator assignmentIterator = SCXmlUtils.getChildren(assignmentInput);
				while (assignmentIterator.hasNext()) {
					Element customerAssgnElem = (Element) assignmentIterator.next();
					String customerIdToCompare = customerAssgnElem
							.getAttribute("CustomerID");
					// Assignments without a CustomerID never receive billing info.
					if (customerIdToCompare != null && !customerIdToCompare.equals("")) {
						// Every assignment with the same CustomerID gets its own copy, so
						// duplicate assignments for one customer are all filled.
						if (customerId.equals(customerIdToCompare))
							SCXmlUtils.importElement(customerAssgnElem, billingInfo);
					}

				}
			}
		}
		// The augmented assignment list is returned rather than the customer list, so callers see
		// assignments with billing info added.
		return assignmentInput;
	}

	/**
	 * perform a check on the mashupId value contained in action configuration
	 * 
	 * @param throwEx - if set to true an exception is thrown otherwise the method
	 * returns.
	 * @return false if the mashupId value is not supplied, else true
	 */
	protected boolean validateMashup(SCUIContext uiContext,
			final boolean throwEx) {
		if (SCUIUtils.isVoid(getMashupId())) {
			if (!throwEx) {
				return false;
			} else {
				// prepare additional hash map containing information about the
				// exception
				SCUIException uiException = new SCUIException("no mashup id provided for action.");
				uiException.setAttribute("actionId", ActionContext.getContext().getName());

				throw (uiException);
			}
		} else
			return true;
	}

	/**
	 * this method places the calculated output into the model (configured using
	 * the outputNs property)
	 * 
	 * @param outputEl  - element containing the output XML data
	 * @param uiContext - context of the user interface
	 */
	protected void processOutput(final Element outputEl,
			final SCUIContext uiContext) {
		if (!SCUIUtils.isVoid(getOutputNs())) {
			uiContext.setAttribute(getOutputNs(), outputEl);
		}
	}

	/**
	 * get value of the inputNs property
	 * 
	 * @return value of the inputNs property
	 */
	public String getInputNs() {
		return inputNs;
	}

	/**
	 * set the value of the inputNs property
	 * 
	 * @param namespace
	 *            model namespace that contains the data that is used for the
	 *            input for the specified mashup call
	 */
	public void setInputNs(final String namespace) {
		this.inputNs = namespace;
	}

	/**
	 * get value of the outputNs property
	 * 
	 * @return value of the namespace property
	 */
	public String getOutputNs() {
		return outputNs;
	}

	/**
	 * set value of the outputNs
	 * 
	 * @param namespace
	 *            model namespace that contains the data that is returned by this
	 *            action.
	 */
	public void setOutputNs(final String namespace) {
		this.outputNs = namespace;
	}

	/**
	 * get the mashup id
	 * 
	 * @return id of the mashup to invoke
	 */
	@Override
	public String getMashupId() {
		return mashupId;
	}

	/**
	 * set the mashup id
	 * 
	 * @param mashupId
	 *            set the id of the mashup that is going to be invoked from this
	 *            action
	 */
	public void setMashupId(final String mashupId) {
		this.mashupId = mashupId;
	}
}
