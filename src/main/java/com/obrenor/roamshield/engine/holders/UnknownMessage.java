package com.obrenor.roamshield.engine.holders;

public class UnknownMessage extends AbstractMessage {

    /**
     * Keeps the received name as is, not a ServerResponse value.
     */
    public UnknownMessage(String id, String name) {
        this.id = id;
        this.name = name;
    }

}
