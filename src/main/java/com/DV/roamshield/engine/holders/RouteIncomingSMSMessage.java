/*
 * Holds a route-incoming-SMS message. It carries an id, the name from
 * ServerResponse.ROUTE_INCOMING_SMS, and three independent flags that say where an incoming SMS
 * should go.
 */
package com.DV.roamshield.engine.holders;

import com.DV.roamshield.engine.enums.ServerResponse;

public class RouteIncomingSMSMessage extends AbstractMessage {

	private boolean	routeToRMS;
	private boolean	routeToApp;
	private boolean	routeToDevice;

	/**
	 * Sets neither id nor name, and leaves all three flags false, which is the boolean default.
	 */
	public RouteIncomingSMSMessage() {
		super();
	}

	/**
	 * Each flag is stored exactly as passed, so any mix is kept, including all false or all true.
	 */
	public RouteIncomingSMSMessage(String id, boolean routeToRMS, boolean routeToApp, boolean routeToDevice) {
		this.id = id;
		this.name = ServerResponse.ROUTE_INCOMING_SMS.getValue();
		this.routeToRMS = routeToRMS;
		this.routeToApp = routeToApp;
		this.routeToDevice = routeToDevice;
	}
	
	public boolean isRouteToRMS() {
		return routeToRMS;
	}

	public void setRouteToRMS(boolean routeToRMS) {
		this.routeToRMS = routeToRMS;
	}

	public boolean isRouteToApp() {
		return routeToApp;
	}

	public void setRouteToApp(boolean routeToApp) {
		this.routeToApp = routeToApp;
	}

	public boolean isRouteToDevice() {
		return routeToDevice;
	}

	public void setRouteToDevice(boolean routeToDevice) {
		this.routeToDevice = routeToDevice;
	}
}
