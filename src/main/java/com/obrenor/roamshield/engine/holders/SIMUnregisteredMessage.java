package com.obrenor.roamshield.engine.holders;

import com.obrenor.roamshield.engine.enums.ServerResponse;

/**
 * Tells the engine that its SIM was unregistered; the name is always the SIM_UNREGISTERED response
 * value.
 */
public class SIMUnregisteredMessage extends AbstractMessage {

	private String text;

	public SIMUnregisteredMessage(String id, String text) {
		this.id = id;
		this.name = ServerResponse.SIM_UNREGISTERED.getValue();
		this.text = text;
	}
}
