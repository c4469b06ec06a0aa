package com.obrenor.roamshield.engine.interfaces;

import com.obrenor.roamshield.engine.exceptions.RequestSentToServerException;
import com.obrenor.roamshield.engine.exceptions.TalralixEngineException;

/**
 * This is an abstract class, not an interface, so a task cannot extend any other class. run
 * reports success as a boolean and may throw the two engine exceptions.
 */
public abstract class SystemRunnableTask {
	
	/**
	 * The action to be performed by this task.
	 * 
	 * @return true if the task was performed successfully or not.
	 * @throws TalralixEngineException 
	 */
	public abstract boolean run() throws RequestSentToServerException, TalralixEngineException;
}
