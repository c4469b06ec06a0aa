/*
 * Runs engine tasks on one java.util.Timer thread, either once after a delay or repeatedly while
 * the caller blocks until the task reports completion. Cancelling discards the timer and sets the
 * field to null. That null is also the signal the blocking loop waits for.
 */
package com.obrenor.roamshield.engine;

import com.obrenor.roamshield.engine.exceptions.RequestSentToServerException;
import com.obrenor.roamshield.engine.exceptions.TalralixEngineException;
import com.obrenor.roamshield.engine.interfaces.ISystemTimer;
import com.obrenor.roamshield.engine.interfaces.SystemRunnableTask;

import java.util.Timer;
import java.util.TimerTask;

public class SystemTimer implements ISystemTimer {

	private static final String TAG = SystemTimer.class.getSimpleName();
	volatile Timer utilTimer = new Timer();

	@Override
	public void cancel() {

		// Reading the volatile field once lets the null check and cancel act on the same timer
		// even if another thread clears the field meanwhile.
		Timer timer = utilTimer;
		if (timer!=null) {
			timer.cancel();
			utilTimer = null;
		}

	}

	@Override
	public void schedule(final SystemRunnableTask task, long delay) {
		
		TimerTask timerTask = new TimerTask() {
			
			@Override
			public void run() {
			
				try {
					RLog.d(TAG, "In Timer");
					task.run();
				} catch (RequestSentToServerException e) {

				} catch (TalralixEngineException e) {
					e.printStackTrace();
				}
			}
		};

		utilTimer.schedule(timerTask, delay);
	}

	@Override
	public void scheduleAndWaitFor(final SystemRunnableTask task, long period) {
		
		TimerTask timerTask = new TimerTask() {
			
			@Override
			public void run() {
			
				try {
					RLog.d(TAG, "In Timer");
					boolean isDone = task.run();
					
					if(isDone){
						SystemTimer.this.cancel();
					}
					
				} catch (RequestSentToServerException e) {

				} catch (TalralixEngineException e) {
					e.printStackTrace();
				} catch (RuntimeException e) {
					// Cancelling before rethrowing clears the field, so the waiting caller stops
					// polling.
					SystemTimer.this.cancel();
					throw e;
				}
			}
		};

		utilTimer.schedule(timerTask, 0, period);
		
		
		// The caller polls every period/3 ms, for example every 300 ms when the period is 900; an
		// interrupt restores the flag and returns while the timer keeps running.
		while(utilTimer != null){
			try {
				Thread.sleep((int)(period/3));
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
				return;
			}
		}
	}
	
}
