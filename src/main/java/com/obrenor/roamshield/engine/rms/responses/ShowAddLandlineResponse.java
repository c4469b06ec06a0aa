package com.obrenor.roamshield.engine.rms.responses;

import com.obrenor.roamshield.engine.enums.ServerResponse;
import com.obrenor.roamshield.engine.holders.AbstractMessage;

/**
 * Asks the user to add a landline. The message name is always SHOW_ADD_LANDLINE.
 */
public class ShowAddLandlineResponse extends AbstractMessage {
	private String title;
	private String body;

	public ShowAddLandlineResponse(String id, String title, String body) {
		this.id = id;
		this.name = ServerResponse.SHOW_ADD_LANDLINE.getValue();
		this.title = title;
		this.body = body;
	}

	public String getTitle() {
		return title;
	}

	public String getBody() {
		return body;
	}
}
