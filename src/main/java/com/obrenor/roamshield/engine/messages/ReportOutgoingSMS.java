/*
 * Carries the recipients of an outgoing SMS and converts them to and from a two-token string: the
 * simple class name, "%$", then the recipients joined with ";". The getter and setter expose the
 * list directly, without copying it. deserialize swaps in a new list.
 */
package com.obrenor.roamshield.engine.messages;

import com.obrenor.roamshield.engine.messages.interfaces.IRestorable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ReportOutgoingSMS implements IRestorable{

	private static final String OPTIONS_SEPARATOR = ";";
	
	/**
	 * The list starts empty. addMsisdn skips entries that are already present, while setMsisdns
	 * and deserialize add entries without that check.
	 */
	private List<String> msisdns = new ArrayList<String>(); //SMS recipients.
	
	public ReportOutgoingSMS(){}
	
	public ReportOutgoingSMS(String msisdn) {
		super();
		this.msisdns.add(msisdn);
	}

	@Override
	public String serialize() {
		StringBuilder sBuilderMsisdns = new StringBuilder();
		// The separator goes only between entries, so ["a","b"] becomes "a;b" and an empty list
		// leaves the recipient part empty.
		for (Iterator<String> iterator = msisdns.iterator(); iterator.hasNext();) {
			String bean = (String) iterator.next();
			sBuilderMsisdns.append(bean);
			if (iterator.hasNext()){
				sBuilderMsisdns.append(OPTIONS_SEPARATOR);
			}
		}
		
		String s = "";
		String className = getClass().getName();
		s+=className.substring(className.lastIndexOf(".")+1);
		
		//Non-final values serialization: "value + Delimiter"
		s+="%$"; //DELIMITER
		
		s+=sBuilderMsisdns.toString();
		
		return s;
	}

	@Override
	public void deserialize(String message) {
		// A negative limit keeps a trailing empty recipient list.
		String splitSerialResult[] = message.split("%\\$", -getSerializableValuesCount());
		if (splitSerialResult != null){
			if (splitSerialResult.length==getSerializableValuesCount()){
				// split on ";" drops trailing empty parts, so "a;b;" yields two recipients. An
				// empty recipient part still yields one empty string, so an empty list comes back
				// as a one-element list.
				String[] split = splitSerialResult[1].split(OPTIONS_SEPARATOR);
				
				List<String> newMsisdns = new ArrayList<String>();
				for (String string : split) {
					newMsisdns.add(string);
				}
				msisdns = newMsisdns;
				
				
			}
		}
	}

	@Override
	public int getSerializableValuesCount() {
		return 2;
	}

	@Override
	public boolean isInstanceOfThisClass(String message) {
		String split[] = message.split("%\\$");  //DELIMITER
		if (split != null && split.length>0){
			if (split[0].equals(this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".")+1))){
				return true;
			}
		}
		return false;
	}

	public List<String> getMsisdns() {
		return msisdns;
	}

	public void setMsisdns(List<String> nameOrMsisdns) {
		this.msisdns = nameOrMsisdns;
	}

	public void addMsisdn(String nameOrMsisdn) {
		if (!msisdns.contains(nameOrMsisdn)){
			msisdns.add(nameOrMsisdn);
		}
	}

	
	
}
