/*
 * Bounded first-in first-out buffer of SMS messages waiting to be sent, at most MAX_SIZE entries,
 * with each operation under one lock. push refuses with false when full, pop removes the oldest,
 * and the saved form is the simple class name followed by %%SS and one message text per entry.
 */
package com.obrenor.roamshield.engine.queues;

import com.obrenor.roamshield.engine.messages.SendSMSMessage;
import com.obrenor.roamshield.engine.queues.interfaces.AbstractQueue;

import java.util.LinkedList;

public class SendSMSQueue extends AbstractQueue<SendSMSMessage> {

	public final static int MAX_SIZE = 10;

	private LinkedList<SendSMSMessage> queue;
	private Object lock = new Object();

	public SendSMSQueue() {
		queue = new LinkedList<SendSMSMessage>();
	}

	@Override
	public boolean push(SendSMSMessage element) {
		synchronized (lock) {
			boolean added;
			if (queue.size() >= MAX_SIZE)
				added = false;
			else {
				queue.add(element);
				added = true;
			}
			return added;
		}
	}

	@Override
	public SendSMSMessage pop() {
		synchronized (lock) {
			// Throws NoSuchElementException when empty, so getSize should be checked before
			// popping.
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
			if (queue != null && queue.size() > 0) {
				sb.append(getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1));
				for (SendSMSMessage msg : queue)
					sb.append("%%SS" + msg.serialize());
			}
			return sb.toString();
		}
	}

	@Override
	public void deserialize(String serialized) {
		synchronized (lock) {
			if (serialized != null) {
				String split[] = serialized.split("%%\\S\\S");
				// Needs the name and at least one message; the list is then rebuilt in the saved
				// order, and other input keeps the current entries.
				if (split != null && split.length >= 2) {

					queue = new LinkedList<SendSMSMessage>();
					for (int i = 1; i < split.length; i++) {
						SendSMSMessage message = new SendSMSMessage();
						message.deserialize(split[i]);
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
	public boolean isInstanceOfThisClass(String serialized) {
		return false;
	}
}
