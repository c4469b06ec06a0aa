/*
 * Single-slot holder for a forwarding-active message where the newest push wins and pop takes and
 * clears it, all under one lock. Its saved form is the simple class name, the %%SS marker and the
 * message text, which deserialize rebuilds into a fresh message.
 */
package com.obrenor.roamshield.engine.queues;

import com.obrenor.roamshield.engine.messages.ForwardingActiveMessage;
import com.obrenor.roamshield.engine.queues.interfaces.AbstractQueue;

public class ForwardingActiveQueue extends AbstractQueue<ForwardingActiveMessage> {

	private ForwardingActiveMessage queue;
	private Object lock = new Object();

	@Override
	public boolean push(ForwardingActiveMessage element) {
		synchronized (lock) {
			// Overwrites any message not yet popped; push never refuses.
			queue = element;
			return true;
		}
	}

	@Override
	public ForwardingActiveMessage pop() {
		synchronized (lock) {
			ForwardingActiveMessage result = queue;
			queue = null;
			return result;
		}
	}

	@Override
	public int getSize() {
		synchronized (lock) {
			return queue == null ? 0 : 1;
		}
	}

	@Override
	public String serialize() {
		synchronized (lock) {
			StringBuilder sb = new StringBuilder();
			if (queue != null) {
				// add this class simple name to serialized string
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
				String split[] = serialized.split("%%\\S\\S");
				// Input must split into exactly two parts; anything else, including an empty
				// string, leaves the slot as it was.
				if (split != null && split.length == getSerializableValuesCount()) {
					ForwardingActiveMessage message = new ForwardingActiveMessage();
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
	public boolean isInstanceOfThisClass(String serialized) {
		return false;
	}

}
