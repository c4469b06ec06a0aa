package com.talralix.roamshield.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.obrenor.roamshield.engine.android.listeners.TalralixCallForwardingPhoneStateListener;
import com.obrenor.roamshield.engine.enums.EngineState;
import com.obrenor.roamshield.engine.exceptions.EngineServerError;
import com.obrenor.roamshield.engine.holders.Country;
import com.obrenor.roamshield.engine.holders.Credentials;
import com.obrenor.roamshield.engine.interfaces.IEngineWrapper;
import com.talralix.testapp.StandInRule;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The engine, through BaseEngineWrapper, the real System and RMS, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StandInFlowTest {

	private static final String MSISDN = "+972501234567";
	private static final String ICCID = "8997201000000000001";

	@Rule
	public StandInRule rms = new StandInRule();

	@Before
	public void insertSim() {
		TelephonyManager tm = (TelephonyManager) StandInRule.app().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimSerialNumber(ICCID);
	}

	@Test
	public void helloGivesASudidThatTheEngineKeepsAcrossRestarts() throws Exception {
		rms.createEngine();
		assertNotNull(rms.sudid());
		assertEquals("", rms.received("Hello").get(0).optString("sudid", ""));
		assertEquals(ICCID, rms.received("Hello").get(0).getString("iccid"));

		IEngineWrapper restarted = rms.createEngine();
		restarted.getSupportedCountries();
		assertEquals(1, rms.received("Hello").size());
		assertEquals(rms.sudid(), rms.received("GetSupportedCountries").get(0).getString("sudid"));
	}

	@Test
	public void onlyThePrintedPincodeAuthorizes() throws Exception {
		IEngineWrapper engine = rms.createEngine();
		engine.authenticationRequest(MSISDN);
		assertEquals(EngineState.WAITING_FOR_PINCODE, engine.getEngineState());
		String pincode = rms.server.lastPincode();

		String wrong = String.format("%04d", (Integer.parseInt(pincode) + 1) % 10000);
		try {
			engine.authenticationResponse(wrong);
			fail("a wrong pincode authorized");
		} catch (EngineServerError e) {
			assertEquals("Wrong pincode - please try again", e.getMessage());
		}
		assertEquals(EngineState.WAITING_FOR_PINCODE, engine.getEngineState());

		Credentials credentials = engine.authenticationResponse(pincode);
		assertNotNull(credentials);
		assertEquals(EngineState.REGISTERED_NO_SESSION, engine.getEngineState());
		assertEquals(2, rms.received("AuthResponse").size());
		assertEquals(1, rms.received("SetForwardingOptions").size());
	}

	@Test
	public void activateSessionDialsTheForwardingCodeAndTheEngineForwards() throws Exception {
		IEngineWrapper engine = register();
		AtomicReference<Throwable> failure = new AtomicReference<>();
		Thread activation = new Thread(() -> {
			try {
				engine.activateSession();
			} catch (Throwable t) {
				failure.set(t);
			}
		});
		activation.start();

		AtomicReference<String> dialled = new AtomicReference<>();
		StandInRule.waitUntil(() -> {
			Intent intent;
			while ((intent = shadowOf(StandInRule.app()).getNextStartedActivity()) != null) {
				if (Intent.ACTION_CALL.equals(intent.getAction()))
					dialled.set(intent.getData().getSchemeSpecificPart());
			}
			return dialled.get() != null;
		});
		new TalralixCallForwardingPhoneStateListener(engine.getEngine().getSystem()).onCallForwardingIndicatorChanged(true);
		StandInRule.waitUntil(() -> !activation.isAlive());
		if (failure.get() != null)
			throw new AssertionError(failure.get());

		assertEquals(EngineState.REGISTERED_ACTIVE_SESSION_FORWARDING, engine.getEngineState());
		assertTrue(engine.isCallForwardingActive());
		JSONObject forwardingActive = rms.received("ForwardingActive").get(0);
		assertEquals("**21*" + forwardingActive.getString("did") + "#", dialled.get());
		assertTrue(forwardingActive.getBoolean("ForwardingStatus"));
	}

	@Test
	public void aQueuedMessageReachesTheEngineOnPushAndIsAcknowledged() throws Exception {
		IEngineWrapper engine = rms.createEngine();
		String id = rms.server.queueMessage(rms.sudid(), new JSONObject().put("name", "SessionOpened"));
		assertFalse(engine.isSessionActive());

		engine.messageReceivedFromTheGCM();
		StandInRule.waitUntil(() -> engine.getEngineState() == EngineState.REGISTERED_ACTIVE_SESSION);
		JSONArray acked = rms.received("AcknowledgeMessages").get(0).getJSONArray("ack_message");
		assertEquals(id, acked.getString(0));
	}

	@Test
	public void supportedCountriesComeFromTheStandInsList() throws Exception {
		List<Country> countries = rms.createEngine().getSupportedCountries();
		assertEquals(7, countries.size());
		assertEquals("Israel", countries.get(0).toString());
		assertEquals("972", countries.get(0).getCode());
	}

	private IEngineWrapper register() throws Exception {
		IEngineWrapper engine = rms.createEngine();
		engine.authenticationRequest(MSISDN);
		engine.authenticationResponse(rms.server.lastPincode());
		return engine;
	}
}
