/*
 * Runnable that passes a call state change (number, status, call id) to the engine when run.
 */
package com.obrenor.roamshield.engine.runnable;

import com.obrenor.roamshield.engine.enums.CallStatus;
import com.obrenor.roamshield.engine.interfaces.ITalralixEngine;

public class CallStateInformer implements Runnable {
	private ITalralixEngine engine;
	private String number;
	private CallStatus callStatus;
	private String callUdid;

	public CallStateInformer(ITalralixEngine engine, String number, CallStatus callStatus, String callUdid) {
		this.engine = engine;
		this.number = number;
		this.callStatus = callStatus;
		this.callUdid = callUdid;
	}

	@Override
	public void run() {
		// Skips the callback when the call id is empty; a null call id throws NullPointerException
		// here, before the engine is checked.
		if (!this.callUdid.equalsIgnoreCase("")) {
			if (engine != null) {
				engine.onCallStateChanged(number, callStatus,callUdid);
			}
		}
	}
}
