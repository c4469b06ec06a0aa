package com.obrenor.roamshield.engine.enums;

/**
 * A plain selector with no attached value. The constant names themselves are its only text form.
 */
public enum EngineType {
	
	/**
	 * 
	 * get the regular engine
	 * 
	 * */
	REGULAR,
	
	/**
	 * 
	 * get the D and V engine
	 * 
	 * */
	D_AND_V

}
