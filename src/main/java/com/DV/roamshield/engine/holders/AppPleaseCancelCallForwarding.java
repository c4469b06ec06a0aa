/*
 * Holds one request for the app to cancel call forwarding, carrying an id, an iccid, a command
 * timeout and a command string. The iccid, timeout and command stay settable after construction,
 * while id and name do not.
 */
package com.DV.roamshield.engine.holders;

import com.DV.roamshield.engine.enums.ServerResponse;

public class AppPleaseCancelCallForwarding extends AbstractMessage{

	private String iccid;
	private int commandTimeout;
	private String command;


	
	public AppPleaseCancelCallForwarding(String id, String iccid, int commandTimeout, String command){
		this.id = id;
		this.iccid = iccid;
		// The name comes from the enum constant rather than from a parameter, so every instance
		// reports the same name.
		this.name =  ServerResponse.APP_PLEASE_CANCEL_CALL_FORWARDING.getValue();
		this.commandTimeout = commandTimeout;
		this.command = command;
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


	public String getCommand() {
		return command;
	}


	public void setCommand(String command) {
		this.command = command;
	}

	
	
}
