package com.obrenor.roamshield.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obrenor.roamshield.engine.android.listeners.TalralixCallForwardingPhoneStateListener;
import com.obrenor.roamshield.engine.android.managers.SharedPreferencesManager;
import com.obrenor.roamshield.engine.constants.Constants;
import com.obrenor.roamshield.engine.enums.CallStatus;
import com.obrenor.roamshield.engine.enums.ServerResponse;
import com.obrenor.roamshield.engine.holders.Country;
import com.obrenor.roamshield.engine.holders.UssdResponse;
import com.obrenor.roamshield.engine.responses.RMSSupportedCountriesResponse;
import com.sun.net.httpserver.HttpServer;
import com.talralix.testapp.StandInRule;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The Android ISystem: requests to the RMS server as RMS makes them, and call forwarding by
 * dialled codes and the forwarding indicator.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemTest {

	@Rule
	public StandInRule rms = new StandInRule();

	private System system;

	@Before
	public void setUp() {
		SharedPreferencesManager.init(StandInRule.app());
		system = new System(StandInRule.app());
	}

	@Test
	public void reportCallSendsStatusConnectionMediumAndLocationAsRmsExpects() throws Exception {
		NetworkInfo lte = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
				TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
		shadowOf((ConnectivityManager) StandInRule.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(lte);
		android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(32.5);
		fix.setLongitude(34.9);
		fix.setAccuracy(20.7f);
		fix.setTime(java.lang.System.currentTimeMillis());
		LocationManager locationManager = (LocationManager) StandInRule.app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

		new RMS(system).callReportCall("sudid-1", system.getLocation(), "imsi", "iccid", false, "true", false,
				new ArrayList<>(), true, 1, 2, system.getConnectionType(), "+15550001", CallStatus.RINGING,
				"udid-1", "", null, null);

		List<JSONObject> sent = rms.received("ReportCall");
		assertEquals(1, sent.size());
		assertEquals("ringing", sent.get(0).getString("status"));
		assertEquals("4G", sent.get(0).getString("connectivityMedium"));
		assertEquals("32.5,34.9,20", sent.get(0).getString("Location"));
	}

	@Test
	public void supportedCountriesReplyIsParsedAndTheSpinnerShowsTheirNames() throws Exception {
		RMSSupportedCountriesResponse response = new RMS(system).callGetSupportedCountries("sudid-1", system.getLocation(),
				"imsi", "iccid", false, "true", system.getConnectionType());

		assertEquals(1, rms.received("GetSupportedCountries").size());
		assertEquals("WiFi", rms.received("GetSupportedCountries").get(0).getString("connectivityMedium"));
		assertEquals(ServerResponse.SUPPORTED_COUNTRIES, response.getResponse());
		List<Country> countries = response.getCountries();
		assertEquals(7, countries.size());
		assertEquals("972", countries.get(0).getCode());
		ArrayAdapter<Country> adapter = new ArrayAdapter<>(StandInRule.app(), android.R.layout.simple_spinner_item, countries);
		TextView shown = (TextView) adapter.getView(1, null, new FrameLayout(StandInRule.app()));
		assertEquals("United States", shown.getText().toString());
		assertEquals("1", countries.get(1).getCode());
	}

	@Test
	public void unreachableOrFailingServerRaisesIOExceptionAndANonJsonReplyIsAServerError() throws Exception {
		int port = URI.create(StandInRule.app().getPackageManager().getApplicationInfo(StandInRule.app().getPackageName(),
				PackageManager.GET_META_DATA).metaData.getString(Constants.RMS_URL_HOST)).getPort();
		rms.server.stop();
		assertCountriesRequestFails();

		final int[] status = { 500 };
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			byte[] body = "<html>busy</html>".getBytes("UTF-8");
			exchange.sendResponseHeaders(status[0], body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			assertCountriesRequestFails();
			status[0] = 200;
			assertEquals(ServerResponse.SERVER_ERROR, new RMS(system).callGetSupportedCountries("sudid-1",
					system.getLocation(), "imsi", "iccid", false, "true", system.getConnectionType()).getResponse());
		} finally {
			server.stop(0);
		}
	}

	private void assertCountriesRequestFails() throws Exception {
		try {
			new RMS(system).callGetSupportedCountries("sudid-1", system.getLocation(), "imsi", "iccid", false, "true",
					system.getConnectionType());
			fail("no IOException");
		} catch (IOException expected) {
		}
	}

	@Test
	public void forwardingCodesAreDialledAndTheResultFollowsTheForwardingIndicator() throws Exception {
		SharedPreferencesManager.getInstance().storeRpslCfi(false);
		CompletableFuture<UssdResponse> activation = CompletableFuture.supplyAsync(() -> system.activateCallForwarding("+18005550001", 10));
		assertEquals("**21*+18005550001#", nextDialledCode());
		assertFalse(activation.isDone());
		new TalralixCallForwardingPhoneStateListener(system).onCallForwardingIndicatorChanged(true);
		assertTrue(activation.get(5, TimeUnit.SECONDS).isResult());
		assertTrue(system.isCallForwardingActive());
		assertTrue(system.isUssdResponseActive());

		UssdResponse cancel = system.deactivateCallForwarding("##21#", 1);
		assertEquals("##21#", nextDialledCode());
		assertFalse(cancel.isResult());
	}

	private String nextDialledCode() throws InterruptedException {
		StandInRule.waitUntil(() -> shadowOf(StandInRule.app()).peekNextStartedActivity() != null);
		Intent call = shadowOf(StandInRule.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel", call.getData().getScheme());
		return call.getData().getSchemeSpecificPart();
	}
}
