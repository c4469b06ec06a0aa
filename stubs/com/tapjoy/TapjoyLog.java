/*
 * Stand-in for the Tapjoy ad and offers SDK (com.tapjoy), which no package registry serves:
 * records the calls the app makes and sends nothing.
 */
package com.tapjoy;

public class TapjoyLog {

	private static boolean loggingEnabled;

	public static void enableLogging(boolean enable) {
		loggingEnabled = enable;
	}
}
