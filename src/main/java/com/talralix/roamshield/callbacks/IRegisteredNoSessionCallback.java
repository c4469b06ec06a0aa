package com.talralix.roamshield.callbacks;

/**
 * Called by EngineListener when the engine state becomes REGISTERED_NO_SESSION.
 */
public interface IRegisteredNoSessionCallback
{
	public void onRegisteredNoSession();
}
