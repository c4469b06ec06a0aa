/*
 * Collects MSISDNs and carries them as one record: the simple class name, "%$", then the numbers
 * joined by ";". deserialize splits the record and then the list, and replaces the held list with
 * a new one, so a list taken earlier from getMsisdns no longer tracks the object. getMsisdns and
 * setMsisdns pass the list reference itself. Of the shown methods, only addMsisdn skips
 * duplicates; the one-argument constructor adds without checking.
 */
package com.DV.roamshield.engine.messages;

import com.DV.roamshield.engine.messages.interfaces.IRestorable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ReportOutgoingSMS implements IRestorable {

	private static final String OPTIONS_SEPARATOR = ";";
	
	private List<String> msisdns = new ArrayList<>();
	
	
	public ReportOutgoingSMS(){};
	public ReportOutgoingSMS(String msisdn){
		msisdns.add(msisdn);
	};
	
	@Override
	public String serialize() {
		String serializedMsg = "";
		
		StringBuilder sb = new StringBuilder();
		
		Iterator<String> iter = msisdns.iterator();
		// A separator goes only between entries, so a single number is written alone and an empty
		// list gives an empty string.
		while(iter.hasNext()){
			sb.append(iter.next());
			if(iter.hasNext()){
				sb.append(OPTIONS_SEPARATOR);
			}
		}
		
		serializedMsg += this.getClass().getName().substring(
				this.getClass().getName().lastIndexOf(
						".") + 1) + "%$";
		serializedMsg += sb.toString();
		
		return serializedMsg;
	}

	@Override
	public void deserialize(String serializedMessage) {
		// A negative limit keeps trailing empty pieces, so an empty list still yields two pieces,
		// the class name and "". That empty text then splits into a list holding one empty string.
		String[] values = serializedMessage.split("%\\$", -this.getSerializableValuesCount());
		
		if (values != null
				&& values.length == this.getSerializableValuesCount()) {
			
			// This split has no limit, so trailing empties are dropped: "a;b;" gives two numbers.
			String[] msisdnsArr = values[1].split(OPTIONS_SEPARATOR);
		
			List<String> msisdns = new ArrayList<>();
			
			for(String oneMsisdn : msisdnsArr){
				msisdns.add(oneMsisdn);
			}
			
			this.msisdns = msisdns;
			
		}
	}

	@Override
	public int getSerializableValuesCount() {
		return 2;
	}

	@Override
	public boolean isInstanceOfThisClass(String serializedMessage) {
		String[] values = serializedMessage.split("%\\$");

		if (values != null && values.length > 0) {
			if (values[0].equals(this.getClass().getName().substring(
					this.getClass().getName().lastIndexOf(
							".") + 1))) {

				return true;
			}
		}

		return false;
	}

	public List<String> getMsisdns() {
		return msisdns;
	}

	public void setMsisdns(List<String> msisdns) {
		this.msisdns = msisdns;
	}
	
	public void addMsisdn(String msisdn){
		// contains compares with equals, so only an identical string counts as already present.
		if(!msisdns.contains(msisdn)){
			msisdns.add(msisdn);
		}
	}

	
	
	
}
