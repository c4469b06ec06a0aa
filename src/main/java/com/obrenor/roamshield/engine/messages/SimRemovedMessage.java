package com.obrenor.roamshield.engine.messages;

import com.obrenor.roamshield.engine.holders.Location;
import com.obrenor.roamshield.engine.messages.interfaces.ISimRemovedOrChangedMessage;

/**
 * String form: simple class name, sudid, timestamp, latitude, longitude, accuracy, joined by "%$";
 * six parts. timestamp stays text and is never parsed.
 */
public class SimRemovedMessage implements ISimRemovedOrChangedMessage{
	private String sudid;
	private String timestamp;
	private Location location;
	
	public SimRemovedMessage(){}
	
	public SimRemovedMessage(String sudid, String timestamp,Location location) {
		super();
		this.sudid = sudid;
		this.timestamp = timestamp;
		this.location = location;
	}
	
	public String getSudid() {
		return sudid;
	}
	public void setSudid(String sudid) {
		this.sudid = sudid;
	}
	public String getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
	public Location getLocation() {
		return location;
	}
	public void setLocation(Location location) {
		this.location = location;
	}
	
	/**
	 * <p>It serializes SimRemovedMessage into String.
	 * The String is parsable with Android's 'String.split(String regex)' with param regex = "%$". ("%\\$")</p>
	 * <br>
	 * 
	 * <p>Do not change serialization without code adoption in deserialize method and measures in engine.<p>
	 */
	@Override
	public String serialize() {
		String s = "";
		String className = SimRemovedMessage.class.getName();
		s+=className.substring(className.lastIndexOf(".")+1);
		
		//Non-final values serialization: "value + Delimiter"
		s+="%$"; //DELIMITER
		
		s+=sudid;
		s+="%$"; //DELIMITER
		
		s+=timestamp;
		s+="%$"; //DELIMITER
		
		// location must be non-null or serialize throws here.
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
			// Example: "SimRemovedMessage%$s%$t%$47.5%$8.25%$20" gives 6 parts. Any other count
			// leaves all fields unchanged with no error.
			if (splitSerialResult.length==getSerializableValuesCount()){
				
				sudid = splitSerialResult[1];
				timestamp = splitSerialResult[2];
				
				// A parse failure here throws after sudid and timestamp were already replaced.
				// Accuracy must be integer text.
				location=new Location(Double.valueOf(splitSerialResult[3]), 
						Double.valueOf(splitSerialResult[4]), Integer.valueOf(splitSerialResult[5]));
			}
		}
	}

	/**
	 * <p>It indentifies how many serializable value this message has..<p/>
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
			// Only part 0 is compared; the part count is not checked.
			if (split[0].equals(this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".")+1))){
				return true;
			}
		}
		return false;
	}

}
