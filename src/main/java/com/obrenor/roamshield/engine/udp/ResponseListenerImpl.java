/*
 * Holds the reply for one pending request. It accepts an incoming object only if that object's
 * reqID equals its own id, compared without regard to case, and records it for a caller that
 * polls.
 */
package com.obrenor.roamshield.engine.udp;

import com.obrenor.roamshield.engine.RLog;
import com.obrenor.roamshield.engine.interfaces.IRMSCommunicableObject;

public class ResponseListenerImpl implements IResponseListener
{
    private static final String TAG = ResponseListenerImpl.class.getSimpleName();
    private String reqId = "";
    private boolean isResponseReceived = false;
    private IRMSCommunicableObject response = null;

    public ResponseListenerImpl(String reqId) {
        this.reqId = reqId;
    }

    @Override
    public synchronized void handleResponse(IRMSCommunicableObject response) {
        RLog.da(TAG, "handleResponse() " + response.toString());
        String id = response.getString("reqID", "");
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
