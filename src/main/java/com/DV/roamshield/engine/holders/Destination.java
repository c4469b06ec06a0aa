/*
 * Describes one destination, meaning a number with its type, kind, name, realm and URI details,
 * ringing options, a daily window and repeat days, and turns it to and from one text line.
 * serialize writes the simple class name and seventeen fields joined by "%$". deserialize reads
 * the line back only when splitting yields exactly getSerializableValuesCount() values, so
 * serialize, deserialize and that count must change together. isInstanceOfThisClass checks the
 * leading class name, so a caller can tell which IRestorable type should read a stored line.
 * repeatDays travels as day indices, written with underscores in place of commas.
 */
package com.DV.roamshield.engine.holders;

import com.DV.roamshield.engine.enums.DestinationKind;
import com.DV.roamshield.engine.enums.DestinationType;
import com.DV.roamshield.engine.messages.interfaces.IRestorable;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Destination implements IRestorable {
	private String number;
	private DestinationType type;
	/**
	 * Defaults to OTHER. The two name-based constructors replace it with
	 * DestinationKind.fromString(name).
	 */
	private DestinationKind kind = DestinationKind.OTHER;
	private String name;
	private boolean status;
	private boolean isAutomatic;
	/**
	 * Holds ALWAYS or WHEN_NEAR when set through the boolean constructor or boolean setter. The
	 * String setter and deserialize store whatever text they are given.
	 */
	private String whenHereOrNear;
	private String guid;
	private String realm_name;
	private String realm_username;
	private String uri;
	private boolean ringEvenIfPrimaryDeviceOnVibrate;
	/**
	 * Stays 0 unless set or deserialized. sortDestinationsList orders by this value.
	 */
	private long addedOn = 0;
	private boolean ringOnTimer;
	private int dailyStart;
	private int dailyEnd;
	/**
	 * Null until a setter or deserialize fills it. The String setter always makes seven slots,
	 * indexed 0 to 6.
	 */
	private boolean repeatDays[];
	public static final String ALWAYS = "always";
	public static final String WHEN_NEAR = "whenNear";
	public static final String PENDING = "pending";

	public Destination() {
		super();
	}

	/**
	 * Derives kind from name through DestinationKind.fromString. addedOn, ringOnTimer, dailyStart,
	 * dailyEnd and repeatDays keep their defaults.
	 */
	public Destination(String number, DestinationType type,
			String name, boolean status, boolean isAutomatic,
			String whenHereOrNear, String guid, String realm_name,
			String realm_username, String uri,
			boolean ringEvenIfPrimaryDeviceOnVibrate) {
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
		this.kind = DestinationKind.fromString(name);
	}
	
	/**
	 * Same as the name-based constructor, except that kind is taken as given instead of being
	 * derived from name.
	 */
	public Destination(String number, DestinationType type,
			String name, boolean status, boolean isAutomatic,
			String whenHereOrNear, String guid, String realm_name,
			String realm_username, String uri,
			boolean ringEvenIfPrimaryDeviceOnVibrate, DestinationKind kind) {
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
		this.kind = kind;
	}

	/**
	 * Takes whenHereOrNear as a flag: true stores WHEN_NEAR and false stores ALWAYS.
	 */
	public Destination(String number, DestinationType type,
			String name, boolean status, boolean isAutomatic,
			boolean whenHereOrNear, String guid, String realm_name,
			String realm_username, String uri,
			boolean ringEvenIfPrimaryDeviceOnVibrate) {
		super();
		this.number = number;
		this.type = type;
		this.name = name;
		this.status = status;
		this.isAutomatic = isAutomatic;
		if (whenHereOrNear)
			this.whenHereOrNear = Destination.WHEN_NEAR;
		else
			this.whenHereOrNear = Destination.ALWAYS;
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

	/**
	 * Every field is followed by "%$" except repeatDays, which goes last. With days 1 and 3 set
	 * the line ends "...%$1_3", and with repeatDays null it ends in "%$" followed by an empty
	 * final field. Null object fields are written as the text null. No field value may contain
	 * "%$", because the split in deserialize would then yield more than 18 values and the line
	 * would be ignored.
	 */
	public String serialize() {
		String result = this.getClass().getName()
				.substring(this.getClass().getName().lastIndexOf(".") + 1)
				+ "%$";
		
		String number = this.number + "%$";
		String type = this.type + "%$";
		String name = this.name + "%$";
		String status = this.status + "%$";
		String isAutomatic = this.isAutomatic + "%$";
		String whenHereOrNear = this.whenHereOrNear + "%$";
		String guid = this.guid + "%$";
		String realm_name = this.realm_name + "%$";
		String realm_username = this.realm_username + "%$";
		String uri = this.uri + "%$";
		String ringEvenIfPrimaryDeviceOnVibrate = this.ringEvenIfPrimaryDeviceOnVibrate + "%$";
		String addedOn = this.addedOn + "%$";
		String kind = this.kind + "%$";
		String ringOnTimer = this.ringOnTimer + "%$";
		String dailyStart = String.valueOf(this.dailyStart) + "%$";
		String dailyEnd = String.valueOf(this.dailyEnd) + "%$";
		// Commas become underscores here, and deserialize turns them back before
		// setRepeatDays(String) parses them.
		String repeatDays = getRepeatDaysString().replaceAll(",", "_");
		
		result = result + number + type + name + status + isAutomatic
				+ whenHereOrNear + guid + realm_name + realm_username + uri
				+ ringEvenIfPrimaryDeviceOnVibrate + addedOn + kind 
				+ ringOnTimer + dailyStart + dailyEnd + repeatDays;

		return result;
	}

	public void deserialize(String s) {
		// Any negative limit keeps trailing empty strings, so an empty repeatDays field still
		// counts as the eighteenth value.
		String values[] = s.split("%\\$", -17);// limit is needed by split to
												// preserve trailing empty
												// fields
		if (values != null && values.length == getSerializableValuesCount()) {
			this.number = values[1];
			// A type written as null reads back as LANDLINE. Other string fields written as null
			// come back as the literal text null.
			if (values[2] != null && !values[2].equals("null"))
				this.type = DestinationType.valueOf(values[2]);
			else
				this.type = DestinationType.LANDLINE;
			this.name = values[3];
			this.status = Boolean.valueOf(values[4]);
			this.isAutomatic = Boolean.valueOf(values[5]);
			this.whenHereOrNear = String.valueOf(values[6]);
			this.guid = values[7];
			this.realm_name = values[8];
			this.realm_username = values[9];
			this.uri = values[10];
			this.ringEvenIfPrimaryDeviceOnVibrate = Boolean.valueOf(values[11]);	
			// Long.valueOf here and the Integer.valueOf calls below throw NumberFormatException on
			// non-numeric text, and by then the earlier fields have already been assigned.
			this.addedOn = Long.valueOf(values[12]);	
			this.kind = DestinationKind.fromString(values[13]);
			this.ringOnTimer = Boolean.valueOf(values[14]);
			this.dailyStart = Integer.valueOf(values[15]);
			this.dailyEnd = Integer.valueOf(values[16]);
			this.setRepeatDays(values[17].replaceAll("_", ","));
		}
	}

	/**
	 * Counts the class name plus seventeen fields. It must match both what serialize writes and
	 * the length check in deserialize.
	 */
	public int getSerializableValuesCount() {
		return 18;
	}

	/**
	 * Compares only the first segment with the simple class name, so any line starting
	 * "Destination%$" matches and the rest of the line is not checked.
	 */
	public boolean isInstanceOfThisClass(String s) {
		String values[] = s.split("%\\$", -11);// limit is needed by split to
												// preserve trailing empty
												// fields
		if (values == null || values.length <= 0)
			return false;
		if (values[0].equals(this.getClass().getName()
				.substring(this.getClass().getName().lastIndexOf(".") + 1)))
			return true;
		else
			return false;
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


	/**
	 * Case-insensitive, so "WHENNEAR" gives true, while ALWAYS, PENDING or any other text gives
	 * false. The field must be non-null, because equalsIgnoreCase is called on it.
	 */
	public boolean isWhenHereOrNear() {
		boolean result = false;
		if (this.whenHereOrNear.equalsIgnoreCase(Destination.WHEN_NEAR))
			result = true;
		else
			if (this.whenHereOrNear.equalsIgnoreCase(Destination.ALWAYS))
				result = false;
		return result;
	}

	public String getWhenHereOrNear() {
		return whenHereOrNear;
	}

	public void setWhenHereOrNear(String whenHereOrNear) {
		this.whenHereOrNear = whenHereOrNear;
	}
	public void setWhenHereOrNear(boolean val) {
		if (val)
			this.whenHereOrNear = Destination.WHEN_NEAR;
		else
			this.whenHereOrNear = Destination.ALWAYS;		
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

	public void setRingEvenIfPrimaryDeviceOnVibrate(
			boolean ringEvenIfPrimaryDeviceOnVibrate) {
		this.ringEvenIfPrimaryDeviceOnVibrate = ringEvenIfPrimaryDeviceOnVibrate;
	}

	public long getAddedOn() {
		return addedOn;
	}

	public void setAddedOn(long addedOn) {
		this.addedOn = addedOn;
	}
	//strip + and other stuff, return last 8 digits
	public String getShortNumber() {
		// Removes every non-digit, then keeps the last eight digits when there are at least eight.
		// For example, "+1 (555) 010-9999" becomes "15550109999" and then "50109999". Numbers with
		// fewer than eight digits come back whole.
		String compare = this.number.replaceAll("[^0-9]","");
		if (compare.length()>=8)
			compare = compare.substring(compare.length()-8);
		return compare;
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
	//map repeatDays to a comma separated string of day indices
	public String getRepeatDaysString() {
		// Lists the indices of true slots in ascending order, so {false, true, false, true} gives
		// "1,3". A null array, or one with no true slot, gives "".
		String res;
		if (this.repeatDays == null)
			res = "";
		else {
			StringBuilder res2 = new StringBuilder();
			for (int i=0; i< repeatDays.length; i++) {
				if (repeatDays[i]) {
					if (res2.length() > 0 ) 
						res2.append(",");
					res2.append(String.valueOf(i));
				}
			}
			res = res2.toString();
		}
		return res;
	}

	public void setRepeatDays(boolean[] repeatDays) {
		// Stores a copy, so later changes to the caller's array do not affect this destination.
		// The copy keeps the caller's length, which may differ from seven.
		this.repeatDays = Arrays.copyOf(repeatDays, repeatDays.length);
	}
	//map a comma separated string of day indices to boolean array
	public void setRepeatDays(String rdays) {
		// Resets to seven false slots, then sets each listed index in the range 0 to 6. Entries
		// that fail to parse or fall outside that range are skipped, so "" gives all false and
		// "1,x,9" sets only slot 1.
		String[] dayNum = rdays.split(",");
		repeatDays = new boolean[7];
		Arrays.fill(repeatDays, false);
		for (String n: dayNum) {
			try {
				int i = Integer.parseInt(n);
				if (i>=0 && i< repeatDays.length) {
					repeatDays[i] = true;
				}
			} catch (Exception e) {
				
			}
		}
	}

	//sort a List of destinations by date added
	public static void sortDestinationsList(List<Destination> list) {
		   // Sorts the list in place, oldest addedOn first. Collections.sort is stable, so entries
		   // with equal addedOn keep their relative order.
		   Collections.sort(list, new Comparator<Destination>() {
				@Override
				public int compare(Destination lhs, Destination rhs) {
					return Long.valueOf(lhs.getAddedOn()).compareTo(Long.valueOf(rhs.getAddedOn()));
				}
	        });
		
	}

}
