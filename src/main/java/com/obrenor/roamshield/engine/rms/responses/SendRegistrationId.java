/*
 * Message with only an id, named with the SEND_REG_ID server response value; it carries no other
 * data.
 */
package com.obrenor.roamshield.engine.rms.responses;

import com.obrenor.roamshield.engine.enums.ServerResponse;
import com.obrenor.roamshield.engine.holders.AbstractMessage;

public class SendRegistrationId extends AbstractMessage
{	
	public SendRegistrationId(String id) {
		this.id = id;
		this.name = ServerResponse.SEND_REG_ID.getValue();
	}

}
