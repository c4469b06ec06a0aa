/*
 * Carries an iccid, a text for the wrong-ICCID case and a command string, as an AbstractMessage
 * whose name is the UNFORWARD_ON_DEACTIVATE_WITHOUT_CONNECTIVITY response value.
 */
package com.DV.roamshield.engine.holders;

import com.DV.roamshield.engine.enums.ServerResponse;

public class UnForwardOnDeactivateWithoutConnectivityMessage extends  AbstractMessage{
    private String displayIfWrongICCID;
    private String iccid;
    private String command;
    
    
    public UnForwardOnDeactivateWithoutConnectivityMessage (String id, String iccid, String displayIfWrongICCID, String command) {
		super();
		this.id = id;
		// Goes through the setters so that a null iccid or display text becomes "". command is
		// assigned directly and may stay null.
		setIccid(iccid);
		setDisplayIfWrongICCID(displayIfWrongICCID);
		this.name = ServerResponse.UNFORWARD_ON_DEACTIVATE_WITHOUT_CONNECTIVITY.getValue();
		this.command = command;
	}
	public String getDisplayIfWrongICCID() {
		return displayIfWrongICCID;
	}
	public void setDisplayIfWrongICCID(String displayIfWrongICCID) {
		this.displayIfWrongICCID = displayIfWrongICCID==null? "" : displayIfWrongICCID;
	}
	public String getIccid() {
		return iccid;
	}
	public void setIccid(String iccid) {
		this.iccid = iccid==null?"":iccid;
	}
	public String getCommand() {
		return command;
	}
	public void setCommand(String command) {
		this.command = command;
	}
	
}
