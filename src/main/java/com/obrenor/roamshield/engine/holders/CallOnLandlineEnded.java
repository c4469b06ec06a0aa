/*
 * Message holder recording a caller id and an int duration, with the message name fixed by the
 * full constructor.
 */
package com.obrenor.roamshield.engine.holders;

import com.obrenor.roamshield.engine.enums.ServerResponse;

public class CallOnLandlineEnded extends AbstractMessage
{
	private String	callerId;
	private int		duration;

	/**
	 * Leaves id, name and callerId null and duration 0, so the name is set only by the other
	 * constructor.
	 */
	public CallOnLandlineEnded()
	{
	}

	public CallOnLandlineEnded(String id, String callerId, int duration)
	{
		this.id = id;
		this.name = ServerResponse.CALL_ON_LANDLINE_ENDED.getValue();
		this.callerId = callerId;
		this.duration = duration;
	}

	public String getCallerId()
	{
		return callerId;
	}

	public void setCallerId(String callerId)
	{
		this.callerId = callerId;
	}

	public int getDuration()
	{
		return duration;
	}

	public void setDuration(int duration)
	{
		this.duration = duration;
	}

}
