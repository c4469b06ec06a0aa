package com.obrenor.roamshield.engine.responses;

import com.obrenor.roamshield.engine.holders.Country;

import java.util.List;

/**
 * GetSupportedCountries reply: status, messages and the countries, null when the reply has none.
 */
public class RMSSupportedCountriesResponse extends AbstractResponse {

	private List<Country> countries;

	public RMSSupportedCountriesResponse() {
	}

	public List<Country> getCountries() {
		return countries;
	}

	public void setCountries(List<Country> countries) {
		this.countries = countries;
	}
}
