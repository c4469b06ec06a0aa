/*
 * Default response plus a flag saying whether to show the invite screen; the flag is false until
 * the full constructor or the setter sets it.
 */
package com.DV.roamshield.engine.responses;

import com.DV.roamshield.engine.enums.ServerResponse;
import com.DV.roamshield.engine.holders.AbstractMessage;

import java.util.List;

public class RMStoShowInviteScreenResponse extends RMSDefaultResponse
{
	private boolean showInviteScreen;
	
	public RMStoShowInviteScreenResponse()
	{
		super();
	}
	
	/**
	 * Status and messages go into the inherited fields after the implicit parent constructor runs.
	 */
	public RMStoShowInviteScreenResponse(ServerResponse response, List<AbstractMessage> messages, boolean showInviteScreen)
	{
		this.response = response;
		this.messages = messages;
		this.showInviteScreen = showInviteScreen;
	}

	public boolean getShowInviteScreen()
	{
		return showInviteScreen;
	}

	public void setShowInviteScreen(boolean showInviteScreen)
	{
		this.showInviteScreen = showInviteScreen;
	}
}
