/*
 * Holds the latest outgoing-SMS report in a single lock-guarded slot, where a new push replaces an
 * unpopped one and pop returns and clears it. The saved text is the simple class name, the %%SS
 * marker and the report's serialization, and deserialize creates a new report from the part after
 * the marker.
 */
package com.obrenor.roamshield.engine.queues;

import com.obrenor.roamshield.engine.messages.ReportOutgoingSMS;
import com.obrenor.roamshield.engine.queues.interfaces.AbstractQueue;

public class ReportOutgoingSMSQueue extends AbstractQueue<ReportOutgoingSMS> {

	private ReportOutgoingSMS queue;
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
				// Exactly two parts are needed; an empty or differently split string leaves the
				// slot untouched.
				if (split != null && split.length == getSerializableValuesCount()) {
					ReportOutgoingSMS message = new ReportOutgoingSMS();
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
		// Returns false whatever the input.
		return false;
	}

	@Override
	public boolean push(ReportOutgoingSMS element) {
		synchronized (lock) {
			queue = element;
			return true;
		}
	}

	@Override
	public ReportOutgoingSMS pop() {
		synchronized (lock) {
			ReportOutgoingSMS result = queue;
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
