/*
 * Message holder for three long timestamps. They have getters only and are set once by the
 * four-argument constructor.
 */
package com.obrenor.roamshield.engine.holders;

import com.obrenor.roamshield.engine.enums.ServerResponse;

/**
 * Client and server time ntp-type structure
 * 
 */
public class ClientServerTimeStamps extends AbstractMessage
{
	private long	sentFromClient;
	private long	receivedOnServer;
	private long	sentFromServer;

	/**
	 * Leaves every timestamp at 0 and name null, since nothing else can set them later.
	 */
	public ClientServerTimeStamps()
	{
	}

	public ClientServerTimeStamps(String id, long sentFromClient, long receivedOnServer, long sentFromServer)
	{
		this.id = id;
		// The name comes from the ServerResponse value rather than from a parameter.
		this.name = ServerResponse.CLIENT_SERVER_TIME_STAMPS.getValue();
		this.sentFromClient = sentFromClient;
		this.receivedOnServer = receivedOnServer;
		this.sentFromServer = sentFromServer;
	}

	public long getSentFromClient()
	{
		return sentFromClient;
	}

	public long getReceivedOnServer()
	{
		return receivedOnServer;
	}

	public long getSentFromServer()
	{
		return sentFromServer;
	}
}
