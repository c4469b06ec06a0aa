package com.obrenor.roamshield.engine.messages;

import com.obrenor.roamshield.engine.holders.Location;
import com.obrenor.roamshield.engine.messages.interfaces.IActivateDeactivateMessage;

/**
 * Serialized form: simple class name, seven fields, then three location values, joined by "%$". A
 * value containing "%$" shifts the part count.
 */
public class ActivateMessage implements IActivateDeactivateMessage{
	private String sudid;
	private String imsi;
	private String iccid;
	private String skypeId;
	private boolean dataRoaming;
	private String networkOperator;
	private Location location;
	
	public ActivateMessage(){}

	public ActivateMessage(String sudid, String imsi, String iccid, String skypeId,
			boolean dataRoaming, String networkOperator, Location location) {
		super();
		this.sudid = sudid;
		this.imsi = imsi;
		this.iccid = iccid;
		this.skypeId = skypeId;
		this.dataRoaming = dataRoaming;
		this.networkOperator = networkOperator;
		this.location = location;
	}

	public String getSudid() {
		return sudid;
	}

	public void setSudid(String sudid) {
		this.sudid = sudid;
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

	public String getSkypeId() {
		return skypeId;
	}

	public void setSkypeId(String skypeId) {
		this.skypeId = skypeId;
	}

	public boolean isDataRoaming() {
		return dataRoaming;
	}

	public void setDataRoaming(boolean dataRoaming) {
		this.dataRoaming = dataRoaming;
	}

	public String getNetworkOperator() {
		return networkOperator;
	}

	public void setNetworkOperator(String networkOperator) {
		this.networkOperator = networkOperator;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	/**
	 * <p>It serializes ActivateMessage into String.
	 * The String is parsable with Android's 'String.split(String regex)' with param regex = "%$". ("%\\$")</p>
	 * <br>
	 * 
	 * <p>Do not change serialization without code adoption in deserialize method and measures in engine.<p>
	 */
	@Override
	public String serialize() {
		String s = "";
		String className = ActivateMessage.class.getName();
		s+=className.substring(className.lastIndexOf(".")+1);
		
		//Non-final values serialization: "value + Delimiter"
		s+="%$"; //DELIMITER
		
		s+=sudid;
		s+="%$"; //DELIMITER
		
		s+=imsi;
		s+="%$"; //DELIMITER
		
		s+=iccid;
		s+="%$"; //DELIMITER
		
		s+=skypeId;
		s+="%$"; //DELIMITER
		
		s+=dataRoaming;
		s+="%$"; //DELIMITER
		
		s+=networkOperator;
		s+="%$"; //DELIMITER
		
		// location must be non-null here or serialize throws. Null string fields above are written
		// as the text "null".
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
			// Example: "ActivateMessage%$s%$i%$c%$k%$true%$op%$47.5%$8.25%$20" splits into 10
			// parts, with index 0 being the name. Any other count leaves all fields unchanged with
			// no error.
			if (splitSerialResult.length==getSerializableValuesCount()){
				
				
				sudid = splitSerialResult[1];
				imsi = splitSerialResult[2];
				iccid = splitSerialResult[3];
				skypeId = splitSerialResult[4];
				// Any text other than "true", ignoring case, reads back as false.
				dataRoaming = Boolean.valueOf(splitSerialResult[5]);
				networkOperator = splitSerialResult[6];
				// Fields are assigned in order, so a parse failure here throws after sudid to
				// networkOperator were already replaced. Accuracy must be integer text, e.g. 20.
				location=new Location(Double.valueOf(splitSerialResult[7]), 
						Double.valueOf(splitSerialResult[8]), Integer.valueOf(splitSerialResult[9]));
				
				
				
			}
		}
	
	}

	/**
	 * <p>It identifies how many serializable values this message has.<p/>
	 */
	@Override
	public int getSerializableValuesCount() {
		return 10;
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
