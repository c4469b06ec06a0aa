package com.DV.roamshield.engine.holders;

import com.DV.roamshield.engine.enums.ServerResponse;

/**
 * Message, which contains only id and EventType = SessionOpened
 *
 */
public class SessionOpenedMessage extends AbstractMessage {
	

	/**
	 * Carries nothing beyond id and the SESSION_OPENED name.
	 */
	public SessionOpenedMessage(String id) {
		super();
		this.id = id;
		this.name = ServerResponse.SESSION_OPENED.getValue();
	}

}
