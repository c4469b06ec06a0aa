/*
 * Pairs a list of messages with a ServerResponse. The list is kept by reference, not copied, and
 * the no-argument constructor leaves both fields null until the setters run.
 */
package com.obrenor.roamshield.engine.holders;

import com.obrenor.roamshield.engine.enums.ServerResponse;

import java.util.List;

public class FetchMessagesResponse {
	
	private List<AbstractMessage> messages;
	private ServerResponse response;	

	public FetchMessagesResponse() {
		super();
	}
	
	public FetchMessagesResponse(List<AbstractMessage> messages,
			ServerResponse response) {
		super();
		this.messages = messages;
		this.response = response;
	}

	public List<AbstractMessage> getMessages() {
		return messages;
	}

	public void setMessages(List<AbstractMessage> messages) {
		this.messages = messages;
	}

	public ServerResponse getResponse() {
		return response;
	}

	public void setResponse(ServerResponse response) {
		this.response = response;
	}

}
