package com.obrenor.roamshield.engine.enums;

/**
 * 
 * enums used for status on a destination...
 * */
public enum DestinationStatus {
	
	/**
	 * Only the forward mapping exists. No method turns "On" or "Off" back into a constant.
	 */
	ON ("On"),
	OFF ("Off");
	
	/**
	 * 
	 * the enum's value
	 * */
	private String value;
	
	/**
	 * The status value
	 * 
	 * @return the destination status string value
	 * */
	public String getValue() {
		return this.value;
	}
	
	/**
	 * 
	 * the constructor
	 * 
	 * @param value
	 * 	the enum's constant value
	 * */
	private DestinationStatus(String value) {
		
		this.value = value;
	}

}
