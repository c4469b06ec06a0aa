/*
 * Holds one pending activate or deactivate request and resolves each push against it: a deactivate
 * arriving while an activate waits cancels both, leaving the slot empty. pop returns the pending
 * request and clears the slot. Saved state is the simple class name, %%SS and the message text,
 * and deserialize picks the message type by asking each candidate whether the text is its own.
 */
package com.obrenor.roamshield.engine.queues;

import com.obrenor.roamshield.engine.messages.ActivateMessage;
import com.obrenor.roamshield.engine.messages.DeactivateMessage;
import com.obrenor.roamshield.engine.messages.interfaces.IActivateDeactivateMessage;
import com.obrenor.roamshield.engine.queues.interfaces.AbstractQueue;

public class ActivateDeactivateQueue extends AbstractQueue<IActivateDeactivateMessage> {

	private IActivateDeactivateMessage queue;
	private Object lock = new Object();

	@Override
	public boolean push(IActivateDeactivateMessage element) {
		synchronized (lock) {
			boolean result = true;
			// Empty slot: store and accept. Activate then deactivate: both vanish, still true. Any
			// other pair, including a repeated request or deactivate then activate, is refused
			// with false and the stored request kept.
			if (queue == null)
				queue = element;
			else if (queue instanceof ActivateMessage && element instanceof DeactivateMessage)
				queue = null;
			else if (queue instanceof DeactivateMessage && element instanceof ActivateMessage)
				result = false;
			else
				result = false;
			return result;
		}
	}

	@Override
	public IActivateDeactivateMessage pop() {
		synchronized (lock) {
			IActivateDeactivateMessage result = queue;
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
					ActivateMessage activateMessage = new ActivateMessage();
					DeactivateMessage deactivateMessage = new DeactivateMessage();
					// Activate is tried first; if neither type claims the text, the slot is left
					// unchanged.
					if (activateMessage.isInstanceOfThisClass(split[1])) {
						activateMessage.deserialize(split[1]);
						queue = activateMessage;
					} else if (deactivateMessage.isInstanceOfThisClass(split[1])) {
						deactivateMessage.deserialize(split[1]);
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
	public boolean isInstanceOfThisClass(String serialized) {
		// Reports false for every input.
		return false;
	}

}
