package com.obrenor.roamshield.engine.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.obrenor.roamshield.engine.android.managers.SharedPreferencesManager;
import com.obrenor.roamshield.engine.android.managers.TalralixAlarmManager;
import com.obrenor.roamshield.engine.android.managers.TalralixWiFiManagerSingleton;
import com.obrenor.roamshield.engine.android.services.TalralixLocationIntentService;
import com.obrenor.roamshield.engine.enums.CallStatus;
import com.obrenor.roamshield.engine.geo.ExactLocationUpdater;
import com.obrenor.roamshield.engine.interfaces.IEngineWrapper;
import com.talralix.testapp.StandInRule;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

/** The periodic location check, geo fences, home or abroad, and the nearby WiFi networks. */
@RunWith(RobolectricTestRunner.class)
public class LocationWifiTest {

	private static final double LAT = 32.0853, LON = 34.7818, KM = 0.009;

	@Rule
	public StandInRule rms = new StandInRule();

	private IEngineWrapper wrapper;

	@Before
	public void setUp() throws Exception {
		// process-wide flags that outlive a Robolectric test
		ReflectionHelpers.setStaticField(TalralixAlarmManager.class, "isRegistered", false);
		ReflectionHelpers.setStaticField(TalralixAlarmManager.class, "pendingIntent", null);
		ReflectionHelpers.setStaticField(TalralixWiFiManagerSingleton.class, "instance", null);
		TalralixLocationIntentService.isInProgress = false;
		ExactLocationUpdater.isActive = false;
		wrapper = rms.createEngine();
		telephony().setSubscriberId("425010000000001");
		telephony().setNetworkOperator("42501");
	}

	@Test
	public void reportFenceArmsTheHalfHourAlarmThatRunsTheLocationServiceAndAnEmptyOneCancelsIt() throws Exception {
		fences(new JSONArray().put(fence("office", LAT, LON, 500)));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(30 * 60 * 1000L, alarm.getIntervalMs());

		alarms().fireAlarm(alarm);
		runLocationService(1, LAT, LON);
		StandInRule.waitUntil(() -> geoEvents().equals(Arrays.asList("office:in")));

		fences(new JSONArray());
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		assertTrue(SharedPreferencesManager.getInstance().restoreReportFenceMessage().getFence().isEmpty());
	}

	@Test
	public void theUpdatersFixInTheSameCellIsCheckedAgainstTheFences() throws Exception {
		fences(new JSONArray().put(fence("office", LAT, LON, 500)));
		alarms().peekNextScheduledAlarm().operation.send();
		runLocationService(1, LAT + 5 * KM, LON, LAT, LON);
		StandInRule.waitUntil(() -> geoEvents().equals(Arrays.asList("office:in")));
	}

	@Test
	public void enteringAndLeavingAFenceAreEachReportedOnce() throws Exception {
		fences(new JSONArray().put(fence("far", LAT + 50 * KM, LON, 300)).put(fence("office", LAT, LON, 500)));

		check(1, LAT + 0.4 * KM, LON);
		check(2, LAT - 0.4 * KM, LON);
		check(3, LAT + 0.6 * KM, LON);
		check(4, LAT + 2 * KM, LON);
		check(5, LAT, LON + 0.1 * KM);
		StandInRule.waitUntil(() -> geoEvents().size() >= 3);
		assertEquals(Arrays.asList("office:in", "office:out", "office:in"), geoEvents());
	}

	@Test
	public void aNetworkAbroadAndBackHomeAreLoggedAsTheMatchingEvents() throws Exception {
		fences(new JSONArray().put(fence("office", LAT, LON, 500)));
		check(1, LAT + 5 * KM, LON);
		telephony().setNetworkOperator("31026");
		check(2, LAT + 5 * KM, LON);
		StandInRule.waitUntil(() -> events().contains("MccChangeAbroad=310"));
		telephony().setNetworkOperator("42502");
		check(3, LAT + 5 * KM, LON);

		StandInRule.waitUntil(() -> geoEvents().size() == 2);
		assertEquals(Arrays.asList("MccChangeAbroad=310", "MccChangeHome=310"),
				events().stream().filter(e -> e.startsWith("Mcc")).collect(Collectors.toList()));
		assertEquals(Arrays.asList("MCC change:inout", "MCC change:inout"), geoEvents());
	}

	@Test
	public void aScanAfterACallEndsSendsTheNearbyNetworksInTheNextReport() throws Exception {
		WifiManager wifi = (WifiManager) StandInRule.app().getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		shadowOf(wifi).setScanResults(Arrays.asList(scan("Cafe", "00:11:22:33:44:55", -48), scan("Lobby", "66:77:88:99:aa:bb", -71)));
		rms.server.queueMessage(rms.sudid(), new JSONObject().put("name", "ReportCalls").put("content", new JSONObject()
				.put("report", true).put("rejectlist", new JSONArray()).put("rejectnow", false).put("udidReject", "")
				.put("commandTimeout", 0).put("deleteFromCallLog", false).put("commandRetryCount", 1)));
		wrapper.messageReceivedFromTheGCM();
		StandInRule.waitUntil(() -> SharedPreferencesManager.getInstance().restoreReportCallsMessage().isReport());

		Thread callEnded = new Thread(() -> wrapper.getEngine().onCallStateChanged("+15551230001", CallStatus.STOPPED_RINGING, "call-1"));
		callEnded.start();
		StandInRule.waitUntil(() -> !callEnded.isAlive());
		wrapper.getEngine().onCallStateChanged("+15551230002", CallStatus.RINGING, "call-2");

		List<JSONObject> reports = rms.received("ReportCall");
		assertEquals(0, reports.get(0).getJSONArray("nearbyWiFiNetworks").length());
		JSONObject next = reports.get(reports.size() - 1);
		assertEquals("ringing", next.getString("status"));
		assertTrue(next.getBoolean("isWifiEnabled"));
		JSONArray networks = next.getJSONArray("nearbyWiFiNetworks");
		assertEquals(2, networks.length());
		assertEquals("Cafe", networks.getJSONObject(0).getString("name"));
		assertEquals("66:77:88:99:aa:bb", networks.getJSONObject(1).getString("BSSID"));
		assertEquals(-71, networks.getJSONObject(1).getInt("signal_strength"));
	}

	private void fences(JSONArray list) throws Exception {
		rms.server.queueMessage(rms.sudid(), new JSONObject().put("name", "reportFence").put("content", list));
		wrapper.messageReceivedFromTheGCM();
		StandInRule.waitUntil(() -> list.length() > 0 ? alarms().peekNextScheduledAlarm() != null : alarms().getScheduledAlarms().isEmpty());
	}

	/** The half-hourly alarm goes off in cell cid with the phone at (lat, lon). */
	private void check(int cid, double lat, double lon) throws Exception {
		alarms().peekNextScheduledAlarm().operation.send();
		runLocationService(cid, lat, lon);
	}

	/** Runs the service that the alarm started, handing its updater the same fix. */
	private static void runLocationService(int cid, double lat, double lon) throws Exception {
		runLocationService(cid, lat, lon, lat, lon);
	}

	/** The last known fix is at (lat, lon); the updater then gets a fix at (updLat, updLon). */
	private static void runLocationService(int cid, double lat, double lon, double updLat, double updLon) throws Exception {
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(7, cid);
		telephony().setCellLocation(cell);
		LocationManager lm = (LocationManager) StandInRule.app().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(lm.getBestProvider(new Criteria(), true));
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setAccuracy(10);
		shadowOf(lm).setLastKnownLocation(fix.getProvider(), fix);

		Intent intent = shadowOf(StandInRule.app()).getNextStartedService();
		assertEquals(TalralixLocationIntentService.class.getName(), intent.getComponent().getClassName());
		ServiceController<TalralixLocationIntentService> service = Robolectric.buildService(TalralixLocationIntentService.class, intent).create().startCommand(0, 1);
		StandInRule.waitUntil(() -> ExactLocationUpdater.isActive || shadowOf(service.get()).isStoppedBySelf());
		Location update = new Location(fix);
		update.setLatitude(updLat);
		update.setLongitude(updLon);
		shadowOf(lm).simulateLocation(update);
		StandInRule.waitUntil(() -> shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
	}

	private List<String> geoEvents() {
		return rms.received("GeoEvent").stream().map(r -> r.optString("GeoID") + ":" + r.optString("TransitionType")).collect(Collectors.toList());
	}

	private List<String> events() {
		return rms.received("Event").stream().map(r -> r.optString("logId") + "=" + r.optString("logValue")).collect(Collectors.toList());
	}

	private static JSONObject fence(String id, double lat, double lon, double r) throws Exception {
		return new JSONObject().put("id", id).put("lat", lat).put("lon", lon).put("r", r).put("type", "inout");
	}

	private static ScanResult scan(String ssid, String bssid, int level) {
		ScanResult result = new ScanResult();
		result.SSID = ssid;
		result.BSSID = bssid;
		result.level = level;
		return result;
	}

	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) StandInRule.app().getSystemService(Context.ALARM_SERVICE));
	}

	private static org.robolectric.shadows.ShadowTelephonyManager telephony() {
		return shadowOf((TelephonyManager) StandInRule.app().getSystemService(Context.TELEPHONY_SERVICE));
	}

}
