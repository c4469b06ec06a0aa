/*
 * Carries a caller id in the inherited id field and a forwarding flag, with the name set to
 * ServerResponse.FORWARDING_ACTIVE.
 */
package com.obrenor.roamshield.engine.holders;

import com.obrenor.roamshield.engine.enums.ServerResponse;

public class ForwardingActiveResponse extends AbstractMessage {

	private boolean forwardingStatus = false;
	
	public ForwardingActiveResponse(String callerId, boolean forwardingStatus) {
		super();
		this.id = callerId;
		this.forwardingStatus = forwardingStatus;
		this.name = ServerResponse.FORWARDING_ACTIVE.getValue();
	}

	public boolean isForwardingStatus() {
		return forwardingStatus;
	}

	public void setForwardingStatus(boolean forwardingStatus) {
		this.forwardingStatus = forwardingStatus;
	}
	
}
