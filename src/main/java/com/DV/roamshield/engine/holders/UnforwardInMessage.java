/*
 * Asks for call forwarding to be removed on one ICCID after a delay. It carries an id, the name
 * from ServerResponse.UA_UNFORWARD_IN, the delay and the ICCID.
 */
package com.DV.roamshield.engine.holders;

import com.DV.roamshield.engine.enums.ServerResponse;

public class UnforwardInMessage extends AbstractMessage {

	/**
	 * The time to wait before unforwarding.
	 */
	private long delay;
	/**
	 * ICCID where call forwarding should be removed.
	 */
	private String iccid;

	/**
	 * Delay is stored unchecked, so zero or negative values pass through exactly as given.
	 */
	public UnforwardInMessage(String id, long delay, String iccid) {
		this.id = id;
		this.name = ServerResponse.UA_UNFORWARD_IN.getValue();
		this.delay = delay;
		this.iccid = iccid;
	}

	public long getDelay() {
		return delay;
	}

	public void setDelay(long delay) {
		this.delay = delay;
	}

	public String getIccid() {
		return iccid;
	}

	public void setIccid(String iccid) {
		this.iccid = iccid;
	}
}
