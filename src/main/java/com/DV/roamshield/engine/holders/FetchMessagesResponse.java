/*
 * Pairs a list of messages with a server response value. It does not extend AbstractMessage, so it
 * wraps the messages rather than being one of them.
 */
package com.DV.roamshield.engine.holders;

import com.DV.roamshield.engine.enums.ServerResponse;

import java.util.List;

public class FetchMessagesResponse{

	private List<AbstractMessage> messages;

	private ServerResponse response;
	
	
	/**
	 * Leaves both fields null until the setters run, so callers of the getters may get null.
	 */
	public FetchMessagesResponse(){
		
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
