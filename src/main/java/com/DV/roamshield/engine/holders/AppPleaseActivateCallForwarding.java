/*
 * Holds one request for the app to turn on call forwarding, carrying an id, a did, an iccid and a
 * command timeout. All fields but id and name can be changed through setters after construction.
 */
package com.DV.roamshield.engine.holders;

import com.DV.roamshield.engine.enums.ServerResponse;

public class AppPleaseActivateCallForwarding extends AbstractMessage{

	private String did;
	private String iccid;
	private int commandTimeout;


	
	public AppPleaseActivateCallForwarding(String id, String did, String iccid, int commandTimeout){
		this.id = id;
		this.did = did;
		this.iccid = iccid;
		// The name is taken from the enum constant, not from a parameter, so it is the same for
		// every instance.
		this.name =  ServerResponse.APP_PLEASE_ACTIVATE_CALL_FORWARDING.getValue();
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
