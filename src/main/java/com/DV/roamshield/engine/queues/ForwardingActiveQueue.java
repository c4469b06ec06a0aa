/*
 * Holds the most recent ForwardingActiveMessage in a single slot: each push replaces the previous
 * one, and pop returns it and clears the slot. The slot is saved as the simple class name, the
 * marker %%SS and the message's serialization, or as an empty string when nothing is held. Reads
 * and writes of the slot are synchronized on lock.
 */
package com.DV.roamshield.engine.queues;

import com.DV.roamshield.engine.messages.ForwardingActiveMessage;
import com.DV.roamshield.engine.queues.interfaces.AbstractQueue;

public class ForwardingActiveQueue extends AbstractQueue<ForwardingActiveMessage> {
    private ForwardingActiveMessage queue;
    private Object lock = new Object();

    @Override
    public boolean push(ForwardingActiveMessage entity) {
        synchronized (lock) {
            queue = entity;
            return true;
        }
    }

    @Override
    public ForwardingActiveMessage pop() {
        synchronized (lock) {
            ForwardingActiveMessage entity = queue;
            queue = null;
            return entity;
        }
    }

    @Override
    public int getSize() {
        synchronized (lock) {
            return (queue == null) ? 0 : 1;
        }
    }

    @Override
    public String serialize() {
        synchronized (lock) {
            StringBuilder sb = new StringBuilder();
            if (queue != null) {
                sb.append(getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1) + "%%SS");
                sb.append(queue.serialize());
            }
            return sb.toString();
        }
    }

    @Override
    public void deserialize(String data) {
        synchronized (lock) {
            if (data != null) {
                // Splits on %% plus two non-whitespace characters. Only a result of exactly two
                // parts restores a message, so an empty string, or a payload that contains such a
                // sequence, leaves the slot untouched.
                String[] queueElements = data.split("%%\\S\\S");
                if ((queueElements != null) && (queueElements.length == getSerializableValuesCount())) {
                    ForwardingActiveMessage message = new ForwardingActiveMessage();
                    message.deserialize(queueElements[1]);
                    queue = message;
                }
            }
        }

    }

    @Override
    public int getSerializableValuesCount() {
        return 2;
    }

    @Override
    public boolean isInstanceOfThisClass(String data) {
        return false;
    }
}
