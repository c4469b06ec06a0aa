/*
 * Keeps at most one pending acknowledgement, merging the ids of later non-empty pushes into the
 * first stored message, while pop hands that message over and empties the slot. serialize writes
 * the simple class name, the %%SS marker and the message's own text, which deserialize parses
 * back, all under one lock.
 */
package com.obrenor.roamshield.engine.queues;

import com.obrenor.roamshield.engine.messages.AcknowledgeMessage;
import com.obrenor.roamshield.engine.queues.interfaces.AbstractQueue;

public class AcknowledgeMessageQueue extends AbstractQueue<AcknowledgeMessage> {

	private AcknowledgeMessage queue;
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
				// Only the two-part form name%%SS<message> is accepted; an empty string splits
				// into one part and leaves the current content unchanged.
				if (split != null && split.length == getSerializableValuesCount()) {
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
	public boolean isInstanceOfThisClass(String serialized) {
		// A null argument throws, since split is called on it directly.
		String[] split = serialized.split("%%\\S\\S");
		if (split != null && split.length > 0 && split[0].equals(getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1)))
			return true;
		return false;
	}

	@Override
	public boolean push(AcknowledgeMessage element) {
		synchronized (lock) {
			// A message with no ids is dropped, yet push still returns true.
			if (element.getIds().size() > 0) {
				if (queue == null) {
					queue = element;
				} else {
					queue.getIds().addAll(element.getIds());
				}
			}
			return true;
		}
	}

	@Override
	public AcknowledgeMessage pop() {
		synchronized (lock) {
			AcknowledgeMessage result = queue;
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
