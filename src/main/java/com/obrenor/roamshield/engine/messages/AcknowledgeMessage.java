/*
 * Carries a list of id strings and converts it to and from a one-line text form for IRestorable.
 * serialize writes the simple class name, the marker "%$" and the ids joined by ";". deserialize
 * splits that text back into a list, and isInstanceOfThisClass checks the leading name so a caller
 * can choose the matching class before restoring.
 */
package com.obrenor.roamshield.engine.messages;

import com.obrenor.roamshield.engine.messages.interfaces.IRestorable;

import java.util.ArrayList;
import java.util.List;

public class AcknowledgeMessage implements IRestorable{

	private List<String> ids;
	private static final String OPTIONS_SEPARATOR = ";";
	
	public AcknowledgeMessage(){
		ids = new ArrayList<String>();
	}
	
	public AcknowledgeMessage(List<String> list){
		this.ids = list;
	}
	
	@Override
	public String serialize() {
		String retVal = "";
		
		StringBuilder valuesInOneStringBuilder = new StringBuilder();
		for(int i=0;i<ids.size();i++)
		{
			valuesInOneStringBuilder.append(ids.get(i));
			if(i + 1 < ids.size())
			valuesInOneStringBuilder.append(OPTIONS_SEPARATOR);
		}

		// With ids [a, b] this yields "AcknowledgeMessage%$a;b".
		retVal += getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1)+  "%$";
		retVal += valuesInOneStringBuilder.toString();
		
		return retVal;
	}

	@Override
	public void deserialize(String serializedObject) {
		// split takes a regex, so the dollar sign is escaped.
		String[] array = serializedObject.split("%\\$");
		
		// Any text that does not split into exactly two parts leaves the current ids unchanged. An
		// empty list serializes as "AcknowledgeMessage%$", and split drops the trailing empty
		// string, so that text is skipped too.
		if(array == null || array.length !=  getSerializableValuesCount()){
			return;
		}
		
		String[] valuesInOneString = array[1].split(OPTIONS_SEPARATOR); 
		List<String> ids = new ArrayList<String>();
		for(String s : valuesInOneString){
			ids.add(s);
		}
		this.ids = ids;
	}

	@Override
	public int getSerializableValuesCount() {
		return 2;
	}

	@Override
	public boolean isInstanceOfThisClass(String serializedObject) {
		String[] array = serializedObject.split("%\\$");
		
		if(array == null || array.length <=  0){
			return false;
		}
		
		// Only the simple class name, after the last dot, is compared.
		if(array[0].equals(getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1))){
			return true;
		}
		
		return false;
	}

	public List<String> getIds() {
		return ids;
	}

	public void setIds(List<String> options) {
		this.ids = options;
	}
}
