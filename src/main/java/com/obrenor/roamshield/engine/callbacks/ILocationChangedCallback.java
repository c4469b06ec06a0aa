package com.obrenor.roamshield.engine.callbacks;

import android.content.Context;
import android.location.Location;

import com.obrenor.roamshield.engine.interfaces.IEngineWrapper;

/**
 * Has a single abstract method, so a lambda or method reference can implement it.
 */
public interface ILocationChangedCallback {
	
	
	/**
	 * called by the engine when a location change event is detected
	 * 
	 * @param context the current application context
	 * @param engineWrapper the current engine wrapper
	 * @param location the current detected location
	 * 
	 * */
	public void locationChanged(Context context, IEngineWrapper engineWrapper, Location location);

}
