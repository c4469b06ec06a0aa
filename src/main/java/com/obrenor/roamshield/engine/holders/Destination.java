/*
 * Holds one call destination, with its number, type, name, ring options and schedule, and turns it
 * into a single string and back through IRestorable. serialize writes the simple class name and 17
 * fields joined by "%$", with the repeat days as underscore-separated day indices. deserialize
 * splits on the same separator and fills fields only when exactly 18 parts arrive.
 * isInstanceOfThisClass checks the first part, so a caller can tell which class a string belongs
 * to. The constructors differ in how they set kind and whenHereOrNear.
 */
package com.obrenor.roamshield.engine.holders;

import com.obrenor.roamshield.engine.enums.DestinationKind;
import com.obrenor.roamshield.engine.enums.DestinationType;
import com.obrenor.roamshield.engine.messages.interfaces.IRestorable;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Destination implements IRestorable {

	private String number;
	private DestinationType type;
	private String name;
	private boolean status;
	private boolean isAutomatic;
	/**
	 * Kept as text; isWhenHereOrNear treats WHEN_NEAR as true and any other value, PENDING
	 * included, as false.
	 */
	private String whenHereOrNear;
	private String guid;
	private String realm_name;
	private String realm_username;
	private String uri;
	private boolean ringEvenIfPrimaryDeviceOnVibrate;
	/**
	 * Sort key for sortDestinationsList; stays 0 unless set or restored.
	 */
	private long addedOn = 0;
	/**
	 * OTHER unless a constructor or deserialize sets it.
	 */
	private DestinationKind kind = DestinationKind.OTHER;
	private boolean ringOnTimer;
	private int dailyStart;
	private int dailyEnd;
	/**
	 * One flag per day index, 0 to 6 when built from a string; null until set, which serializes as
	 * an empty day list.
	 */
	private boolean[] repeatDays;
	
	public static final String ALWAYS = "always";
	public static final String WHEN_NEAR = "whenNear";
	public static final String PENDING = "pending";

	/**
	 * Leaves all fields at their defaults, with whenHereOrNear null, so it must be filled before
	 * isWhenHereOrNear is called.
	 */
	public Destination() {
	}

	/**
	 * Destination constructor for 'whenHereOrNear' string
	 * 
	 * @param number
	 * @param type
	 * @param name
	 * @param status
	 * @param isAutomatic
	 * @param whenHereOrNear
	 * @param guid
	 * @param realm_name
	 * @param realm_username
	 * @param uri
	 * @param ringEvenIfPrimaryDeviceOnVibrate
	 */
	public Destination(String number, DestinationType type, String name, boolean status, boolean isAutomatic, String whenHereOrNear, String guid, String realm_name,
			String realm_username, String uri, boolean ringEvenIfPrimaryDeviceOnVibrate) {
		super();
		this.number = number;
		this.type = type;
		this.name = name;
		this.status = status;
		this.isAutomatic = isAutomatic;
		this.whenHereOrNear = whenHereOrNear;
		this.guid = guid;
		this.realm_name = realm_name;
		this.realm_username = realm_username;
		this.uri = uri;
		this.ringEvenIfPrimaryDeviceOnVibrate = ringEvenIfPrimaryDeviceOnVibrate;
		// The kind is derived from the name via DestinationKind.fromString, not passed in.
		this.kind = DestinationKind.fromString(name);
	}
	
	/**
	 * Supports an explicit kind of destination
	 * 
	 * @param number
	 * @param type
	 * @param name
	 * @param status
	 * @param isAutomatic
	 * @param whenHereOrNear
	 * @param guid
	 * @param realm_name
	 * @param realm_username
	 * @param uri
	 * @param ringEvenIfPrimaryDeviceOnVibrate
	 * @param kind
	 */
	public Destination(String number, DestinationType type, String name, boolean status, boolean isAutomatic, String whenHereOrNear, String guid, String realm_name,
			String realm_username, String uri, boolean ringEvenIfPrimaryDeviceOnVibrate, DestinationKind kind) {
		super();
		this.number = number;
		this.type = type;
		this.name = name;
		this.status = status;
		this.isAutomatic = isAutomatic;
		this.whenHereOrNear = whenHereOrNear;
		this.guid = guid;
		this.realm_name = realm_name;
		this.realm_username = realm_username;
		this.uri = uri;
		this.ringEvenIfPrimaryDeviceOnVibrate = ringEvenIfPrimaryDeviceOnVibrate;
		// The kind is taken as given, so it need not match what fromString would derive from the
		// name.
		this.kind = kind;
	}

	/**
	 * Destination constructor for 'whenHereOrNear' boolean
	 * 
	 * @param number
	 * @param type
	 * @param name
	 * @param status
	 * @param isAutomatic
	 * @param whenHereOrNear
	 * @param guid
	 * @param realm_name
	 * @param realm_username
	 * @param uri
	 * @param ringEvenIfPrimaryDeviceOnVibrate
	 */
	public Destination(String number, DestinationType type, String name, boolean status, boolean isAutomatic, boolean whenHereOrNear, String guid, String realm_name,
			String realm_username, String uri, boolean ringEvenIfPrimaryDeviceOnVibrate) {
		super();
		this.number = number;
		this.type = type;
		this.name = name;
		this.status = status;
		this.isAutomatic = isAutomatic;
		// true maps to WHEN_NEAR and false to ALWAYS, the same mapping setWhenHereOrNear(boolean)
		// uses.
		if (whenHereOrNear){
			this.whenHereOrNear = WHEN_NEAR;
		} else {
			this.whenHereOrNear = ALWAYS; 
		}
		this.guid = guid;
		this.realm_name = realm_name;
		this.realm_username = realm_username;
		this.uri = uri;
		this.ringEvenIfPrimaryDeviceOnVibrate = ringEvenIfPrimaryDeviceOnVibrate;
		this.kind = DestinationKind.fromString(name);
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public DestinationType getType() {
		return type;
	}

	public void setType(DestinationType type) {
		this.type = type;
	}

	public DestinationKind getKind() {
		return kind;
	}

	@Override
	public String serialize() {
		// Plain text here; deserialize uses it as a regex, so there the "$" is escaped.
		String separator = "%$";

		// The first part is the simple class name, "Destination", which isInstanceOfThisClass
		// compares.
		String result = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1) + separator;

		// A null field is written as the text "null"; on reading, only type treats that text
		// specially, and the other string fields come back as "null".
		result += number + separator;
		result += type + separator;
		result += name + separator;
		result += status + separator;
		result += isAutomatic + separator;
		result += whenHereOrNear + separator;
		result += guid + separator;
		result += realm_name + separator;
		result += realm_username + separator;
		result += uri + separator;
		result += ringEvenIfPrimaryDeviceOnVibrate + separator;
		result += addedOn + separator;
		result += kind + separator;
		result += ringOnTimer + separator;
		result += String.valueOf(dailyStart) + separator;
		result += String.valueOf(dailyEnd) + separator;
		// The last part has no trailing separator; days flagged at 0 and 5 are written as "0_5".
		result += getRepeatDaysString().replaceAll(",","_");
		return result;
	}

	@Override
	public void deserialize(String serialized_string) {
		String separator = "%\\$";
		// Any negative limit keeps trailing empty strings. Without it an empty repeat-days part
		// would be dropped, leaving 17 parts, and the count check would reject the string.
		String[] destinationParts = serialized_string.split(separator, -17);
		// A string with any other part count, for example one whose field text contains "%$", is
		// ignored and every field keeps its old value.
		if (destinationParts == null || destinationParts.length != getSerializableValuesCount()) {
			return;
		}

		number = destinationParts[1];
		// "null" is what serialize writes for a null type, and it falls back to LANDLINE; any
		// other unknown name makes valueOf throw IllegalArgumentException.
		if (destinationParts[2] != null && !destinationParts[2].equals("null")) {
			type = DestinationType.valueOf(destinationParts[2]);
		} else {
			// default value
			type = DestinationType.LANDLINE;
		}
		name = destinationParts[3];
		status = Boolean.valueOf(destinationParts[4]);
		isAutomatic = Boolean.valueOf(destinationParts[5]);
		whenHereOrNear = String.valueOf(destinationParts[6]);
		guid = destinationParts[7];
		realm_name = destinationParts[8];
		realm_username = destinationParts[9];
		uri = destinationParts[10];
		ringEvenIfPrimaryDeviceOnVibrate = Boolean.valueOf(destinationParts[11]);
		// Here and in the Integer.valueOf calls below, non-numeric text throws
		// NumberFormatException after the earlier fields have already been overwritten.
		addedOn = Long.valueOf(destinationParts[12]);		
		// kind is read back from its own written text through fromString, while type uses valueOf.
		kind = DestinationKind.fromString(destinationParts[13]);
		ringOnTimer = Boolean.valueOf(destinationParts[14]);
		dailyStart = Integer.valueOf(destinationParts[15]);
		dailyEnd = Integer.valueOf(destinationParts[16]);
		// Turns "0_5" back into "0,5" for setRepeatDays(String), which builds a fresh 7-day array.
		setRepeatDays(destinationParts[17].replaceAll("_",","));
	}

	@Override
	public boolean isInstanceOfThisClass(String serialized_string) {
		String separator = "%\\$";
		// Only the first part is compared, so the part count is not checked here and the negative
		// limit only keeps trailing empty parts.
		String[] destinationParts = serialized_string.split(separator, -11);
		return destinationParts != null && destinationParts.length > 0 && destinationParts[0].equals(getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1));
	}

	@Override
	public int getSerializableValuesCount() {
		// The class name plus 17 fields; serialize's order and deserialize's indices 1 to 17 must
		// stay in step with this count.
		return 18;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean getStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public boolean isAutomatic() {
		return isAutomatic;
	}

	public void setAutomatic(boolean isAutomatic) {
		this.isAutomatic = isAutomatic;
	}

	public boolean isWhenHereOrNear() {
		boolean result = false;
		// A null whenHereOrNear throws NullPointerException here; the comparison ignores case, so
		// "WHENNEAR" also counts as near.
		if (whenHereOrNear.equalsIgnoreCase(WHEN_NEAR)){
			result = true;
		} else if (whenHereOrNear.equalsIgnoreCase(ALWAYS)){
			result = false;
		}
		return result;
	}
	
	public String getWhenHereOrNear() {
		return whenHereOrNear;
	}

	public void setWhenHereOrNear(String whenHereOrNear) {
		this.whenHereOrNear = whenHereOrNear;
	}
	public void setWhenHereOrNear(boolean whenHereOrNear) {
		if (whenHereOrNear){
			this.whenHereOrNear = WHEN_NEAR;
		} else {
			this.whenHereOrNear = ALWAYS; 
		}
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getRealm_name() {
		return realm_name;
	}

	public void setRealm_name(String realm_name) {
		this.realm_name = realm_name;
	}

	public String getRealm_username() {
		return realm_username;
	}

	public void setRealm_username(String realm_username) {
		this.realm_username = realm_username;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public boolean isRingEvenIfPrimaryDeviceOnVibrate() {
		return ringEvenIfPrimaryDeviceOnVibrate;
	}

	public void setRingEvenIfPrimaryDeviceOnVibrate(boolean ringEvenIfPrimaryDeviceOnVibrate) {
		this.ringEvenIfPrimaryDeviceOnVibrate = ringEvenIfPrimaryDeviceOnVibrate;
	}

	public long getAddedOn() {
		return addedOn;
	}

	public void setAddedOn(long addedOn) {
		this.addedOn = addedOn;
	}

	public String getShortNumber() {
		// Keeps only digits and then the last 8, so "+1 (555) 123-4567" gives "51234567"; shorter
		// results are returned whole.
		String shortNumber = number.replaceAll("[^0-9]","");
		if (shortNumber.length() >= 8){
			shortNumber = shortNumber.substring(shortNumber.length() - 8);
		}
		return shortNumber;
	}

	public boolean isRingOnTimer() {
		return ringOnTimer;
	}

	public void setRingOnTimer(boolean ringOnTimer) {
		this.ringOnTimer = ringOnTimer;
	}

	public int getDailyStart() {
		return dailyStart;
	}

	public void setDailyStart(int dailyStart) {
		this.dailyStart = dailyStart;
	}

	public int getDailyEnd() {
		return dailyEnd;
	}

	public void setDailyEnd(int dailyEnd) {
		this.dailyEnd = dailyEnd;
	}

	public boolean[] getRepeatDays() {
		return repeatDays;
	}
	/**
	 * Joins the indices of true flags with commas, so {false, true, false, true} gives "1,3"; a
	 * null or all-false array gives an empty string.
	 */
	public String getRepeatDaysString(){
		String repeatDaysInStringForm = "";
		if (repeatDays != null){
			StringBuilder weekDaysSB = new StringBuilder();
			for (int i=0;i<repeatDays.length;i++){
				if (repeatDays[i]){
					if (weekDaysSB.length()>0){
						weekDaysSB.append(",");
					}
					weekDaysSB.append(i);
				}			
			}
			repeatDaysInStringForm = weekDaysSB.toString();
		}
		return repeatDaysInStringForm;
	}

	public void setRepeatDays(boolean[] repeatDays) {
		// Stores a copy, so later changes to the caller's array do not reach this object; a null
		// argument throws NullPointerException.
		this.repeatDays = Arrays.copyOf(repeatDays, repeatDays.length);
	}
	
	/**
	 * Always yields 7 flags; indices outside 0 to 6 and non-numbers are skipped, so "" or "x,9"
	 * gives all false and "2,2" sets day 2 once.
	 */
	public void setRepeatDays(String repeatDaysString){
		String[] repeatDays = repeatDaysString.split(",");
		this.repeatDays = new boolean[7];
		Arrays.fill(this.repeatDays, false);
		for (String dayString : repeatDays){
			try {
				int day = Integer.parseInt(dayString);
				if (day >= 0 &&day < this.repeatDays.length ){
					this.repeatDays[day] = true;
				}
			} catch (Exception ex) {
				continue;
			}
		}
	}
	
	/**
	 * Sorts the list in place with the smallest addedOn first; Collections.sort is stable, so
	 * equal values keep their order.
	 */
	public static void sortDestinationsList(List<Destination> destinations){
		Collections.sort(destinations, new Comparator<Destination>() {
			@Override
			public int compare(Destination lhs, Destination rhs) {
				return Long.valueOf(lhs.getAddedOn()).compareTo(Long.valueOf(rhs.getAddedOn()));
			}
        });
	}

}
