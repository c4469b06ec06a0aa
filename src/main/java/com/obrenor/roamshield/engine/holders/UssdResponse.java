package com.obrenor.roamshield.engine.holders;

/**
 * Outcome of dialling a call-forwarding code: whether it succeeded, and the network's text.
 */
public class UssdResponse {

	private boolean result;
	private String response;

	public UssdResponse(boolean result, String response) {
		this.result = result;
		this.response = response;
	}

	public boolean isResult() {
		return result;
	}

	public String getResponse() {
		return response;
	}
}
