/*
 * Callback contract for matching an asynchronous reply to one request by its id, and letting the
 * caller poll for that reply.
 */
package com.obrenor.roamshield.engine.udp;

import com.obrenor.roamshield.engine.interfaces.IRMSCommunicableObject;

public interface IResponseListener
{
    public void handleResponse(IRMSCommunicableObject iRMSCommunicableObject);
    
    public boolean isResponseReceived();
    
    public IRMSCommunicableObject getResponse();
    
    public String getReqId();
}
