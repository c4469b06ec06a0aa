package com.obrenor.roamshield.engine.responses;

import com.obrenor.roamshield.engine.holders.Credentials;

/**
 * AuthResponse reply: status, messages and the credentials it carried.
 */
public class RMSAuthenticationResponse extends AbstractResponse {

	private Credentials credentials;

	public RMSAuthenticationResponse() {
	}

	public Credentials getCredentials() {
		return credentials;
	}

	public void setCredentials(Credentials credentials) {
		this.credentials = credentials;
	}
}
