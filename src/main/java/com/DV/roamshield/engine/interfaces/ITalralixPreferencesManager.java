/*
 * Declares one method, getInstance, returning an ITalralixPreferencesManager.
 */
package com.DV.roamshield.engine.interfaces;

public interface ITalralixPreferencesManager {
	public ITalralixPreferencesManager getInstance();
}
