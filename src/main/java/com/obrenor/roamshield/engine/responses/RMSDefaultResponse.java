package com.obrenor.roamshield.engine.responses;

import com.obrenor.roamshield.engine.enums.ServerResponse;
import com.obrenor.roamshield.engine.holders.AbstractMessage;

import java.util.List;

/**
 * Server response that carries only a status and a list of messages.
 */
public class RMSDefaultResponse extends AbstractResponse {

	public RMSDefaultResponse() {
	}

	/**
	 * Constructor of the RMSDefaultResponse class.
	 * 
	 * @param response
	 *            The server response status.
	 * @param messages
	 *            A list of {@link AbstractMessage} instances that were
	 *            populated.
	 */
	public RMSDefaultResponse(ServerResponse response, List<AbstractMessage> messages) {
		// The list is kept by reference, so later changes by the caller show through this
		// response.
		this.response = response;
		this.messages = messages;
	}
}
