/*
 * Turns a geofence event, made of an id and a FenceType, into a delimited string and back.
 * deserialize assigns the fields only when the token count equals getSerializableValuesCount(),
 * and isInstanceOfThisClass checks the leading class name.
 */
package com.obrenor.roamshield.engine.messages;

import com.obrenor.roamshield.engine.enums.FenceType;
import com.obrenor.roamshield.engine.messages.interfaces.IRestorable;

public class GeoEventMessage implements IRestorable{
	
	private String id;
	private FenceType type;
	
	public GeoEventMessage(){}

	public GeoEventMessage(String id, FenceType type) {
		super();
		this.id = id;
		this.type = type;
	}

	@Override
	public String serialize() {
		String s="";
		s+=getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);   //CLASSNAME
		s+="%$"; //DELIMITER
		s+=id;
		s+="%$"; //DELIMITER
		s+=type.toString();
		// split drops this trailing delimiter again, so "GeoEventMessage%$a%$X%$" splits into
		// three tokens, which matches the count of 3.
		s+="%$"; //DELIMITER
		
		return s;
	}

	@Override
	public void deserialize(String message) {
		String splitSerialResult[] = message.split("%\\$");  //DELIMITER
		if (splitSerialResult != null){
			if (splitSerialResult.length==getSerializableValuesCount()){
				
				
				id = splitSerialResult[1];
				// valueOf needs the exact name of an enum constant and throws
				// IllegalArgumentException for any other text.
				type = FenceType.valueOf(splitSerialResult[2]);
			}
		}
		
		
	}

	@Override
	public int getSerializableValuesCount() {
		return 3;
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

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public FenceType getType() {
		return type;
	}

	public void setType(FenceType type) {
		this.type = type;
	} 	
	
}
