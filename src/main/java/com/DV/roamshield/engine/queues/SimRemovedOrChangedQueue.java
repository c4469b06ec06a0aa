/*
 * Holds the latest SIM removal or SIM change event in one slot, guarded by lock. push overwrites
 * the slot and pop returns the event and clears it. Saving writes the simple class name, %%SS and
 * the event's serialization. Restoring asks SimRemovedMessage and then SimChangedMessage whether
 * the payload is theirs and rebuilds whichever claims it.
 */
package com.DV.roamshield.engine.queues;

import com.DV.roamshield.engine.messages.SimChangedMessage;
import com.DV.roamshield.engine.messages.SimRemovedMessage;
import com.DV.roamshield.engine.messages.interfaces.ISimRemovedOrChangedMessage;
import com.DV.roamshield.engine.queues.interfaces.AbstractQueue;

public class SimRemovedOrChangedQueue extends AbstractQueue<ISimRemovedOrChangedMessage> {
    private ISimRemovedOrChangedMessage queue;
    private Object lock = new Object();

    @Override
    public boolean push(ISimRemovedOrChangedMessage entity) {
        synchronized (lock) {
            // Each push overwrites the held event, so only the latest removal or change remains
            // until pop.
            queue = entity;
            return true;
        }
    }

    @Override
    public ISimRemovedOrChangedMessage pop() {
        synchronized (lock) {
            ISimRemovedOrChangedMessage res = queue;
            queue = null;
            return res;
        }
    }

    @Override
    public int getSize() {
        synchronized (lock) {
            return (queue == null) ? 0: 1;
        }
    }

    @Override
    public String serialize() {
        synchronized (lock) {
            StringBuilder sb = new StringBuilder();
            if (queue != null) {
                sb.append(getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1) + "%%SS");
                String data = queue.serialize();
                sb.append(data);
            }
            return sb.toString();
        }
    }

    @Override
    public void deserialize(String data) {
        synchronized (lock) {
            if (data != null) {
                String[] queueElements = data.split("%%\\S\\S");
                // Needs exactly two parts. SimRemovedMessage is probed before SimChangedMessage. A
                // payload neither recognises leaves the slot as it was, as does any text without
                // the marker.
                if ((queueElements != null) && (queueElements.length == getSerializableValuesCount())) {
                    SimRemovedMessage removedMsg = new SimRemovedMessage();
                    SimChangedMessage changedMsg = new SimChangedMessage();
                    if (removedMsg.isInstanceOfThisClass(queueElements[1])) {
                        removedMsg.deserialize(queueElements[1]);
                        queue = removedMsg;
                    } else if (changedMsg.isInstanceOfThisClass(queueElements[1])) {
                        changedMsg.deserialize(queueElements[1]);
                        queue = changedMsg;
                    }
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
        // Always false, so this queue cannot be identified from saved text by this check.
        return false;
    }
}
