/*
 * Runnable that reports a call-forwarding change, with its flag and its send-immediately choice,
 * to the engine; a null engine makes it do nothing.
 */
package com.DV.roamshield.engine.runnable;

import com.DV.roamshield.engine.RLog;
import com.DV.roamshield.engine.exceptions.RequestSentToServerException;
import com.DV.roamshield.engine.exceptions.TalralixEngineException;
import com.DV.roamshield.engine.interfaces.ITalralixEngine;

public class ForwardingChangesInformer implements Runnable
{
	private static final String TAG = ForwardingChangesInformer.class.getSimpleName();

	private ITalralixEngine engine;
	private boolean cfi;
	private boolean sendImmidiately;

	public ForwardingChangesInformer(ITalralixEngine engine, boolean cfi, boolean sendImmidiately)
	{
		this.engine = engine;
		this.cfi = cfi;
		this.sendImmidiately = sendImmidiately;
	}

	@Override
	public void run()
	{
		if (engine != null)
		{
			try
			{
				// Both engine exceptions are caught and their messages passed to RLog, so the task
				// ends without rethrowing; other runtime exceptions still reach the running
				// thread.
				engine.onCallForwardingChanged(cfi, sendImmidiately);
			}
			catch (RequestSentToServerException e)
			{
				RLog.d(TAG, e.getMessage());
			}
			catch (TalralixEngineException e)
			{
				RLog.d(TAG, e.getMessage());
			}
		}
	}

}
