/*
 * Deprecated single-slot holder: push overwrites any unpopped request and always returns true, pop
 * empties the slot, and no lock guards the field. Saving does nothing here, since serialize
 * returns null and deserialize ignores its input, so a held request is not carried across a save
 * and restore.
 */
package com.DV.roamshield.engine.queues;

import com.DV.roamshield.engine.messages.AuthRequestMessage;
import com.DV.roamshield.engine.queues.interfaces.AbstractQueue;

@Deprecated
public class AuthRequestQueue extends AbstractQueue<AuthRequestMessage> {
    AuthRequestMessage queue;

    @Override
    public boolean push(AuthRequestMessage entity) {
        queue = entity;
        return true;
    }

    @Override
    public AuthRequestMessage pop() {
        AuthRequestMessage entity = queue;
        queue = null;
        return entity;
    }

    @Override
    public int getSize() {
        return (queue == null) ? 0 : 1;
    }

    @Override
    public String serialize() {
        return null;
    }

    @Override
    public void deserialize(String data) {
    }

    @Override
    public int getSerializableValuesCount() {
        return 0;
    }

    @Override
    public boolean isInstanceOfThisClass(String data) {
        return false;
    }
}
