package com.obrenor.roamshield.engine.holders;

import com.obrenor.roamshield.engine.enums.ServerResponse;

/**
 * Holds only an id; the name is fixed to SESSION_OPENED.
 */
public class SessionOpenedMessage extends AbstractMessage{

    public SessionOpenedMessage(String id){
        this.id = id;
        this.name = ServerResponse.SESSION_OPENED.getValue();
    }
}
