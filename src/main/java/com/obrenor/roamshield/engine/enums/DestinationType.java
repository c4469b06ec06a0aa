/*
 * Names three destination device types and maps text back to one of them.
 */
package com.obrenor.roamshield.engine.enums;

public enum DestinationType {
	
	LANDLINE("landline"),
	PC("PC"),
	TABLET("Tablet");
	
	private String value;

	public String getValue() {
		return value;
	}

	private DestinationType(String value) {
		this.value = value;
	}
	
	/**
	 * 
	 * convert a server string obtained to destinationtype
	 * 
	 * @param pw value
	 * @return the converted value
	 * */
	public static DestinationType convert(String pw) {
		
		// Both sides are lower-cased, so "LandLine" or "pc" match. Text matching none of the three
		// returns null rather than a default, and a null argument throws NullPointerException.
		return
		pw.toLowerCase().equals(DestinationType.LANDLINE.getValue().toLowerCase()) 										? DestinationType.LANDLINE :
		pw.toLowerCase().equals(DestinationType.PC.getValue().toLowerCase()) 						? DestinationType.PC:
		pw.toLowerCase().equals(DestinationType.TABLET.getValue().toLowerCase())  					? DestinationType.TABLET:
		
		null;
		
	}
	
}
