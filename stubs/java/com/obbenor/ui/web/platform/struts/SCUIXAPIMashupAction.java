/*
 * Stand-in for the host web framework: not the real host. The action that runs the mashup its
 * configuration names: input from the request, massageInput, invokeMashup, massageOutput, and the
 * output on the context under outputNs.
 */
package com.obbenor.ui.web.platform.struts;

import com.obbenor.ui.web.framework.SCUIMashupException;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.ui.web.platform.utils.SCUIXAPIActionUtils;
import com.yantra.yfc.ui.backend.util.APIManager;

import org.w3c.dom.Element;

public class SCUIXAPIMashupAction extends SCUIAction {
	private String mashupId;
	private String inputNs;
	private String outputNs;

	@Override
	protected String onExecute(SCUIContext uiContext) {
		try {
			Element input = massageInput(SCUIXAPIActionUtils.getInputElement(uiContext, getInputNs()), uiContext);
			Element output = massageOutput(invokeMashup(input, uiContext), uiContext);
			if (getOutputNs() != null) {
				uiContext.setAttribute(getOutputNs(), output);
			}
			return fetchActionResult(input, output, uiContext);
		} catch (SCUIMashupException e) {
			uiContext.replaceAttribute("SCUI_EXCEPTION_ATTR", e);
			return MASHUPERROR;
		} catch (APIManager.XMLExceptionWrapper e) {
			uiContext.replaceAttribute("SCUI_EXCEPTION_ATTR", e);
			return APIERROR;
		}
	}

	protected Element massageInput(Element input, SCUIContext uiContext) {
		return input;
	}

	protected Element invokeMashup(Element input, SCUIContext uiContext) {
		return (Element) SCUIMashupHelper.invokeMashup(getMashupId(), input, uiContext);
	}

	protected Element massageOutput(Element output, SCUIContext uiContext) {
		return output;
	}

	protected String fetchActionResult(Element input, Element output, SCUIContext uiContext) {
		return SUCCESS;
	}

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
}
