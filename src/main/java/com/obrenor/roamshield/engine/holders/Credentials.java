package com.obrenor.roamshield.engine.holders;

import com.obrenor.roamshield.engine.enums.ServerResponse;

/**
 * The credentials of an AuthResponse reply, tagged with the reply status.
 */
public class Credentials {

	private String domain;
	private int port;
	private String username;
	private String password;
	private ServerResponse response;

	public Credentials() {
	}

	public Credentials(String domain, int port, String username, String password, ServerResponse response) {
		this.domain = domain;
		this.port = port;
		this.username = username;
		this.password = password;
		this.response = response;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setResponse(ServerResponse response) {
		this.response = response;
	}
}
