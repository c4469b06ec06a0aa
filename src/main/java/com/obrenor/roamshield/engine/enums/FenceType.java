package com.obrenor.roamshield.engine.enums;

/**
 * 
 * enum of fence types
 * 
 * */
public enum FenceType {
	
	/**
	 * Constants are lowercase, so valueOf accepts only "in", "out" and "inout" exactly.
	 */
	in,
	out,
	inout;

}
