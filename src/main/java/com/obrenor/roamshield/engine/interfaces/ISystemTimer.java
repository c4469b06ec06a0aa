/*
 * Schedules SystemRunnableTask instances after an ms delay; instances come from
 * ISystem.getNewSystemTimer.
 */
package com.obrenor.roamshield.engine.interfaces;

public interface ISystemTimer {
	public void schedule(SystemRunnableTask task, long ms);
	public void scheduleAndWaitFor(SystemRunnableTask task, long ms);
	public void cancel();
}
