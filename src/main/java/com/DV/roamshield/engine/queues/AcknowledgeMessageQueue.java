/*
 * Keeps at most one pending AcknowledgeMessage and saves or restores that slot as text. Later
 * pushes fold their ids into the message already held. serialize writes the simple class name, the
 * marker %%SS and the message's own serialization. deserialize splits on that marker and rebuilds
 * the message from the second part. Every method except isInstanceOfThisClass holds lock while
 * touching the slot, so push, pop and serialize cannot interleave.
 */
package com.DV.roamshield.engine.queues;

import com.DV.roamshield.engine.messages.AcknowledgeMessage;
import com.DV.roamshield.engine.queues.interfaces.AbstractQueue;

public class AcknowledgeMessageQueue extends AbstractQueue<AcknowledgeMessage> {
    private AcknowledgeMessage queue;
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
    public void deserialize(String serialized) {
        synchronized (lock) {
            if (serialized != null) {
                // The pattern matches %%SS and also any other %% followed by two non-whitespace
                // characters. Exactly two parts (name, payload) are required; any other count
                // leaves the slot as it was.
                String[] split = serialized.split("%%\\S\\S");
                if ((split != null) && (split.length == getSerializableValuesCount())) {
                    AcknowledgeMessage message = new AcknowledgeMessage();
                    message.deserialize(split[1]);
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
        String[] queueElements = data.split("%%\\S\\S");
        return (queueElements != null) && (queueElements.length > 0) && (queueElements[0].equals(getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1)));
    }

    @Override
    public boolean push(AcknowledgeMessage ackMessage) {
        synchronized (lock) {
            // A message with an empty id list is dropped, yet push still returns true. Otherwise a
            // later push adds its ids to the held message's getIds() collection instead of
            // replacing the held message.
            if (ackMessage.getIds().size() > 0) {
                if (queue == null) {
                    queue = ackMessage;
                } else {
                    queue.getIds().addAll(ackMessage.getIds());
                }
            }
            return true;
        }
    }

    @Override
    public AcknowledgeMessage pop() {
        synchronized (lock) {
            AcknowledgeMessage ackMsg = queue;
            queue = null;
            return ackMsg;
        }
    }

    @Override
    public int getSize() {
        synchronized (lock) {
            return ((queue == null) ? 0 : 1);
        }
    }
}
