package com.obrenor.roamshield.engine.callbacks;

import com.obrenor.roamshield.engine.holders.Credentials;

/**
 * Engine-side hooks for authentication on hello, SIM swap or removal, geo events, home versus
 * abroad MCC, and roaming changes. As an interface with no defaults, an implementer must supply
 * every method.
 */
public interface IInternalEngineListener {
	
	
	/**
	 * 
	 * called by the engine when the Authentication state of the service is 
	 * true.
	 * 
	 * @param credentials, the credentials used to authenticate with server 
	 * */
	public void authenticatedOnHello(Credentials credentials);
	
	/**
	 * 
	 * user has changed his sim card...
	 * 
	 * */
	public void userChangedSim();
	
	/**
	 * 
	 * user has removed his sim card...
	 * 
	 * */
	public void userRemovedSim();
	
	
	/**
	 * call back to indicate that a geo event has been triggered
	 * */
	public void geoEvent();
	
	
	/**
	 * call back to indicate that the device has changed to a home network
	 * 
	 * @param mcc the new home mcc
	 * */
	public void mccHomeEvent(String mcc);
	
	
	/**
	 * call back to indicate that the device has changed to a abroad network
	 * 
	 * @param mcc the new abroad mcc
	 * */
	public void mccAbroadEvent(String mcc);
	
	/**
	 * 
	 * call back to indicate that if device is roaming (not on its original network) or not
	 * 
	 * @param flag if currently roaming or not...
	 * */
	public void roamingStateChanged(boolean flag);
	
	
	
}
