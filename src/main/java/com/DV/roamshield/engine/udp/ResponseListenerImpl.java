/*
 * Holds the reply for a single request. handleResponse stores a response only when its reqID field
 * matches, ignoring case, the id given at construction. The synchronized getters let another
 * thread poll isResponseReceived and then read getResponse.
 */
package com.DV.roamshield.engine.udp;

import com.DV.roamshield.engine.RLog;
import com.DV.roamshield.engine.interfaces.IRMSCommunicableObject;

public class ResponseListenerImpl implements IResponseListener {

	private static final String TAG = ResponseListenerImpl.class.getSimpleName();
	
	private String reqId = "";
	
	private boolean isResponseReceived = false;
	
	private IRMSCommunicableObject response = null;
	
	public ResponseListenerImpl(String requestId) {
		reqId = requestId;
	}

	@Override
	public synchronized void handleResponse(IRMSCommunicableObject response) {
		// response must be non-null, because toString is called before any check.
		RLog.da(TAG, "handleResponse() "+response.toString());
		String id = response.getString("reqID", "");
		// A reply with a non-matching id is only logged, so the listener keeps waiting.
		if (reqId.equalsIgnoreCase(id)) {
			this.response = response;
			isResponseReceived = true;
			RLog.da(TAG, "handleResponse() store response as received");
		}
	}

	@Override
	public synchronized boolean isResponseReceived() {
		return isResponseReceived;
	}

	@Override
	public synchronized IRMSCommunicableObject getResponse() {
		return response;
	}

	@Override
	public String getReqId() {
		return reqId;
	}

}
