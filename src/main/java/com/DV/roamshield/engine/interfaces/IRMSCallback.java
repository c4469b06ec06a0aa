package com.DV.roamshield.engine.interfaces;

/**
 * Callback interface
 *
 */
public interface IRMSCallback {

	/**
	 * This method implements callback logic
	 *
	 * @param arg
	 */
	public void execute(Object arg);
}
