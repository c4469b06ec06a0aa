package com.obrenor.roamshield.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.obrenor.roamshield.engine.android.managers.SharedPreferencesManager;
import com.obrenor.roamshield.engine.enums.EngineType;
import com.obrenor.roamshield.engine.interfaces.IEngineWrapper;
import com.talralix.testapp.StandInRule;

import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The engine's enums as the engine stores them and as System reads them from the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineTypesTest {

	@Rule
	public StandInRule rms = new StandInRule();

	@Test
	public void forwardChoiceIsSentAndRestoredByTheNextEngine() throws Exception {
		IEngineWrapper wrapper = rms.createEngine();
		assertTrue(wrapper.isKeep());

		wrapper.forward();

		List<JSONObject> sent = rms.received("SetForwardingOptions");
		assertEquals(1, sent.size());
		assertEquals("forward", sent.get(0).getString("forwarding_options"));
		TalralixEngine restarted = TalralixEngine.getInstance(new System(StandInRule.app()), new MessageQueues(EngineType.REGULAR));
		assertTrue(restarted.isForward());
	}

	@Test
	public void aManagerKeepsTheEngineTypeItWasAskedForWhenAnotherTypeIsAskedForLater() throws Exception {
		SharedPreferencesManager.init(StandInRule.app());
		SharedPreferencesManager discovery = SharedPreferencesManager.getInstance(EngineType.D_AND_V);
		SharedPreferencesManager.getInstance();
		discovery.storeSudid("discovery-sudid");
		assertEquals("discovery-sudid", SharedPreferencesManager.getInstance(EngineType.D_AND_V).restoreSudid());
		assertEquals("", SharedPreferencesManager.getInstance().restoreSudid());
	}

	@Test
	public void connectionTypeFollowsTheActiveNetwork() throws Exception {
		System system = new System(StandInRule.app());
		assertEquals("WiFi", system.getConnectionType().getValue());
		assertEquals("2G", connectionOnMobile(system, TelephonyManager.NETWORK_TYPE_EDGE));
		assertEquals("3G", connectionOnMobile(system, TelephonyManager.NETWORK_TYPE_UMTS));
		StandInRule.network(ConnectivityManager.TYPE_WIFI, false);
		assertEquals("None", system.getConnectionType().getValue());
	}

	private static String connectionOnMobile(System system, int subtype) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
				subtype, true, NetworkInfo.State.CONNECTED);
		shadowOf((ConnectivityManager) StandInRule.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
		return system.getConnectionType().getValue();
	}
}
