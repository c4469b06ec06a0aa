package com.DV.roamshield.engine.interfaces;

import android.content.Context;

public interface ITalralixApplication {
	/**
	 * This method simply gives an instance of ITalralixEngine which could be used
	 * for communicating with the engine.
	 */
	public ITalralixEngine getTalralixEngine(Context context);
}
