/*
 * Deprecated single-slot holder for an AuthResponseMessage: push replaces whatever is held and
 * always returns true, and pop hands it out and clears the slot. The field is accessed without a
 * lock. serialize returns null and deserialize does nothing, so a pending response is not
 * persisted.
 */
package com.DV.roamshield.engine.queues;

import com.DV.roamshield.engine.messages.AuthResponseMessage;
import com.DV.roamshield.engine.queues.interfaces.AbstractQueue;

@Deprecated
public class AuthResponseQueue extends AbstractQueue<AuthResponseMessage> {
    private AuthResponseMessage queue;

    @Override
    public boolean push(AuthResponseMessage entity) {
        queue = entity;
        return true;
    }

    @Override
    public AuthResponseMessage pop() {
        AuthResponseMessage entity = queue;
        queue = null;
        return entity;
    }

    @Override
    public int getSize() {
        return (queue == null) ? 0 : 1 ;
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
