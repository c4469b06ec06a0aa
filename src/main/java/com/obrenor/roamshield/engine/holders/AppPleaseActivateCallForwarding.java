/*
 * Message holder carrying a did, an iccid and an int command timeout. Its constructor sets the
 * message name itself, so it always matches this message kind.
 */
package com.obrenor.roamshield.engine.holders;

import com.obrenor.roamshield.engine.enums.ServerResponse;

public class AppPleaseActivateCallForwarding extends AbstractMessage {
	private String did;
	private String iccid;
	private int commandTimeout;
	
	public AppPleaseActivateCallForwarding(String id, String did, String iccid, int commandTimeout) {
		super();
		this.id = id;
		this.did = did;
		this.iccid = iccid;
		// The name is taken from the ServerResponse value rather than from the caller, so the kind
		// cannot be mislabelled at construction.
		this.name = ServerResponse.APP_PLEASE_ACTIVATE_CALL_FORWARDING.getValue();
		this.commandTimeout = commandTimeout;
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getIccid() {
		return iccid;
	}

	public void setIccid(String iccid) {
		this.iccid = iccid;
	}

	public int getCommandTimeout() {
		return commandTimeout;
	}

	public void setCommandTimeout(int commandTimeout) {
		this.commandTimeout = commandTimeout;
	}
	

}
