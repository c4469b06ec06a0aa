package com.talralix.roamshield.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.obrenor.roamshield.engine.android.managers.SharedPreferencesManager;
import com.obrenor.roamshield.engine.enums.DestinationType;
import com.obrenor.roamshield.engine.enums.EngineState;
import com.obrenor.roamshield.engine.enums.FenceType;
import com.obrenor.roamshield.engine.holders.Destination;
import com.obrenor.roamshield.engine.holders.DestinationOnCall;
import com.obrenor.roamshield.engine.interfaces.IEngineWrapper;
import com.obrenor.roamshield.engine.messages.GeoEventMessage;
import com.talralix.testapp.StandInRule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The engine's public calls through the BaseEngineWrapper that the app creates, against the
 * stand-in server: one test a purpose.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineWrapperTest {

	private static final String ICCID = "8944100000000000017";
	private static final String IMEI = "356938035643809";
	private static final String PHONE = "+447700900123";

	@Rule
	public StandInRule rms = new StandInRule();

	private IEngineWrapper wrapper;

	@Before
	public void createEngine() throws Exception {
		TelephonyManager telephony = (TelephonyManager) StandInRule.app().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setSimSerialNumber(ICCID);
		shadowOf(telephony).setDeviceId(IMEI);
		wrapper = rms.createEngine();
	}

	@Test
	public void sessionAndAccount() throws Exception {
		wrapper.authenticationRequest(PHONE);
		assertNotNull(wrapper.authenticationResponse(PHONE, rms.server.lastPincode()));
		assertEquals(rms.server.lastPincode(), rms.last("AuthResponse").getString("pincode"));
		assertEquals(PHONE, rms.last("AuthResponse").getString("login"));
		assertEquals(EngineState.REGISTERED_NO_SESSION, wrapper.getEngineState());
		assertTrue(wrapper.isForwardAvailable());

		forwardingIndicator(true);
		assertNotNull(wrapper.activateSession());
		assertEquals("", rms.last("ActivateSession").getString("SkypeID"));
		assertTrue(wrapper.isSessionActive());
		assertTrue(wrapper.isCallForwardingActive());

		forwardingIndicator(false);
		assertTrue(wrapper.deactivateService(15));
		assertEquals(15, rms.last("DeactivateService").getInt("mutingInterval"));
		assertFalse(wrapper.isSessionActive());
		assertFalse(wrapper.isCallForwardingActive());

		wrapper.addNewDevice("friend@example.com");
		assertEquals("friend@example.com", rms.last("SendMultiRingInstallationEmail").getString("email"));
		wrapper.deactivateAccount();
		assertEquals(rms.sudid(), rms.last("DeactivateAccount").getString("sudid"));
	}

	@Test
	public void destinationsAndForwardOrKeep() throws Exception {
		Destination landline = new Destination("+442079460000", DestinationType.LANDLINE, "Home", true, false, Destination.ALWAYS, "guid-1", "", "", "", false);
		List<Destination> set = wrapper.setDestinations(Collections.singletonList(landline));
		assertEquals("+442079460000", set.get(0).getNumber());
		JSONObject sent = rms.last("SetForwardingOptions").getJSONArray("destinations").getJSONObject(0);
		assertEquals("+442079460000", sent.getString("destinationID"));
		assertEquals("landline", sent.getString("type"));
		assertEquals("guid-1", wrapper.getDestinationsList().get(0).getGuid());
		assertEquals(rms.sudid(), rms.last("GetForwardingOptions").getString("sudid"));

		wrapper.forward();
		assertEquals("forward", rms.last("SetForwardingOptions").getString("forwarding_options"));
		assertTrue(wrapper.isForward());
		assertFalse(wrapper.isKeep());
		wrapper.keep();
		assertEquals("keep", rms.last("SetForwardingOptions").getString("forwarding_options"));
		assertTrue(wrapper.isKeep());
		assertFalse(wrapper.isForward());
	}

	@Test
	public void invite() throws Exception {
		assertFalse(wrapper.setToShowInviteScreen("summer", "sms"));
		assertEquals("summer", rms.last("ShowInvite").getString("callerID"));
		assertEquals("sms", rms.last("ShowInvite").getString("callerName"));

		wrapper.logInviteYes("sms");
		wrapper.logInviteNo("mail");
		wrapper.logInviteWindowClosedManually("sms");
		wrapper.logInviteWindowClosedAutomatically("sms");
		wrapper.logInviteBackButtonPressed("sms");
		wrapper.logInvitedViaSMS();
		wrapper.logInvitedViaFacebook();
		assertEquals(Arrays.asList("InviteYes:sms", "InviteNo:mail", "InviteWindowClosedManually:sms", "InviteWindowClosedAutomatically:sms",
				"InviteBackButtonPressed:sms", "InvitedViaSMS:", "InvitedViaFacebook:"), events());
	}

	@Test
	public void smsAndReRing() throws Exception {
		wrapper.sendSMS("+15550100", "on my way", "app");
		JSONObject sms = rms.last("SendSMS");
		assertEquals("+15550100", sms.getString("toMSISDN"));
		assertEquals("on my way", sms.getString("content"));
		assertFalse(sms.getString("udid").isEmpty());

		wrapper.sendReRing("+15550100", "call-7", Collections.singletonList(new DestinationOnCall("guid-1", "ringing")));
		JSONObject reRing = rms.last("ReportCall");
		assertEquals("re_ring", reRing.getString("status"));
		assertEquals("call-7", reRing.getString("call_udid"));
		assertEquals("+15550100", reRing.getString("callerID"));
		assertEquals("guid-1", reRing.getJSONArray("ringList").getJSONObject(0).getString("guid"));

		assertFalse(wrapper.shouldShowSMSTab());
		rms.server.queueMessage(rms.sudid(), new JSONObject().put("name", "RouteIncomingSMS")
				.put("content", new JSONObject().put("routeToRMS", false).put("routeToApp", true).put("routeToDevice", true)));
		wrapper.messageReceivedFromTheGCM();
		StandInRule.waitUntil(wrapper::shouldShowSMSTab);
	}

	@Test
	public void eventsAndLogs() throws Exception {
		wrapper.logServiceOn();
		wrapper.logServiceOff(3);
		wrapper.logAddHomeLandline();
		wrapper.logDeleteHomeLandline();
		wrapper.logAddOtherLandline();
		wrapper.logDeleteOtherLandline();
		wrapper.logAddWorkLandline();
		wrapper.logDeleteWorkLandline();
		wrapper.logNearLandlineYes();
		wrapper.logNearLandlineNo();
		wrapper.logNotificationReminderYes();
		wrapper.logNotificationReminderNo();
		wrapper.logReminderToAddSecondLandlineSent("work");
		wrapper.logMCCHomeEvent("23410");
		wrapper.logMCCAbroadEvent("31026");
		wrapper.logCustomEvent("Custom", "v1");
		wrapper.logLongCall(42);
		wrapper.topUpMade(500);
		wrapper.sendGeoEventMessage(new GeoEventMessage("fence-1", FenceType.in));
		assertEquals(Arrays.asList("ServiceOn:", "ServiceOff:3", "AddHomeLandline:", "DeleteHomeLandline:", "AddOtherLandline:",
				"DeleteOtherLandline:", "AddWorkLandline:", "DeleteWorkLandline:", "NearLandlineYes:", "NearLandlineNo:",
				"NotificationReminderYes:", "NotificationReminderNo:", "ReminderToAddSecondLandlineSent:work", "MccChangeHome:23410",
				"MccChangeAbroad:31026", "Custom:v1", "LongCall:42", "TopUpAmount:500", "GeoEvent:"), events());
		assertEquals(IMEI, rms.last("Event").getString("IMEI"));
		assertEquals("fence-1", rms.last("GeoEvent").getString("GeoID"));
		assertEquals("in", rms.last("GeoEvent").getString("TransitionType"));

		wrapper.uploadLogsFromClient("log text", PHONE, "Network Test App");
		JSONObject logs = rms.last("UploadLogsFromClient");
		assertEquals("log text", logs.getString("logText"));
		assertEquals(PHONE, logs.getString("call_udid"));
		assertEquals("Network Test App", logs.getString("disposition"));
		assertEquals(rms.sudid(), logs.getString("sudid"));
	}

	/** Each Event the server received, as "logId:logValue". */
	private List<String> events() throws Exception {
		List<String> events = new ArrayList<String>();
		for (JSONObject event : rms.received("Event")) {
			events.add(event.getString("logId") + ":" + event.optString("logValue"));
		}
		return events;
	}

	/** What the phone's call-forwarding indicator shows, as its listener stores it. */
	private static void forwardingIndicator(boolean on) {
		SharedPreferencesManager.getInstance().storeRpslCfi(on);
	}
}
