/*
 * Message holding only an id, named with the registration-id response value.
 */
package com.DV.roamshield.engine.rms.responses;

import com.DV.roamshield.engine.enums.ServerResponse;
import com.DV.roamshield.engine.holders.AbstractMessage;

public class SendRegistrationId extends AbstractMessage
{
	public SendRegistrationId(String id)
	{
		this.id = id;
		this.name = ServerResponse.SEND_REG_ID.getValue();
	}
}
