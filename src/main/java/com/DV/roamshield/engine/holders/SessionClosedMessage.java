/*
 * Reports a closed session with an id, the name from ServerResponse.SESSION_CLOSED and some extra
 * text.
 */
package com.DV.roamshield.engine.holders;

import com.DV.roamshield.engine.enums.ServerResponse;

public class SessionClosedMessage extends AbstractMessage {


	/**
	 * Additional text of the message
	 */
	public String text;

	/**
	 * Because text is a public field, it can still be changed after construction.
	 */
	public SessionClosedMessage(String id, String text) {
		super();
		this.id = id;
		this.name = ServerResponse.SESSION_CLOSED.getValue();
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
