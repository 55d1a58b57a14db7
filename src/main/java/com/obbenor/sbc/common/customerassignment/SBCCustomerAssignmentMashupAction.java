package com.obbenor.sbc.common.customerassignment;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.ui.web.framework.SCUIException;
import com.obbenor.ui.web.framework.SCUIMashupException;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.obbenor.ui.web.platform.struts.SCUIAction;
import com.obbenor.ui.web.platform.utils.SCUIXAPIActionUtils;
import com.opensymphony.xwork2.ActionContext;
import com.yantra.yfc.ui.backend.util.APIManager;

import java.util.Iterator;

import org.w3c.dom.Element;

/**
 * Invokes the configured mashup once for each child element of the input
 * and collects the results under a single output element.
 */
@SuppressWarnings("serial")
public class SBCCustomerAssignmentMashupAction  extends SCUIAction{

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
	 * method supports
	 */
	public String requestMethodSupported = null;
	
	/**
	 * @return the requestMethodSupported
	 */
	public String getRequestMethodSupported() {
		return requestMethodSupported;
	}

	/**
	 * @param requestMethodSupported the requestMethodSupported to set
	 */
	public void setRequestMethodSupported(String requestMethodSupported) {
		this.requestMethodSupported = requestMethodSupported;
	}

	/**
	 * Order matters: the output root is named after the input before massageInput runs, so it
	 * keeps the original root name even if massageInput replaces the element.
	 */
	protected final String onExecute(final SCUIContext uiContext) {
		// check mashupId
		validateMashup(uiContext, true);

		// get input xml from input model
		Element inputEl = SCUIXAPIActionUtils.getInputElement(uiContext, getInputNs());
		Element outputEl = SCXmlUtils.createDocument(inputEl.getNodeName())
		.getDocumentElement();
		// massageInput
		inputEl = massageInput(inputEl, uiContext);

		try {
			// invoke the mashup for each child of the input
			Iterator itr= SCXmlUtils.getChildren(inputEl);
			// One mashup call per child of the massaged input; a root with no children yields an
			// empty output root with no calls made.
			while(itr.hasNext()){
				Element apiInputElement = (Element)itr.next();
				// A mashup failure on any child aborts the loop, so results from earlier children
				// are dropped and the error code is returned.
				Element apiOutputElement =  invokeMashup(apiInputElement, uiContext);
				// Results are appended in input order, each under the shared output root.
				SCXmlUtils.importElement(outputEl, apiOutputElement); 
			}
			
			
			
			outputEl = massageOutput(outputEl,uiContext);

			// process output
			processOutput(outputEl, uiContext);

			// return success
			return "success";

		} catch (SCUIMashupException mashupEx) {
			// return a mashup exception
			uiContext.replaceAttribute("SCUI_EXCEPTION_ATTR", mashupEx);
			// The exception is stored under the framework's exception attribute, replacing any
			// earlier one, so the error result can read it.
			return MASHUPERROR;
		} catch (APIManager.XMLExceptionWrapper xme) {
			// return an API exception
			uiContext.replaceAttribute("SCUI_EXCEPTION_ATTR", xme);
			return APIERROR;
		}
	}

	/**
	 * Invoke the configured mashup
	 * 
	 * @param inputEl
	 *          mashup input XML
	 * @param uiContext
	 *          context of the SCUI framework
	 * @return result of the mashup
	 */
	protected Element invokeMashup(final Element inputEl,
			final SCUIContext uiContext) {
		// Subclasses override this to change or skip the call per child element.
		return (Element) SCUIMashupHelper.invokeMashup(getMashupId(), inputEl,
				uiContext);
	}

	/**
	 * process the mashup call input the default implementation does no massaging
	 * of the mashup call input
	 * 
	 * @param input
	 *          value of the mashup call input that is going to be passed
	 * @param uiContext
	 *          context of the SCUI framework
	 * @return the massaged mashup call input that will be passed into the mashup
	 */
	protected Element massageInput(Element input, final SCUIContext uiContext) {
		return input;
	}
	
	protected Element massageOutput(Element output, final SCUIContext uiContext) {
		return output;
	}

	/**
	 * perform a check on the mashupId value contained in action configuration
	 * 
	 * @param throwEx
	 *          if set to true an exception is thrown otherwise the method
	 *          returns.
	 * @return false if the mashupId value is not supplied, else true
	 */
	protected boolean validateMashup(final SCUIContext uiContext, boolean throwEx) {
		// Both null and void ids count as missing.
		if (SCUIUtils.isVoid(getMashupId())) {
			if (!throwEx) {
				return false;
			} else {
				// prepare additional hash map containing information about the
				// exception
				SCUIException uiException = new SCUIException(
				"no mashup id provided for action.");
				uiException.setAttribute("actionId",
				ActionContext.getContext().getName());

				throw (uiException);
			}
		} else
			return true;
	}

	/**
	 * this method places the calculated output into the model (configured using
	 * the outputNs property)
	 * 
	 * @param outputEl
	 *          element containing the output XML data
	 * @param uiContext
	 *          context of the user interface
	 */
	protected void processOutput(final Element outputEl,
			final SCUIContext uiContext) {
		// With no outputNs configured, the result is built but never stored anywhere.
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
	 *          model namespace that contains the data that is used for the input
	 *          for the specified mashup call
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
	 *          model namespace that contains the data that is returned by this
	 *          action.
	 */
	public void setOutputNs(final String namespace) {
		this.outputNs = namespace;
	}

	/**
	 * get the mashup id
	 * 
	 * @return id of the mashup to invoke
	 */
	public String getMashupId() {
		return mashupId;
	}

	/**
	 * set the mashup id
	 * 
	 * @param mashupId
	 *          set the id of the mashup that is going to be invoked from this
	 *          action
	 */
	public void setMashupId(final String mashupId) {
		this.mashupId = mashupId;
	}
}
