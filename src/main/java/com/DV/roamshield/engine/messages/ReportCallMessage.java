/*
 * Mutable holder for a caller id, a CallStatus and a call udid string, filled by the
 * three-argument constructor or by setters and read back through getters.
 */
package com.DV.roamshield.engine.messages;

import com.DV.roamshield.engine.enums.CallStatus;

public class ReportCallMessage {
	
	private String callerId;
	private CallStatus callStatus;
	private String callUdid;

	/**
	 * All three fields stay null until set.
	 */
	public ReportCallMessage() {
	}

	public ReportCallMessage(String callerId, CallStatus callStatus, String callUdid) {
		this.callerId = callerId;
		this.callStatus = callStatus;
		this.callUdid = callUdid;
	}

	public String getCallerId() {
		return callerId;
	}

	public void setCallerId(String callerId) {
		this.callerId = callerId;
	}

	public CallStatus getCallStatus() {
		return callStatus;
	}

	public void setCallStatus(CallStatus callStatus) {
		this.callStatus = callStatus;
	}

	public String getCallUdid() {
		return callUdid;
	}

	public void setCallUdid(String callUdid) {
		this.callUdid = callUdid;
	}
}
