/*
 * Response carrying a server status and a message list, written straight into the inherited
 * fields; the empty constructor leaves both to the parent.
 */
package com.DV.roamshield.engine.responses;

import com.DV.roamshield.engine.enums.ServerResponse;
import com.DV.roamshield.engine.holders.AbstractMessage;

import java.util.List;

public class RMSDefaultResponse extends AbstractResponse
{
	public RMSDefaultResponse()
	{
		super();
	}
	
	public RMSDefaultResponse(ServerResponse response, List<AbstractMessage> messages)
	{
		this.response = response;
		this.messages = messages;
	}
}
