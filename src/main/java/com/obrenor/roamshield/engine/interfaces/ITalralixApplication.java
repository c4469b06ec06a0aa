/*
 * Gives access to the engine and its wrapper from an Android Context. Only getEngineWrapper
 * declares exceptions: the device-support, configuration and server errors that
 * ITalralixEngine.init also declares.
 */
package com.obrenor.roamshield.engine.interfaces;

import android.content.Context;

import com.obrenor.roamshield.engine.exceptions.DeviceNotSupportedException;
import com.obrenor.roamshield.engine.exceptions.EngineMissconfiguredException;
import com.obrenor.roamshield.engine.exceptions.EngineServerError;

public interface ITalralixApplication {

	ITalralixEngine getTalralixEngine(Context context);

	IEngineWrapper getEngineWrapper(Context context) throws DeviceNotSupportedException, EngineMissconfiguredException, EngineServerError;

}
