/*
 * Message holding an exit-now flag, named with the EXIT server response value; the constructor
 * sets the flag and setExitNow can change it later.
 */
package com.obrenor.roamshield.engine.rms.responses;

import com.obrenor.roamshield.engine.enums.ServerResponse;
import com.obrenor.roamshield.engine.holders.AbstractMessage;

public class ExitNowResponse extends AbstractMessage {
	private boolean isExitNow = false;
	
	public ExitNowResponse(String id, boolean exitNow) {
		this.id = id;
		this.name = ServerResponse.EXIT.getValue();
		this.isExitNow = exitNow; 
	}

	/**
	 * @return the isExitNow
	 */
	public boolean isExitNow() {
		return isExitNow;
	}

	/**
	 * @param isExitNow the isExitNow to set
	 */
	public void setExitNow(boolean isExitNow) {
		this.isExitNow = isExitNow;
	}
}
