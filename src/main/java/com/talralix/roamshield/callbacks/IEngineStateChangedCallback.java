package com.talralix.roamshield.callbacks;

/**
 * Once set on EngineListener, it receives every engine state change instead of the default
 * navigation.
 */
public interface IEngineStateChangedCallback
{
	public void onEngineStateChanged( String engineState );
}
