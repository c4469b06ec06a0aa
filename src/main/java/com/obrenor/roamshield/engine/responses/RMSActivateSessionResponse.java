package com.obrenor.roamshield.engine.responses;

import com.obrenor.roamshield.engine.enums.ServerResponse;
import com.obrenor.roamshield.engine.holders.AbstractMessage;

import java.util.List;

/**
 * ActivateSession reply: status, messages and the DID, which is empty unless the reply gives one.
 */
public class RMSActivateSessionResponse extends AbstractResponse {

	private String did = "";

	public RMSActivateSessionResponse() {
	}

	public RMSActivateSessionResponse(ServerResponse response, List<AbstractMessage> messages, String did) {
		this.response = response;
		this.messages = messages;
		this.did = did;
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}
}
