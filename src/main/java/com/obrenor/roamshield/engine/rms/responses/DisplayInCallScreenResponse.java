package com.obrenor.roamshield.engine.rms.responses;

import com.obrenor.roamshield.engine.enums.ServerResponse;
import com.obrenor.roamshield.engine.holders.AbstractMessage;

/**
 * Message that shows an in-call screen. The message name is always DISPLAY_IN_CALL_SCREEN.
 */
public class DisplayInCallScreenResponse extends AbstractMessage {
	private String callerId = "";
	private String callerName = "";
	private String callUdid = "";

	public DisplayInCallScreenResponse(String id,String callerId, String callerName, String callUdid) {
		this.id = id;
		this.name = ServerResponse.DISPLAY_IN_CALL_SCREEN.getValue();
		// The "" defaults are replaced by the arguments as given, so null values stay null.
		this.callerId = callerId;
		this.callerName = callerName;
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
	
	/**
	 * @return the callerId
	 */
	public String getCallerId() {
		return callerId;
	}

	/**
	 * @param callerId
	 *            the callerId to set
	 */
	public void setCallerId(String callerId) {
		this.callerId = callerId;
	}

	/**
	 * @return the callerName
	 */
	public String getCallerName() {
		return callerName;
	}

	/**
	 * @param callerName
	 *            the callerName to set
	 */
	public void setCallerName(String callerName) {
		this.callerName = callerName;
	}
}
