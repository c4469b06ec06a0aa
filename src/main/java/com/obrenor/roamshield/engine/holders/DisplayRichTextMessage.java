package com.obrenor.roamshield.engine.holders;

import com.obrenor.roamshield.engine.enums.ServerResponse;

/**
 * Text to show for the user's approval; the name is always the DISPLAY_REACH_TEXT_WITH_USER_APPROVAL
 * response value.
 */
public class DisplayRichTextMessage extends AbstractMessage {

	private String content;

	public DisplayRichTextMessage(String id, String content) {
		this.id = id;
		this.name = ServerResponse.DISPLAY_REACH_TEXT_WITH_USER_APPROVAL.getValue();
		this.content = content;
	}

	public String getContent() {
		return content;
	}
}
