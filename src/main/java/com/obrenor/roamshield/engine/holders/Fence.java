/*
 * Holds a fence as an id, a lat/lon position, a value r and a FenceType, and turns it into one
 * ';'-separated line of six fields and back. isInstanceOfThisClass checks the first field against
 * the simple class name, and deserialize reads the remaining five by position, so a line is tested
 * before it is read.
 */
package com.obrenor.roamshield.engine.holders;

import com.obrenor.roamshield.engine.enums.FenceType;
import com.obrenor.roamshield.engine.messages.interfaces.IRestorable;

public class Fence implements IRestorable {

	public Fence() {
		super();
	}

	public Fence(String id, float lat, float lon, float r, FenceType type) {
		super();
		this.id = id;
		this.lat = lat;
		this.lon = lon;
		this.r = r;
		this.type = type;
	}

	private String id;
	private float lat = 0, lon = 0, r = 0;
	private FenceType type = FenceType.inout;
	private static final String INNER_SEPARATOR = ";";

	public String getId() {
		return id;
	}

	public float getLat() {
		return lat;
	}

	public float getLon() {
		return lon;
	}

	public float getR() {
		return r;
	}

	public FenceType getType() {
		return type;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLat(float lat) {
		this.lat = lat;
	}

	public void setLon(float lon) {
		this.lon = lon;
	}

	public void setR(float r) {
		this.r = r;
	}

	public void setType(FenceType type) {
		this.type = type;
	}

	@Override
	public String serialize() {
		// For example, Fence("a", 1.5f, 2.0f, 100.0f, t) gives "Fence;a;1.5;2.0;100.0;" followed
		// by the text of t, and a null id is written as "null".
		String result = this.getClass().getName()
				.substring(this.getClass().getName().lastIndexOf(".") + 1)
				+ INNER_SEPARATOR;
		result += id + INNER_SEPARATOR;
		result += lat + INNER_SEPARATOR;
		result += lon + INNER_SEPARATOR;
		result += r + INNER_SEPARATOR;
		result += type.toString();
		return result;
	}

	@Override
	public void deserialize(String toDeserialize) {
		// The negative limit keeps trailing empty fields, so the count is exact. Any count other
		// than six, such as from an id holding ';', leaves the object unchanged. A bad number
		// throws after the earlier fields are already set.
		String[] sVals = toDeserialize.split(INNER_SEPARATOR, -getSerializableValuesCount());
		if (sVals != null && sVals.length == getSerializableValuesCount()) {
			id = sVals[1];
			lat = Float.parseFloat(sVals[2]);
			lon = Float.parseFloat(sVals[3]);
			r = Float.parseFloat(sVals[4]);
			type = FenceType.valueOf(sVals[5]);
		}
	}

	@Override
	public int getSerializableValuesCount() {
		return 6;
	}

	@Override
	public boolean isInstanceOfThisClass(String serializedString) {
		String[] sVals = serializedString.split(INNER_SEPARATOR, -getSerializableValuesCount());
		return (sVals != null
				&& sVals.length > 0 && 
				sVals[0].equals(this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".") + 1)));
	}
	
	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (obj instanceof Fence) {
			Fence f = (Fence)obj;
			// id is not compared. Float.compare counts NaN as equal to NaN but 0.0 and -0.0 as
			// different.
			if (Float.compare(lat, f.getLat()) == 0 &&
				Float.compare(lon, f.getLon()) == 0 &&
				Float.compare(r, f.getR()) == 0 &&
				type.equals(f.getType())) {
				result = true;
			}
		}
		return result;
	}
}
