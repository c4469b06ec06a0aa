/*
 * Single-slot holder for an auth request, where each push replaces the previous one and pop
 * empties the slot, with no lock around the field. It takes no part in saving: serialize returns
 * null, deserialize ignores its input and the value count is zero.
 */
package com.obrenor.roamshield.engine.queues;

import com.obrenor.roamshield.engine.messages.AuthRequestMessage;
import com.obrenor.roamshield.engine.queues.interfaces.AbstractQueue;

@Deprecated
public class AuthRequestQueue extends AbstractQueue<AuthRequestMessage> {

	AuthRequestMessage queue;

	@Override
	public boolean push(AuthRequestMessage element) {
		queue = element;
		return true;
	}

	@Override
	public AuthRequestMessage pop() {
		AuthRequestMessage result = queue;
		queue = null;
		return result;
	}

	@Override
	public int getSize() {
		return queue == null ? 0 : 1;
	}

	@Override
	public String serialize() {
		return null;
	}

	@Override
	public void deserialize(String serialized) {
		;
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
