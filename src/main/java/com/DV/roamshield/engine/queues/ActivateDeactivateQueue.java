/*
 * Holds at most one pending activation or deactivation and settles a conflicting second push
 * instead of queueing it. push fills an empty slot, clears the slot when a deactivation follows a
 * held activation, and rejects any other second push, leaving the held message in place. The slot
 * is saved as the simple class name, %%SS and the message's serialization. It is restored by
 * probing which message type the payload belongs to. All slot access is guarded by lock.
 */
package com.DV.roamshield.engine.queues;

import com.DV.roamshield.engine.messages.ActivateMessage;
import com.DV.roamshield.engine.messages.DeactivateMessage;
import com.DV.roamshield.engine.messages.interfaces.IActivateDeactivateMessage;
import com.DV.roamshield.engine.queues.interfaces.AbstractQueue;

public class ActivateDeactivateQueue extends AbstractQueue<IActivateDeactivateMessage> {
    private IActivateDeactivateMessage queue;
    private Object lock = new Object();

    @Override
    public boolean push(IActivateDeactivateMessage entity) {
        synchronized (lock) {
            boolean res = false;
            if (queue == null) {
                queue = entity;
                res = true;
            } else {
                if ((queue instanceof ActivateMessage) && (entity instanceof DeactivateMessage)) {
                    // a pending activation is cancelled by a deactivation
                    queue = null;
                    res = true;
                } else {
                    // An activation after a held deactivation returns false and the deactivation
                    // is kept. The same happens when both messages are activations or both are
                    // deactivations, because res stays false.
                    if ((queue instanceof DeactivateMessage) && (entity instanceof ActivateMessage)) {
                        res = false;
                    }
                }
            }
            return res;
        }
    }

    @Override
    public IActivateDeactivateMessage pop() {
        synchronized (lock) {
            IActivateDeactivateMessage entity = queue;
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
                // The split must give exactly two parts. ActivateMessage is probed first, and a
                // payload that neither type claims leaves the slot unchanged.
                if ((queueElements != null) && (queueElements.length == getSerializableValuesCount())) {
                    ActivateMessage activateMessage = new ActivateMessage();
                    DeactivateMessage deactivateMessage = new DeactivateMessage();
                    if (activateMessage.isInstanceOfThisClass(queueElements[1])) {
                        activateMessage.deserialize(queueElements[1]);
                        queue = activateMessage;
                    } else if (deactivateMessage.isInstanceOfThisClass(queueElements[1])) {
                        deactivateMessage.deserialize(queueElements[1]);
                        queue = deactivateMessage;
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
        // Always false, so this queue's saved text is never recognised through this check.
        return false;
    }
}
