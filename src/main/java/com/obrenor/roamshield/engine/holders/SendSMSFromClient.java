package com.obrenor.roamshield.engine.holders;

import com.obrenor.roamshield.engine.enums.ServerResponse;

/**
 * An SMS the phone sends itself; the name is always the SEND_SMS_FROM_CLIENT response value.
 */
public class SendSMSFromClient extends AbstractMessage {

	private String body;
	private String destination;

	public SendSMSFromClient(String id, String body, String destination) {
		this.id = id;
		this.name = ServerResponse.SEND_SMS_FROM_CLIENT.getValue();
		this.body = body;
		this.destination = destination;
	}

	public String getBody() {
		return body;
	}

	public String getDestination() {
		return destination;
	}
}
