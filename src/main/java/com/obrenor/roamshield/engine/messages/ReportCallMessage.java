/*
 * Carries a caller id, a CallStatus and a call udid as a mutable bean. Unlike the restorable
 * messages, it implements no interface and has no string serialization, so its fields are set only
 * through the full constructor or the setters.
 */
package com.obrenor.roamshield.engine.messages;

import com.obrenor.roamshield.engine.enums.CallStatus;

public class ReportCallMessage{
	private String callerId;
	private CallStatus callStatus;
	private String callUdid;

	public ReportCallMessage(){}


	public ReportCallMessage(String callerId, CallStatus callStatus, String callUdid) {
		super();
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
