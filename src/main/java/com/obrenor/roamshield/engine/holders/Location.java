package com.obrenor.roamshield.engine.holders;

/**
 * The engine's own location. toString gives "latitude,longitude,accuracy", e.g. "32.5,34.9,20",
 * the form RMS sends and SharedPreferencesManager stores.
 */
public class Location {

	private double latitude;
	private double longitude;
	private int accuracy;

	public Location() {
	}

	public Location(double latitude, double longitude, int accuracy) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.accuracy = accuracy;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public int getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(int accuracy) {
		this.accuracy = accuracy;
	}

	@Override
	public String toString() {
		return latitude + "," + longitude + "," + accuracy;
	}
}
