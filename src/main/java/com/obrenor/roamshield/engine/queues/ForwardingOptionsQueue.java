/*
 * Keeps the latest forwarding-options message in one slot guarded by a lock: push replaces it, pop
 * takes and clears it. serialize writes the simple class name, %%SS and the message text,
 * deserialize rebuilds a new message from the second part, and isInstanceOfThisClass recognises
 * that saved form by its leading name.
 */
package com.obrenor.roamshield.engine.queues;

import com.obrenor.roamshield.engine.messages.ForwardingOptionsMessage;
import com.obrenor.roamshield.engine.queues.interfaces.AbstractQueue;

public class ForwardingOptionsQueue extends AbstractQueue<ForwardingOptionsMessage> {

	private ForwardingOptionsMessage queue;
	private Object lock = new Object();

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
				// Requires exactly the two parts, name and message; otherwise the slot keeps its
				// value.
				if (split != null && split.length == getSerializableValuesCount()) {
					ForwardingOptionsMessage message = new ForwardingOptionsMessage();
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
		String[] split = serialized.split("%%\\S\\S");
		// For example, text beginning ForwardingOptionsQueue%%SS matches; a null argument throws
		// because split is called on it.
		if (split != null && split.length > 0 && split[0].equals(getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1)))
			return true;
		return false;
	}

	@Override
	public boolean push(ForwardingOptionsMessage element) {
		synchronized (lock) {
			queue = element;
			return true;
		}
	}

	@Override
	public ForwardingOptionsMessage pop() {
		synchronized (lock) {
			ForwardingOptionsMessage result = queue;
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

}
