package com.obrenor.roamshield.engine.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.obrenor.roamshield.engine.android.managers.MCCManager;
import com.obrenor.roamshield.engine.android.managers.SharedPreferencesManager;
import com.obrenor.roamshield.engine.enums.EngineType;
import com.obrenor.roamshield.engine.geo.GeoMathematics;
import com.obrenor.roamshield.engine.holders.Location;
import com.obrenor.roamshield.engine.interfaces.IEngineWrapper;
import com.obrenor.roamshield.engine.messages.GeoEventMessage;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

/** The rules under fences and home or abroad: the distance to a fence, and the MCC compare. */
@RunWith(RobolectricTestRunner.class)
public class GeoRulesTest {

	@Test
	public void distanceIsTheGreatCircleArcOnA6373KmEarth() {
		assertEquals(0, distance(32.0853, 34.7818, 32.0853, 34.7818), 0.5);
		assertEquals(111230, distance(32, 34, 33, 34), 1);
		assertEquals(55614, distance(60, 10, 60, 11), 2);
		assertEquals(111230, distance(0, 179.5, 0, -179.5), 1);
		assertEquals(Math.PI * 6373000, distance(0, 0, 0, 180), 1);
	}

	@Test
	public void mccIsComparedOnlyOnceAHomeAndAPreviousNetworkAreKnown() throws Exception {
		SharedPreferencesManager.init(RuntimeEnvironment.getApplication());
		ShadowTelephonyManager tm = shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE));
		List<String> calls = Collections.synchronizedList(new ArrayList<>());
		IEngineWrapper wrapper = (IEngineWrapper) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IEngineWrapper.class },
				(proxy, method, args) -> {
					Object arg = args[0] instanceof GeoEventMessage ? ((GeoEventMessage) args[0]).getId() + ":" + ((GeoEventMessage) args[0]).getType() : args[0];
					calls.add(method.getName() + " " + arg);
					return null;
				});

		tm.setSubscriberId(null);
		tm.setNetworkOperator("42501");
		MCCManager.checkMCC(RuntimeEnvironment.getApplication(), wrapper, EngineType.REGULAR);
		tm.setSubscriberId("425010000000001");
		tm.setNetworkOperator("31026");
		MCCManager.checkMCC(RuntimeEnvironment.getApplication(), wrapper, EngineType.REGULAR);
		tm.setNetworkOperator("31041");
		MCCManager.checkMCC(RuntimeEnvironment.getApplication(), wrapper, EngineType.REGULAR);
		assertTrue(calls.isEmpty());

		tm.setNetworkOperator("42503");
		MCCManager.checkMCC(RuntimeEnvironment.getApplication(), wrapper, EngineType.REGULAR);
		long end = java.lang.System.currentTimeMillis() + 5000;
		while (calls.size() < 2 && java.lang.System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		Collections.sort(calls);
		assertEquals(Arrays.asList("logMCCHomeEvent 310", "sendGeoEventMessage MCC change:inout"), calls);
	}

	private static double distance(double lat1, double lon1, double lat2, double lon2) {
		return GeoMathematics.getDistanceBetweenPoints(new Location(lat1, lon1, 0), new Location(lat2, lon2, 0));
	}
}
