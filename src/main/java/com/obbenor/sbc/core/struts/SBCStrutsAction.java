package com.obbenor.sbc.core.struts;

import com.obbenor.ui.web.framework.SCUIException;
import com.obbenor.ui.web.framework.SCUIMashupException;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.obbenor.ui.web.platform.struts.SCUIAction;
import com.obbenor.ui.web.platform.utils.SCUIXAPIActionUtils;
import com.opensymphony.xwork2.ActionContext;
import com.yantra.yfc.ui.backend.util.APIManager;

import org.w3c.dom.Element;

/**
 * Runs one configured mashup and publishes its output under the configured output namespace.
 */
public class SBCStrutsAction extends SCUIAction{

	public static final String MASHUPERROR = "MASHUPERROR";
	public static final String APIERROR = "APIERROR";

	public String mashupId = null;
	public String inputNs = null;
	public String outputNs = null;

	public String getMashupId() {
		return mashupId;
	}

	public void setMashupId(String mashupId) {
		this.mashupId = mashupId;
	}

	public String getInputNs() {
		return inputNs;
	}

	public void setInputNs(String inputNs) {
		this.inputNs = inputNs;
	}

	public String getOutputNs() {
		return outputNs;
	}

	public void setOutputNs(String outputNs) {
		this.outputNs = outputNs;
	}

	/**
	 * @param SCUIContext object and flag for throwing exception
	 * @return returns false if no mashup id is set and throwEx is false, throws an exception if no mashup id is set and throwEx is true, otherwise true
	 * Description: This method is to validate the Mashup
	 *
	 */
	protected boolean validateMashup(SCUIContext uiContext, boolean throwEx) {

		if (SCUIUtils.isVoid(getMashupId())) {
			if (!throwEx) {
				return false;
			}

			SCUIException uiException = new SCUIException("no mashup id provided for action.");
			uiException.setAttribute("actionId", ActionContext.getContext().getName());
			throw uiException;
		}
		return true;
	}

	/**
	 * @param SCUIContext object
	 * @return returns SUCCESS or other Struts Action Constants based on mashup output
	 * Description: This method is to execute the Mashup and gives predefined outputs
	 *
	 */
	protected String onExecute(SCUIContext uiContext) {

		//Validate that a mashup id is configured, throwing if it is missing
		validateMashup(uiContext,true);

		// Validation runs outside the try, so a missing mashup id propagates as SCUIException
		// instead of becoming an error result.
		try {

			// Without an input namespace the mashup is invoked with a null input.
			Element inputEl = null;
			if (!SCUIUtils.isVoid(getInputNs())) {
				//Read the mashup input from the configured input namespace
				inputEl = SCUIXAPIActionUtils.getInputElement(uiContext, getInputNs());
			}

			Element outEl = invokeMashup(uiContext,inputEl);


			processOutput(outEl,uiContext);

			return "success";
		} catch (SCUIMashupException mashupEx) {
			// The error results expose the exception to the error view under SCUI_EXCEPTION_ATTR.
			uiContext.replaceAttribute("SCUI_EXCEPTION_ATTR", mashupEx);
			return MASHUPERROR;
		} catch (APIManager.XMLExceptionWrapper xme) {
			uiContext.replaceAttribute("SCUI_EXCEPTION_ATTR", xme);
			return APIERROR;
		}
	}

	/**
	 * @param SCUIContext object
	 * @return returns an Element
	 * Description: This method is to execute the Mashup and gives an Element object as output
	 *
	 */
	protected Element invokeMashup(SCUIContext uiContext, Element inputEl) {

		return (Element) SCUIMashupHelper.invokeMashup(getMashupId(), inputEl, uiContext);
	}

	/**
	 * @param SCUIContext object and Mashup output Element
	 * @return -
	 * Description: This method is to set the mashup output in SCUIContext
	 *
	 */
	protected void processOutput(Element outputEl, SCUIContext uiContext) {

		// Without an output namespace the mashup output is dropped.
		if (!SCUIUtils.isVoid(getOutputNs())) {
			uiContext.setAttribute(getOutputNs(), outputEl);
		}
	}
}
