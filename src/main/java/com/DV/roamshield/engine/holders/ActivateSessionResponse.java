/*
 * Pairs a ServerResponse state with a did string, using plain getters and setters. With the no-arg
 * constructor, did starts as "" and responseState starts null.
 */
package com.DV.roamshield.engine.holders;

import com.DV.roamshield.engine.enums.ServerResponse;

public class ActivateSessionResponse {

	private ServerResponse responseState;
	private String did = "";

	public ActivateSessionResponse(){}
	
	public ActivateSessionResponse(ServerResponse responseStatus, String did){
		this.responseState = responseStatus;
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
