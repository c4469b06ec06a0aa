package com.obrenor.roamshield.engine.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens the HTTP connections of the speed-call TCP path.
 */
public class TalralixHttpClientManager {

	private TalralixHttpClientManager() {
	}

	/**
	 * Returns an unconnected POST connection to http://host:tcpPort/ with output and input enabled.
	 * host is a bare host name or IP, as the speed-call settings give it.
	 */
	public static HttpURLConnection getHttpURLConnectionByPort(String host, String tcpPort) throws IOException {
		URL url = new URL("http", host, Integer.parseInt(tcpPort), "/");
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setDoInput(true);
		return conn;
	}
}
