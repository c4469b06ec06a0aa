/*
 * Declares a timer contract for running a SystemRunnableTask after a delay, in a waiting or plain
 * form, and for cancelling.
 */
package com.DV.roamshield.engine.interfaces;

public interface ISystemTimer {

	public void scheduleAndWaitFor(SystemRunnableTask runnable, long delay);
	
	public void schedule(SystemRunnableTask runnable, long delay);

	public void cancel();

}
