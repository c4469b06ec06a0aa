/*
 * Base type for units of work whose run method returns a boolean and may throw either of the
 * engine's two checked exceptions.
 */
package com.DV.roamshield.engine.interfaces;

import com.DV.roamshield.engine.exceptions.RequestSentToServerException;
import com.DV.roamshield.engine.exceptions.TalralixEngineException;

public abstract class SystemRunnableTask {

	public abstract boolean run() throws RequestSentToServerException, TalralixEngineException;

}
