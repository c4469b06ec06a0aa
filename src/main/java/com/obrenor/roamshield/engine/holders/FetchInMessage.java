/*
 * Carries a period read from text, with the id and the UA_FETCH_IN name; text that does not parse
 * as an int, such as null, "abc" or " 30", gives 0.
 */
package com.obrenor.roamshield.engine.holders;

import com.obrenor.roamshield.engine.enums.ServerResponse;

public class FetchInMessage extends AbstractMessage {

	private int period;
	
	public FetchInMessage(String id, String period) {
		this.id = id;
		this.name = ServerResponse.UA_FETCH_IN.getValue();
		try {
			this.period = Integer.valueOf(period);
		} catch (Exception e) {
			this.period = 0;
		}
	}

	public int getPeriod() {
		return period;
	}

	public void setPeriod(int period) {
		this.period = period;
	}

}
