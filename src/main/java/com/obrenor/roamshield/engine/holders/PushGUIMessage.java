package com.obrenor.roamshield.engine.holders;

import com.obrenor.roamshield.engine.enums.ServerResponse;

/**
 * A notification to show; the name is always the DISPLAY_PUSH_GUI response value.
 */
public class PushGUIMessage extends AbstractMessage {

	private String title;
	private String body;
	private String screenToOpen;

	public PushGUIMessage(String id, String title, String body, String screenToOpen) {
		this.id = id;
		this.name = ServerResponse.DISPLAY_PUSH_GUI.getValue();
		this.title = title;
		this.body = body;
		this.screenToOpen = screenToOpen;
	}

	public String getTitle() {
		return title;
	}

	public String getBody() {
		return body;
	}

	public String getScreenToOpen() {
		return screenToOpen;
	}
}
