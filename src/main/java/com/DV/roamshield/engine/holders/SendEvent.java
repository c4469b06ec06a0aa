/*
 * Wraps an event about a log entry: an id, the name from ServerResponse.SEND_EVENT, the log id it
 * refers to and a string value.
 */
package com.DV.roamshield.engine.holders;

import com.DV.roamshield.engine.enums.ServerResponse;

public class SendEvent extends AbstractMessage {

	/**
	 * identifier of the log entry the event refers to.
	 */
	private String logId;
	private String value;

	/**
	 * Sets no fields, and since logId and value have no setters, they stay null.
	 */
	public SendEvent() {
		super();
	}

	public SendEvent(String id, String logId, String value) {
		this.id = id;
		this.name = ServerResponse.SEND_EVENT.getValue();
		this.logId = logId;
		this.value = value;
	}

	public String getLogId() {
		return logId;
	}

	public String getValue() {
		return value;
	}

}
