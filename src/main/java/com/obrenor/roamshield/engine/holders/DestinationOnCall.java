/*
 * Pairs a destination guid with a ring status text; only the constructor sets the guid, and
 * setRingStatus can change the status later.
 */
package com.obrenor.roamshield.engine.holders;

public class DestinationOnCall
{
	private String	guid;
	private String	ringStatus;

	public DestinationOnCall()
	{
	}

	public DestinationOnCall(String guid, String ringStatus)
	{
		this.guid = guid;
		setRingStatus(ringStatus);
	}

	public String getGuid()
	{
		return guid;
	}

	public String getRingStatus()
	{
		return ringStatus;
	}

	public void setRingStatus(String ringStatus)
	{
		this.ringStatus = ringStatus;
	}

}
