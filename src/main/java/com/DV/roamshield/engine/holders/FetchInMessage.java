/*
 * Message carrying a period parsed from text, with its name fixed from UA_FETCH_IN.
 */
package com.DV.roamshield.engine.holders;

import com.DV.roamshield.engine.enums.ServerResponse;

public class FetchInMessage extends AbstractMessage{

	private int period;
	
	public FetchInMessage(String id, String period){
		this.id = id;
		this.name = ServerResponse.UA_FETCH_IN.getValue();
		// Any failure, such as "abc" or null, leaves period at 0, while "15" gives 15.
		try{
		this.period = Integer.valueOf(period);
		}catch(Exception e){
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
