package com.talralix.testapp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import com.obrenor.roamshield.engine.constants.Constants;
import com.obrenor.roamshield.engine.interfaces.IEngineWrapper;

import rmsstandin.RmsStandInServer;

/**
 * Starts the stand-in RMS server on the port that the manifest's meta-data name, on WiFi, with
 * no engine left from an earlier test (RoamShield keeps it in a static field).
 */
public class StandInRule extends ExternalResource {

	public RmsStandInServer server;

	@Override
	protected void before() throws Throwable {
		ApplicationInfo info = app().getPackageManager().getApplicationInfo(app().getPackageName(), PackageManager.GET_META_DATA);
		server = new RmsStandInServer(URI.create(info.metaData.getString(Constants.RMS_URL_HOST)).getPort());
		ReflectionHelpers.setStaticField(RoamShield.class, "engine", null);
		ReflectionHelpers.setStaticField(RoamShield.class, "isInitializing", false);
		network(ConnectivityManager.TYPE_WIFI, true);
		server.start();
	}

	@Override
	protected void after() {
		server.stop();
		// The engine's back-off timer outlives the test: its system no longer hands it on
		IEngineWrapper wrapper = RoamShield.getEngineWrapper();
		if (wrapper != null)
			ReflectionHelpers.setField(wrapper.getEngine().getSystem(), "engine", null);
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static void network(int type, boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setActiveNetworkInfo(connected ? info : null);
	}

	/** Creates the engine as GCMIntentService does; the stand-in answers its Hello. */
	public IEngineWrapper createEngine() throws Exception {
		RoamShield.setContext(app());
		RoamShield.createEngine("gcm-reg-id", new Handler(Looper.getMainLooper()));
		return RoamShield.getEngineWrapper();
	}

	/** The sudid that the stand-in gave the engine. */
	public String sudid() {
		return server.lastHelloSudid();
	}

	/** The requests of this method that reached the stand-in. */
	public List<JSONObject> received(String method) {
		return server.requests(method);
	}

	/** The last request of this method that reached the stand-in. */
	public JSONObject last(String method) {
		List<JSONObject> requests = received(method);
		assertFalse(method + " not received", requests.isEmpty());
		return requests.get(requests.size() - 1);
	}

	/** Runs each service that the app started, as Android would. */
	@SuppressWarnings("unchecked")
	public static void runStartedServices() throws Exception {
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			Class<? extends Service> service = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			Robolectric.buildService(service, intent).create().startCommand(0, 1);
		}
	}

	/** Runs the main looper until the condition holds, for up to 20 s. */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		long end = java.lang.System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (java.lang.System.currentTimeMillis() > end)
				fail("timed out waiting");
			Thread.sleep(50);
		}
	}
}
