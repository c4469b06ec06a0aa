/*
 * A one-method callback that receives a response as an Object, which implementations must cast.
 */
package com.obrenor.roamshield.engine.interfaces;

public interface IRMSCallback {
	
	public void execute(Object response);

}
