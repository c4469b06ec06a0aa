/*
 * Carries a logId and a value as a SEND_EVENT message. There are no setters, so both are fixed by
 * the constructor, and the no-argument one leaves them null.
 */
package com.obrenor.roamshield.engine.holders;

import com.obrenor.roamshield.engine.enums.ServerResponse;

public class SendEvent extends AbstractMessage {	

	public SendEvent() {
		super();
	}

	public SendEvent(String id, String logId, String value) {
		super();
		this.id =id;
		this.name = ServerResponse.SEND_EVENT.getValue();
		this.logId = logId;
		this.value = value;
	}

	private String logId;
	private String value;	
	
	public String getLogId() {
		return logId;
	}
	public String getValue() {
		return value;
	}
}
