/*
 * Holds a list of forwarding option strings and converts it to and from text through IRestorable.
 * The text is the simple class name, then "%$", then the options joined by ";".
 * isInstanceOfThisClass reads only the leading name, and deserialize rebuilds the list from the
 * part after the marker.
 */
package com.obrenor.roamshield.engine.messages;

import com.obrenor.roamshield.engine.messages.interfaces.IRestorable;

import java.util.ArrayList;
import java.util.List;

public class ForwardingOptionsMessage implements IRestorable{

	private List<String> options;
	private static final String OPTIONS_SEPARATOR = ";";
	
	public ForwardingOptionsMessage(){
		options = new ArrayList<String>();
	}
	
	public ForwardingOptionsMessage(List<String> list){
		this.options = list;
	}
	
	@Override
	public String serialize() {
		String retVal = "";
		
		StringBuilder valuesInOneStringBuilder = new StringBuilder();
		for(int i=0;i<options.size();i++)
		{
			valuesInOneStringBuilder.append(options.get(i));
			if(i + 1 < options.size())
			valuesInOneStringBuilder.append(OPTIONS_SEPARATOR);
		}

		// For options [x, y, z] the output is "ForwardingOptionsMessage%$x;y;z".
		retVal += getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1)+  "%$";
		retVal += valuesInOneStringBuilder.toString();
		
		return retVal;
	}

	@Override
	public void deserialize(String serializedObject) {
		String[] array = serializedObject.split("%\\$");
		
		// Input that does not split into exactly two parts is ignored, and the existing options
		// remain.
		if(array == null || array.length !=  getSerializableValuesCount()){
			return;
		}
		
		// The separator is not escaped when writing, so an option containing ";" comes back as two
		// entries.
		String[] valuesInOneString = array[1].split(OPTIONS_SEPARATOR); 
		List<String> options = new ArrayList<String>();
		for(String s : valuesInOneString){
			options.add(s);
		}
		this.options = options;
	}

	@Override
	public int getSerializableValuesCount() {
		return 2;
	}

	@Override
	public boolean isInstanceOfThisClass(String serializedObject) {
		// Any text splits into at least one part, so the check rests on comparing the first part
		// with the simple class name.
		String[] array = serializedObject.split("%\\$");
		
		if(array == null || array.length <=  0){
			return false;
		}
		
		if(array[0].equals(getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1))){
			return true;
		}
		
		return false;
	}

	public List<String> getOptions() {
		return options;
	}

	/**
	 * The given list is stored as the reference passed in, so later changes to it show through
	 * getOptions.
	 */
	public void setOptions(List<String> options) {
		this.options = options;
	}
}
