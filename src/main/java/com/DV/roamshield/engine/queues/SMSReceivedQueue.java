/*
 * Bounded FIFO of received SMS messages, capped at MAX_SIZE, that can be saved to text and
 * restored from it. push appends until ten messages are held and then refuses, and pop takes the
 * oldest. All list access happens under lock. serialize writes the simple class name, followed by
 * %%SS and one serialized message for each entry in queue order.
 */
package com.DV.roamshield.engine.queues;

import com.DV.roamshield.engine.messages.SMSReceivedMessage;
import com.DV.roamshield.engine.queues.interfaces.AbstractQueue;

import java.util.LinkedList;

public class SMSReceivedQueue extends AbstractQueue<SMSReceivedMessage> {
    public static final int MAX_SIZE = 10;
    private LinkedList<SMSReceivedMessage> queue = new LinkedList<>();
    private Object lock = new Object();

    @Override
    public String serialize() {
        synchronized (lock) {
            StringBuilder sb = new StringBuilder();
            if ((queue != null) && (queue.size() > 0)) {
                sb.append(getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1));
                for (SMSReceivedMessage msg : queue) {
                    sb.append("%%SS" + msg.serialize());
                }
            }
            return sb.toString();
        }
    }

    @Override
    public void deserialize(String data) {
        synchronized (lock) {
            if (data != null) {
                // For messages A and B the saved text is SMSReceivedQueue%%SSA%%SSB, which splits
                // to [name, A, B]. Index 0 is skipped and each later part becomes a message.
                // Restoring replaces the whole list, and the cap is not applied here.
                String[] queueElements = data.split("%%\\S\\S");
                if ((queueElements != null) && (queueElements.length >= 2)) {
                    queue = new LinkedList<>();
                    for (int i = 1; i < queueElements.length; i++) {
                        SMSReceivedMessage message = new SMSReceivedMessage();
                        message.deserialize(queueElements[i]);
                        queue.add(message);
                    }
                }
            }
        }
    }

    @Override
    public int getSerializableValuesCount() {
        return 0;
    }

    @Override
    public boolean isInstanceOfThisClass(String data) {
        String[] queueElements = data.split("%%\\S\\S");
        return (queueElements != null) && (queueElements.length > 0) && (queueElements[0].equals(getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1)));
    }

    @Override
    public boolean push(SMSReceivedMessage entity) {
        synchronized (lock) {
            // Once ten messages are held, push returns false and the message is not added.
            return (queue.size() >= MAX_SIZE) ? false : queue.add(entity);
        }
    }

    @Override
    public SMSReceivedMessage pop() {
        synchronized (lock) {
            // LinkedList.removeFirst throws NoSuchElementException on an empty list, so check
            // getSize first.
            return queue.removeFirst();
        }
    }

    @Override
    public int getSize() {
        synchronized (lock) {
            return queue.size();
        }
    }
}
