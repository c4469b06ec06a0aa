/*
 * Runnable that reports a call forwarding change to the engine, passing the cfi flag and whether
 * to send immediately. When the engine is null it does nothing.
 */
package com.obrenor.roamshield.engine.runnable;

import com.obrenor.roamshield.engine.RLog;
import com.obrenor.roamshield.engine.exceptions.RequestSentToServerException;
import com.obrenor.roamshield.engine.exceptions.TalralixEngineException;
import com.obrenor.roamshield.engine.interfaces.ITalralixEngine;

public class ForwardingChangesInformer implements Runnable {
	
	private static final String TAG = ForwardingChangesInformer.class.getSimpleName();
	
	private ITalralixEngine engine;
	private boolean cfi;
	private boolean sendImmidiately;
	
	public ForwardingChangesInformer(ITalralixEngine engine, boolean cfi, boolean sendImmidiately) {
		this.engine = engine;
		this.cfi = cfi;
		this.sendImmidiately = sendImmidiately;
	}
	
	@Override
	public void run() {
		if (this.engine != null) {
			try {
				engine.onCallForwardingChanged(cfi, sendImmidiately);
			} catch (RequestSentToServerException e) {
				RLog.d(TAG, e.getMessage());
			} catch (TalralixEngineException e) {
				RLog.d(TAG, e.getMessage());
			}
		}
	}

}
