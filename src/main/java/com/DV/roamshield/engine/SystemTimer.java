/*
 * Runs engine tasks on a java.util.Timer background thread, either once after a delay or
 * repeatedly while the caller blocks until the task reports it is done. The utilTimer field is
 * shared by callers and timer callbacks, and setting it to null marks the timer as finished.
 */
package com.DV.roamshield.engine;

import com.DV.roamshield.engine.exceptions.RequestSentToServerException;
import com.DV.roamshield.engine.exceptions.TalralixEngineException;
import com.DV.roamshield.engine.interfaces.ISystemTimer;
import com.DV.roamshield.engine.interfaces.SystemRunnableTask;

import java.util.Timer;
import java.util.TimerTask;

public class SystemTimer implements ISystemTimer 
{
	private static final String TAG = SystemTimer.class.getSimpleName();
	
	/**
	 * Volatile so the waiting loop in scheduleAndWaitFor sees the null written by the timer
	 * thread.
	 */
	volatile Timer utilTimer = new Timer();
	
	@Override
	public void cancel()
	{
		// Reading into a local first means the null check and cancel act on the same Timer, even
		// if the field is cleared meanwhile.
		Timer timer = utilTimer;
		if (timer != null)
		{
			timer.cancel();
			utilTimer = null;
		}
	}
	
	
	@Override
	public void schedule(final SystemRunnableTask task, long delay)
	{
		TimerTask timerTask = new TimerTask() 
		{
			
			@Override
			public void run() 
			{
				try
				{
					RLog.d(TAG, "In Timer");
					// RequestSentToServerException is ignored silently and other engine exceptions
					// are only printed, so none of them escapes into the timer thread.
					task.run();
				}
				catch (RequestSentToServerException e)
				{
				} 
				catch (TalralixEngineException e) 
				{
					e.printStackTrace();
				}
			}
		};
		
		utilTimer.schedule(timerTask, delay);
	}
	
	@Override
	public void scheduleAndWaitFor(final SystemRunnableTask task, long period) 
	{
		TimerTask timerTask = new TimerTask() 
		{
			
			@Override
			public void run() 
			{
				try
				{
					RLog.d(TAG, "In Timer");
					boolean isDone = task.run();
					if (isDone)
					{
						utilTimer.cancel();
						utilTimer = null;
					}
				}
				catch (RequestSentToServerException e)
				{
				} 
				catch (TalralixEngineException e) 
				{
					e.printStackTrace();
				}
				catch (RuntimeException e)
				{
					e.printStackTrace();
				}
			}
		};

		utilTimer.schedule(timerTask, 0, period);
		
		// block until the task reports it is done and the timer is cleared
		while (utilTimer != null)
		{
			try {
				// Polls at a third of the period, for example every 300 ms for a 900 ms period; a
				// period under 3 gives a zero sleep.
				Thread.sleep((int)(period / 3));
			} catch (InterruptedException e) {
				e.printStackTrace();
				// Restores the interrupt flag and stops the timer so the task stops repeating once
				// the caller returns.
				Thread.currentThread().interrupt();
				cancel();
				return;
			}
		}
	}
}
