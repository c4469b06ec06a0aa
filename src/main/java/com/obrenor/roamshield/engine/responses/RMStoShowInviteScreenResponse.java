package com.obrenor.roamshield.engine.responses;

import com.obrenor.roamshield.engine.enums.ServerResponse;
import com.obrenor.roamshield.engine.holders.AbstractMessage;

import java.util.List;

/**
 * Default response that also says whether the invite screen should be shown.
 */
public class RMStoShowInviteScreenResponse extends RMSDefaultResponse {
	private boolean showInviteScreen;

	/**
	 * Leaves showInviteScreen false until setShowInviteScreen is called.
	 */
	public RMStoShowInviteScreenResponse() {
	}

	/**
	 * Constructor of the RMStoShowInviteScreenResponse class.
	 * 
	 * @param response
	 *            The server response status.
	 * @param messages
	 *            A list of {@link AbstractMessage} instances that were
	 *            populated.
	 * @param showInviteScreen
	 *            Indicates if the invite screen should be shown.
	 */
	public RMStoShowInviteScreenResponse(ServerResponse response, List<AbstractMessage> messages, boolean showInviteScreen) {
		this.response = response;
		this.messages = messages;
		this.showInviteScreen = showInviteScreen;
	}

	/**
	 * Returns true if the invite screen should be shown; otherwise false.
	 * 
	 * @return
	 */
	public boolean getShowInviteScreen() {
		return showInviteScreen;
	}

	/**
	 * Sets the showInviteScreen flag.
	 * 
	 * @param showInviteScreen
	 */
	public void setShowInviteScreen(boolean showInviteScreen) {
		this.showInviteScreen = showInviteScreen;
	}
}
