/*
 * Message with only an id, whose name is fixed from the INVALIDATE_FORWARDING_OPTIONS constant.
 */
package com.DV.roamshield.engine.holders;

import com.DV.roamshield.engine.enums.ServerResponse;

public class InvalidateForwardingOptionsMessage extends AbstractMessage{

	public InvalidateForwardingOptionsMessage(String id){
		this.id = id;
		this.name = ServerResponse.INVALIDATE_FORWARDING_OPTIONS.getValue();
	}
	
}
