package com.obrenor.roamshield.engine.holders;

/**
 * One SupportedCountries entry: the name is shown by the country spinner, the code is the
 * dialling code put before the phone number, e.g. ["Israel", "972"].
 */
public class Country {

	private String name;
	private String code;

	public Country(String name, String code) {
		this.name = name;
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	@Override
	public String toString() {
		return name;
	}
}
