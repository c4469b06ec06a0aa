/*
 * Holds a server response state together with a did string. With the no-argument constructor the
 * did starts as an empty string, not null, and the state starts as null.
 */
package com.obrenor.roamshield.engine.holders;

import com.obrenor.roamshield.engine.enums.ServerResponse;

public class ActivateSessionResponse {
	private ServerResponse		responseState;
	private String				did					= "";

	public ActivateSessionResponse() {
	}

	public ActivateSessionResponse(ServerResponse responseStatus, String did) {
		this.responseState = responseStatus;
		// Stores did exactly as given, so it can be null here.
		this.did = did;
		
	}

	public ServerResponse getResponseState() {
		return responseState;
	}

	public void setResponseState(ServerResponse responseState) {
		this.responseState = responseState;
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}
}
