/*
 * Contract for capturing the reply that matches one request id and exposing it once received.
 */
package com.DV.roamshield.engine.udp;

import com.DV.roamshield.engine.interfaces.IRMSCommunicableObject;

public interface IResponseListener {
	
	void handleResponse(IRMSCommunicableObject response);

	boolean isResponseReceived();
	
	IRMSCommunicableObject getResponse();
	
	String getReqId();

}
