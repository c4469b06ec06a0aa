/*
 * Carries three routing flags as a ROUTE_INCOMING_SMS message.
 */
package com.obrenor.roamshield.engine.holders;

import com.obrenor.roamshield.engine.enums.ServerResponse;

public class RouteIncomingSMSMessage extends AbstractMessage {
	
	/**
	 * Leaves all three flags false and sets neither id nor name.
	 */
	public RouteIncomingSMSMessage() {
		super();
	}

	public RouteIncomingSMSMessage(String id, boolean routeToRMS, boolean routeToApp, boolean routeToDevice) {
		super();
		this.id = id;
		this.name = ServerResponse.ROUTE_INCOMING_SMS.getValue();
		this.routeToRMS = routeToRMS;
		this.routeToApp = routeToApp;
		this.routeToDevice = routeToDevice;
	}

	/**
	 * The flags are independent: any combination may be true at once, and nothing here limits them
	 * to a single route.
	 */
	private boolean routeToRMS, routeToApp, routeToDevice;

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
