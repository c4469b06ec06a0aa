package com.obrenor.roamshield.engine.messages;

import com.obrenor.roamshield.engine.holders.Location;
import com.obrenor.roamshield.engine.messages.interfaces.ISimRemovedOrChangedMessage;

/**
 * String form: simple class name, sudid, timestamp, imsi, iccid, latitude, longitude, accuracy,
 * joined by "%$"; eight parts. timestamp is kept as text and never parsed.
 */
public class SimChangedMessage implements ISimRemovedOrChangedMessage{
	private String sudid;
	private String timestamp;
	
	private String imsi;
	private String iccid;
	private Location location;
	
	public SimChangedMessage(){}
	
	public SimChangedMessage(String sudid, String timestamp, String imsi, String iccid, Location location) {
		super();
		this.sudid = sudid;
		this.timestamp = timestamp;
		this.imsi = imsi;
		this.iccid = iccid;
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
	
	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getIccid() {
		return iccid;
	}

	public void setIccid(String iccid) {
		this.iccid = iccid;
	}

	public Location getLocation() {
		return location;
	}
	public void setLocation(Location location) {
		this.location = location;
	}
	
	/**
	 * <p>It serializes SimChangedMessage into String.
	 * The String is parsable with Android's 'String.split(String regex)' with param regex = "%$". ("%\\$")</p>
	 * <br>
	 * 
	 * <p>Do not change serialization without code adoption in deserialize method and measures in engine.<p>
	 */
	@Override
	public String serialize() {
		String s = "";
		String className = SimChangedMessage.class.getName();
		s+=className.substring(className.lastIndexOf(".")+1);
		
		//Non-final values serialization: "value + Delimiter"
		s+="%$"; //DELIMITER
		
		s+=sudid;
		s+="%$"; //DELIMITER
		
		s+=timestamp;
		s+="%$"; //DELIMITER
		
		s+=imsi;
		s+="%$"; //DELIMITER
		
		s+=iccid;
		s+="%$"; //DELIMITER
		
		// location must be non-null or serialize throws here. Null string fields are written as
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
			// Example: "SimChangedMessage%$s%$t%$i%$c%$47.5%$8.25%$20" gives 8 parts. Any other
			// count, such as one caused by a value containing "%$", leaves all fields unchanged.
			if (splitSerialResult.length==getSerializableValuesCount()){
				
				sudid = splitSerialResult[1];
				timestamp = splitSerialResult[2];
				
				imsi = splitSerialResult[3];
				iccid = splitSerialResult[4];
				
				// A parse failure here throws after sudid, timestamp, imsi and iccid were already
				// replaced. Accuracy must be integer text such as 20.
				location=new Location(Double.valueOf(splitSerialResult[5]), 
						Double.valueOf(splitSerialResult[6]), Integer.valueOf(splitSerialResult[7]));
			}
		}
	}

	/**
	 * <p>It indentifies how many serializable value this message has..<p/>
	 */
	@Override
	public int getSerializableValuesCount() {
		return 8;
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
