/*
 * Single-slot holder for the latest ReportOutgoingSMS: push replaces any held report, and pop
 * returns it and empties the slot. The slot is persisted as the simple class name, %%SS and the
 * report's serialization, and it is rebuilt from the part after that marker. All slot access runs
 * under lock.
 */
package com.DV.roamshield.engine.queues;

import com.DV.roamshield.engine.messages.ReportOutgoingSMS;
import com.DV.roamshield.engine.queues.interfaces.AbstractQueue;

public class ReportOutgoingSMSQueue extends AbstractQueue<ReportOutgoingSMS> {
    private ReportOutgoingSMS queue;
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
                // Requires exactly two parts. Any other count, including the single empty part
                // that an empty string yields, keeps the current slot.
                String[] queueElements = data.split("%%\\S\\S");
                if ((queueElements != null) && (queueElements.length == getSerializableValuesCount())) {
                    ReportOutgoingSMS message = new ReportOutgoingSMS();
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
        // Always false, unlike the name check in ForwardingOptionsQueue.
        return false;
    }

    @Override
    public boolean push(ReportOutgoingSMS entity) {
        synchronized (lock) {
            queue = entity;
            return true;
        }
    }

    @Override
    public ReportOutgoingSMS pop() {
        synchronized (lock) {
            ReportOutgoingSMS entity = queue;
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
