package com.obrenor.roamshield.engine.messages;

import com.obrenor.roamshield.engine.holders.Location;
import com.obrenor.roamshield.engine.messages.interfaces.IActivateDeactivateMessage;

/**
 * String form: simple class name, sudid, reason, latitude, longitude, accuracy, joined by "%$";
 * six parts in all. reason must not contain "%$".
 */
public class DeactivateMessage implements IActivateDeactivateMessage{
	private String sudid;
	private String reason;
	private Location location;
	
	public DeactivateMessage(){}

	public DeactivateMessage(String sudid, String reason, Location location) {
		super();
		this.sudid = sudid;
		this.reason = reason;
		this.location = location;
	}

	public String getSudid() {
		return sudid;
	}

	public void setSudid(String sudid) {
		this.sudid = sudid;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	/**
	 * <p>It serializes DeactivateMessage into String.
	 * The String is parsable with Android's 'String.split(String regex)' with param regex = "%$". ("%\\$")</p>
	 * <br>
	 * 
	 * <p>Do not change serialization without code adoption in deserialize method and measures in engine.<p>
	 */
	@Override
	public String serialize() {
		String s = "";
		String className = DeactivateMessage.class.getName();
		s+=className.substring(className.lastIndexOf(".")+1);
		
		//Non-final values serialization: "value + Delimiter"
		s+="%$"; //DELIMITER
		
		s+=sudid;
		s+="%$"; //DELIMITER
		
		s+=reason;
		s+="%$"; //DELIMITER
		
		// location must be non-null or serialize throws here. A null sudid or reason is written as
		// the text "null".
		s+=location.getLatitude();
		s+="%$"; //DELIMITER
		
		s+=location.getLongitude();
		s+="%$"; //DELIMITER
		
		s+=location.getAccuracy();
		
		return s;
	}

	/**
	 * 
	 * <p>It deserializes Strings, which are made with #serialize method.<p/>
	 */
	@Override
	public void deserialize(String message) {
		String splitSerialResult[] = message.split("%\\$");  //DELIMITER
		if (splitSerialResult != null){
			// Example: "DeactivateMessage%$s%$r%$47.5%$8.25%$20" gives 6 parts. Any other count
			// leaves all fields unchanged with no error.
			if (splitSerialResult.length==getSerializableValuesCount()){
				
				
				sudid = splitSerialResult[1];
				reason = splitSerialResult[2];
				// A parse failure here throws after sudid and reason were already replaced.
				// Accuracy must be integer text.
				location=new Location(Double.valueOf(splitSerialResult[3]), 
						Double.valueOf(splitSerialResult[4]), Integer.valueOf(splitSerialResult[5]));
				
				
			}
		}
	}

	/**
	 * <p>It identifies how many serializable values this message has.<p/>
	 */
	@Override
	public int getSerializableValuesCount() {
		return 6;
	}

	/**
	 * <p>It identifies if a message string belongs to or was made of the class..<p/>
	 */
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

}
