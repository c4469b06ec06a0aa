package com.obrenor.roamshield.engine.responses;

import com.obrenor.roamshield.engine.enums.ServerResponse;
import com.obrenor.roamshield.engine.holders.AbstractMessage;

import java.util.List;

/**
 * Base of the server responses: the reply status and the messages that came with it. Both stay
 * null until set.
 */
public abstract class AbstractResponse {

	protected ServerResponse response;
	protected List<AbstractMessage> messages;

	public ServerResponse getResponse() {
		return response;
	}

	public void setResponse(ServerResponse response) {
		this.response = response;
	}

	public List<AbstractMessage> getMessages() {
		return messages;
	}

	public void setMessages(List<AbstractMessage> messages) {
		this.messages = messages;
	}
}
