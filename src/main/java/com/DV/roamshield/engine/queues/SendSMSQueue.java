/*
 * Bounded FIFO of outgoing SMS requests holding at most MAX_SIZE entries. pop takes the oldest,
 * and every list access is synchronized on lock. The queue is saved as the simple class name
 * followed by %%SS and each message's serialization in order. An empty queue saves as an empty
 * string. deserialize rebuilds the list from that format.
 */
package com.DV.roamshield.engine.queues;

import com.DV.roamshield.engine.messages.SendSMSMessage;
import com.DV.roamshield.engine.queues.interfaces.AbstractQueue;

import java.util.LinkedList;

public class SendSMSQueue extends AbstractQueue<SendSMSMessage> {
    public static final int MAX_SIZE = 10;
    private LinkedList<SendSMSMessage> queue = new LinkedList<>();
    private Object lock = new Object();

    @Override
    public boolean push(SendSMSMessage entity) {
        synchronized (lock) {
            // With MAX_SIZE (10) entries held, the message is refused and false is returned.
            // Otherwise LinkedList.add appends it and returns true.
            return (queue.size() >= MAX_SIZE) ? false : queue.add(entity);
        }
    }

    @Override
    public SendSMSMessage pop() {
        synchronized (lock) {
            // Removes the oldest entry. On an empty list removeFirst throws
            // NoSuchElementException.
            return queue.removeFirst();
        }
    }

    @Override
    public int getSize() {
        synchronized (lock) {
            return queue.size();
        }
    }

    @Override
    public String serialize() {
        synchronized (lock) {
            StringBuilder sb = new StringBuilder();
            if ((queue != null) && (queue.size() > 0)) {
                sb.append(getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1));
                for (SendSMSMessage msg : queue) {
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
                String[] queueElements = data.split("%%\\S\\S");
                // Any split of two or more parts rebuilds the list from index 1 onward and
                // discards the current entries. The MAX_SIZE cap is not checked here.
                if ((queueElements != null) && (queueElements.length >= 2)) {
                    queue = new LinkedList<>();
                    for (int i = 1; i < queueElements.length; i++) {
                        SendSMSMessage message = new SendSMSMessage();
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
        return false;
    }
}
