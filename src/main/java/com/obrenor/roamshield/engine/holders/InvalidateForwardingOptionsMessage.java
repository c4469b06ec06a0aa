/*
 * Carries only an id, with the name set to ServerResponse.INVALIDATE_FORWARDING_OPTIONS.
 */
package com.obrenor.roamshield.engine.holders;

import com.obrenor.roamshield.engine.enums.ServerResponse;

public class InvalidateForwardingOptionsMessage extends AbstractMessage {

	public InvalidateForwardingOptionsMessage(String id) {
		super();
		this.id = id;
		this.name = ServerResponse.INVALIDATE_FORWARDING_OPTIONS.getValue();
	}


}
