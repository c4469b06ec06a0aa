/*
 * First-in first-out buffer of received SMS messages, capped at MAX_SIZE, with one lock guarding
 * every operation. serialize writes the simple class name followed by %%SS and each message's text
 * in queue order, and deserialize replaces the whole list with messages rebuilt from those parts.
 */
package com.obrenor.roamshield.engine.queues;

import com.obrenor.roamshield.engine.messages.SMSReceivedMessage;
import com.obrenor.roamshield.engine.queues.interfaces.AbstractQueue;

import java.util.LinkedList;

public class SMSReceivedQueue extends AbstractQueue<SMSReceivedMessage> {

	public final static int MAX_SIZE = 10;

	private LinkedList<SMSReceivedMessage> queue;
	private Object lock = new Object();

	public SMSReceivedQueue() {
		queue = new LinkedList<SMSReceivedMessage>();
	}

	@Override
	public String serialize() {
		synchronized (lock) {
			StringBuilder sb = new StringBuilder();
			if (queue != null && queue.size() > 0) {
				sb.append(getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1));
				for (SMSReceivedMessage msg : queue)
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
				// Three messages save as SMSReceivedQueue%%SSa%%SSb%%SSc, which splits into four
				// parts; every part after the name becomes an entry, and fewer than two parts keep
				// the current list.
				if (split != null && split.length >= 2) {

					queue = new LinkedList<SMSReceivedMessage>();
					for (int i = 1; i < split.length; i++) {
						SMSReceivedMessage message = new SMSReceivedMessage();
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
		String[] split = serialized.split("%%\\S\\S");
		if (split != null && split.length > 0 && split[0].equals(getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1)))
			return true;
		return false;
	}

	@Override
	public boolean push(SMSReceivedMessage element) {
		synchronized (lock) {
			boolean added;
			// When ten are already waiting the new message is refused with false and nothing is
			// dropped.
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
	public SMSReceivedMessage pop() {
		synchronized (lock) {
			// removeFirst throws NoSuchElementException on an empty list, so getSize must be
			// checked first.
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
