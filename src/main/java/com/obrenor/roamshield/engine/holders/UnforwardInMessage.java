package com.obrenor.roamshield.engine.holders;

import com.obrenor.roamshield.engine.enums.ServerResponse;

public class UnforwardInMessage extends AbstractMessage{

    private long delay;
    private String iccid = null;

    /**
     * Unlike the deactivate-without-connectivity message, iccid is kept as given and may be null.
     */
    public UnforwardInMessage(String id, long delay, String iccid){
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
