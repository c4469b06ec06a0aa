/*
 * Holds one pending SIM-removed or SIM-changed message, where a newer push of either kind replaces
 * the waiting one and pop returns and clears it under a shared lock. The saved text is the simple
 * class name, %%SS and the message's own serialization. On restore the type is chosen by asking a
 * fresh SimRemovedMessage, then a SimChangedMessage, whether the text is theirs.
 */
package com.obrenor.roamshield.engine.queues;

import com.obrenor.roamshield.engine.messages.SimChangedMessage;
import com.obrenor.roamshield.engine.messages.SimRemovedMessage;
import com.obrenor.roamshield.engine.messages.interfaces.ISimRemovedOrChangedMessage;
import com.obrenor.roamshield.engine.queues.interfaces.AbstractQueue;

public class SimRemovedOrChangedQueue extends AbstractQueue<ISimRemovedOrChangedMessage> {

	private ISimRemovedOrChangedMessage queue;
	private Object lock = new Object();

	@Override
	public boolean push(ISimRemovedOrChangedMessage element) {
		synchronized (lock) {
			// Unlike the activate queue there is no pairing: the last message wins and push always
			// returns true.
			queue = element;
			return true;
		}
	}

	@Override
	public ISimRemovedOrChangedMessage pop() {
		synchronized (lock) {
			ISimRemovedOrChangedMessage result = queue;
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
				if (split != null && split.length == getSerializableValuesCount()) {
					SimRemovedMessage removedMsg = new SimRemovedMessage();
					SimChangedMessage changedMsg = new SimChangedMessage();
					// Removed is checked before changed; if neither recognises the text, or the
					// split is not two parts, the slot keeps its value.
					if (removedMsg.isInstanceOfThisClass(split[1])) {
						removedMsg.deserialize(split[1]);
						queue = removedMsg;
					} else if (changedMsg.isInstanceOfThisClass(split[1])) {
						changedMsg.deserialize(split[1]);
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
	public boolean isInstanceOfThisClass(String serialized) {
		return false;
	}

}
