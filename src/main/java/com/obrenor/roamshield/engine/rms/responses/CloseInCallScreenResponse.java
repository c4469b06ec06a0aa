/*
 * Message carrying the identifier of a call whose in-call screen should close; the constructor
 * names it with the CLOSE_IN_CALL_SCREEN server response value.
 */
package com.obrenor.roamshield.engine.rms.responses;

import com.obrenor.roamshield.engine.enums.ServerResponse;
import com.obrenor.roamshield.engine.holders.AbstractMessage;

public class CloseInCallScreenResponse extends AbstractMessage {
	private String callUdid = "";
	
	public CloseInCallScreenResponse(String id,String callUdid) {
		this.id = id;
		// The name comes from the response enum, so callers cannot choose it.
		this.name = ServerResponse.CLOSE_IN_CALL_SCREEN.getValue();
		this.callUdid = callUdid;
	}


	/**
	 * @return the callUdid
	 */
	public String getCallUdid() {
		return callUdid;
	}
	
	/**
	 * @param callUdid the callUdid to set
	 */
	public void setCallUdid(String callUdid) {
		this.callUdid = callUdid;
	}
}
