package com.obrenor.roamshield.engine.holders;

import com.obrenor.roamshield.engine.enums.ServerResponse;

/**
 * Carries closing text; the name is always the SESSION_CLOSED response value.
 */
public class SessionClosedMessage extends AbstractMessage{

    public String text;

    public SessionClosedMessage(String id, String text){
        this.id = id;
        this.name = ServerResponse.SESSION_CLOSED.getValue();
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
