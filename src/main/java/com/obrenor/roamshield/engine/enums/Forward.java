package com.obrenor.roamshield.engine.enums;

/**
 * What to do with an activated call. getValue is the forwarding option sent to the server;
 * toString is the constant name, so valueOf reads the stored form back.
 */
public enum Forward {

	KEEP("keep"),
	FORWARD("forward");

	private String value;

	public String getValue() {
		return value;
	}

	private Forward(String value) {
		this.value = value;
	}
}
