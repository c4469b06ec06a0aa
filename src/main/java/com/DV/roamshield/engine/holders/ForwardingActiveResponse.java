/*
 * Message reporting forwarding status as a boolean, which is set at construction and can be
 * changed later.
 */
package com.DV.roamshield.engine.holders;

import com.DV.roamshield.engine.enums.ServerResponse;

public class ForwardingActiveResponse extends AbstractMessage{

	private boolean forwardingStatus;

	
	public ForwardingActiveResponse(String id, boolean forwardingStatus){
		this.id = id;
		this.forwardingStatus = forwardingStatus;
		// The name always comes from FORWARDING_ACTIVE, whatever the status value is.
		this.name = ServerResponse.FORWARDING_ACTIVE.getValue();
	}


	public boolean isForwardingStatus() {
		return forwardingStatus;
	}


	public void setForwardingStatus(boolean forwardingStatus) {
		this.forwardingStatus = forwardingStatus;
	}

	
	
	
	
}
