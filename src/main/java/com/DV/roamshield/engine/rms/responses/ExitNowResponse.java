/*
 * Message named with the exit response value that carries a single flag; the constructor always
 * replaces the field's false default.
 */
package com.DV.roamshield.engine.rms.responses;

import com.DV.roamshield.engine.enums.ServerResponse;
import com.DV.roamshield.engine.holders.AbstractMessage;

public class ExitNowResponse extends AbstractMessage
{
	private boolean isExitNow = false;
	
	public ExitNowResponse(String id, boolean isExitNow)
	{
		this.id = id;
		this.name = ServerResponse.EXIT.getValue();
		this.isExitNow = isExitNow;
	}

	public boolean isExitNow()
	{
		return isExitNow;
	}

	public void setExitNow(boolean isExitNow)
	{
		this.isExitNow = isExitNow;
	}
}
