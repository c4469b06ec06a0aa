/*
 * Stand-in for the Tapjoy ad and offers SDK (com.tapjoy), which no package registry serves:
 * records the calls the app makes and sends nothing.
 */
package com.tapjoy;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class TapjoyConnect {

	private static TapjoyConnect instance;

	private final String appId;
	private final List<String> completedActions = new ArrayList<String>();

	private TapjoyConnect(String appId) {
		this.appId = appId;
	}

	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
		instance = new TapjoyConnect(appId);
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	public void actionComplete(String actionId) {
		completedActions.add(actionId);
	}
}
