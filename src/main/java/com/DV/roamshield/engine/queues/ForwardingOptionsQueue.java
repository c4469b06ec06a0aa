/*
 * Keeps only the latest ForwardingOptionsMessage: push overwrites the slot and always returns
 * true, and pop returns the held message and clears the slot. serialize writes the simple class
 * name, %%SS and the message's serialization, or an empty string when the slot is empty.
 * deserialize reverses that format. Slot access is synchronized on lock, while
 * isInstanceOfThisClass only inspects its argument.
 */
package com.DV.roamshield.engine.queues;

import com.DV.roamshield.engine.messages.ForwardingOptionsMessage;
import com.DV.roamshield.engine.queues.interfaces.AbstractQueue;

public class ForwardingOptionsQueue extends AbstractQueue<ForwardingOptionsMessage> {
    private ForwardingOptionsMessage queue;
    private Object lock = new Object();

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
                // Only an exact two-part split (name, payload) builds a new message. Empty input,
                // or a payload that contains %% followed by two non-whitespace characters, leaves
                // the held message as it was.
                String[] queueElements = data.split("%%\\S\\S");
                if ((queueElements != null) && (queueElements.length == getSerializableValuesCount())) {
                    ForwardingOptionsMessage message = new ForwardingOptionsMessage();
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
        // Compares the text before the first marker with the simple class name, so output from
        // serialize above is recognised. An empty string splits into one empty part and gives
        // false.
        String[] queueElements = data.split("%%\\S\\S");
        return (queueElements != null) && (queueElements.length > 0) && (queueElements[0].equals(getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1)));
    }

    @Override
    public boolean push(ForwardingOptionsMessage entity) {
        synchronized (lock) {
            queue = entity;
            return true;
        }
    }

    @Override
    public ForwardingOptionsMessage pop() {
        synchronized (lock) {
            ForwardingOptionsMessage entity = queue;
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
}
