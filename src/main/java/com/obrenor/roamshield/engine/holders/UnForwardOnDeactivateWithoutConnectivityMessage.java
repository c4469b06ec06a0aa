package com.obrenor.roamshield.engine.holders;

import com.obrenor.roamshield.engine.enums.ServerResponse;

/**
 * The name is always the UNFORWARD_ON_DEACTIVATE_WITHOUT_CONNECTIVITY response value.
 */
public class UnForwardOnDeactivateWithoutConnectivityMessage extends AbstractMessage {

    private String displayIfWrongICCID;
    private String iccid;
    private String command;

    /**
     * iccid and display text go through their setters, so neither getter returns null; command is
     * stored as given.
     */
    public UnForwardOnDeactivateWithoutConnectivityMessage(String id, String iccid, String display_if_wrong_iccid, String command){

        this.id = id;
        this.setIccid(iccid);
        this.setDisplayIfWrongICCID(display_if_wrong_iccid);
        this.name = ServerResponse.UNFORWARD_ON_DEACTIVATE_WITHOUT_CONNECTIVITY.getValue();
        this.command = command;
    }

    public String getDisplayIfWrongICCID() {
        return displayIfWrongICCID;
    }

    public void setDisplayIfWrongICCID(String displayIfWrongICCID) {
        // Null is stored as an empty string, here and in setIccid.
        this.displayIfWrongICCID = displayIfWrongICCID == null ? "" : displayIfWrongICCID;
    }

    public String getIccid() {
        return iccid;
    }

    public void setIccid(String iccid) {
        this.iccid = iccid == null ? "" : iccid;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }
}
