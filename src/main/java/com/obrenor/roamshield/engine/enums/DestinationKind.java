/*
 * Names three destination kinds and maps text to one of them.
 */
package com.obrenor.roamshield.engine.enums;

public enum DestinationKind {
	
	WORK("Work"),
	HOME("Home"),
	OTHER("Other");
	
	private String kind;
	
	public String getKind() {
		return kind;
	}

	private DestinationKind(String kind) {
		this.kind = kind;
	}
	
	/**
	 * Matching ignores case and falls back to OTHER: "HOME" gives HOME, "office" gives OTHER, and
	 * null throws NullPointerException.
	 */
	public static DestinationKind fromString(String kind) {
		return kind.equalsIgnoreCase(WORK.getKind()) ? WORK : kind.equalsIgnoreCase(HOME.getKind()) ? HOME : OTHER;
	}

}
