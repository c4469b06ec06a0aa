/*
 * Runnable that passes a call-state change to the engine, skipping it when the call id is empty or
 * the engine is null.
 */
package com.DV.roamshield.engine.runnable;

import com.DV.roamshield.engine.enums.CallStatus;
import com.DV.roamshield.engine.interfaces.ITalralixEngine;

/**
 * On call state changed
 *
 */
public class CallStateInformer implements Runnable
{
	private ITalralixEngine engine;
	private String number;
	private CallStatus callStatus;
	private String callUdid;

	public CallStateInformer(ITalralixEngine engine, String number, CallStatus callStatus, String callUdid)
	{
		this.engine = engine;
		this.number = number;
		this.callStatus = callStatus;
		this.callUdid = callUdid;
	}

	@Override
	public void run()
	{
		// callUdid must not be null, as it is read before the engine check.
		if (!callUdid.equalsIgnoreCase("") && engine != null)
		{
			engine.onCallStateChanged(number, callStatus, callUdid);
		}
	}

}
