package com.talralix.testapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ISms;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.obrenor.roamshield.engine.MessageQueues;
import com.obrenor.roamshield.engine.RMS;
import com.obrenor.roamshield.engine.TalralixEngine;
import com.obrenor.roamshield.engine.ab.ABParams;
import com.obrenor.roamshield.engine.android.listeners.TalralixCallForwardingPhoneStateListener;
import com.obrenor.roamshield.engine.android.managers.SharedPreferencesManager;
import com.obrenor.roamshield.engine.enums.EngineState;
import com.obrenor.roamshield.engine.enums.EngineType;
import com.obrenor.roamshield.engine.exceptions.ExitNowException;
import com.obrenor.roamshield.engine.interfaces.IEngineWrapper;
import com.talralix.roamshield.activities.AcAlert;
import com.talralix.roamshield.activities.AcPhoneVerification;
import com.talralix.roamshield.activities.AcSplash;
import com.talralix.roamshield.services.ForegroundService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * GCM push through GCMIntentService, and the commands that the server queues for the phone,
 * fetched on a push and carried out by the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class PushCommandsTest {

	private static final String ICCID = "8901260000000000008";
	private static final String DID = "+18005550123";
	private static final String FAILED = "com.talralix.roamshield.ACTION_GCM_ACTIVATION_FAILED";

	@Rule
	public StandInRule rms = new StandInRule();

	private final List<Intent> started = new ArrayList<>();
	private IEngineWrapper wrapper;

	@Before
	public void simInserted() {
		shadowOf(telephony()).setSimSerialNumber(ICCID);
		RoamShield.setContext(StandInRule.app());
	}

	@Test
	public void gcmMessageCreatesTheEngineAndFetchesAndANewIdIsSentAndStartsTheForegroundService() throws Exception {
		gcm(new Intent(GCMBaseIntentService.ACTION_MESSAGE));
		StandInRule.waitUntil(() -> rms.received("FetchMessages").size() == 1);
		assertEquals(rms.sudid(), rms.received("FetchMessages").get(0).getString("sudid"));

		gcm(new Intent(GCMBaseIntentService.ACTION_REGISTRATION).putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, "reg-2"));
		StandInRule.waitUntil(() -> shadowOf(StandInRule.app()).peekNextStartedService() != null);
		assertEquals(ForegroundService.class.getName(), shadowOf(StandInRule.app()).getNextStartedService().getComponent().getClassName());
		JSONObject hello = rms.received("Hello").get(1);
		assertEquals(rms.sudid(), hello.getString("sudid"));
		assertEquals("reg-2", hello.getString("gcmRegId"));
	}

	@Test
	public void gcmErrorsBroadcastTheFailureAndToastByTheSim() throws Exception {
		gcm(new Intent(GCMBaseIntentService.ACTION_REGISTRATION).putExtra(GCMBaseIntentService.EXTRA_ERROR, "ACCOUNT_MISSING"));
		StandInRule.waitUntil(() -> ShadowToast.shownToastCount() == 1);
		assertEquals(StandInRule.app().getString(R.string.noInternetConnectivity), ShadowToast.getTextOfLatestToast());

		shadowOf(telephony()).setSimSerialNumber(null);
		gcm(new Intent(GCMBaseIntentService.ACTION_REGISTRATION).putExtra(GCMBaseIntentService.EXTRA_ERROR, GCMBaseIntentService.ERROR_SERVICE_NOT_AVAILABLE));
		StandInRule.waitUntil(() -> ShadowToast.shownToastCount() == 3);
		assertEquals(StandInRule.app().getString(R.string.noInternetNoSim), ShadowToast.getTextOfLatestToast());
		assertEquals(3, shadowOf(StandInRule.app()).getBroadcastIntents().stream().filter(i -> FAILED.equals(i.getAction())).count());
		assertFalse(RoamShield.isInitializing());
	}

	@Test
	public void deletedMessagesNotifyTheirCountAndTheNotificationOpensTheLauncher() throws Exception {
		NotificationManager manager = (NotificationManager) StandInRule.app().getSystemService(Context.NOTIFICATION_SERVICE);
		for (int total : new int[] { 3, 5 }) {
			gcm(new Intent(GCMBaseIntentService.ACTION_MESSAGE).putExtra(GCMBaseIntentService.EXTRA_TOTAL_DELETED, total));
			StandInRule.waitUntil(() -> shadowOf(manager).size() == 1 && shadowOf(manager).getAllNotifications().get(0)
					.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("" + total));
		}
		shadowOf(manager).getAllNotifications().get(0).contentIntent.send();
		assertEquals(AcSplash.class.getName(), shadowOf(StandInRule.app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void forwardingCommandsDialTheCodesAndReportTheForwardingState() throws Exception {
		wrapper = rms.createEngine();
		push(msg("AppPleaseActivateCallForwarding", new JSONObject().put("did", DID).put("iccid", ICCID).put("commandTimeout", 20)));
		awaitDial("**21*" + DID + "#", 1);
		indicator(true);
		fetched();
		assertEquals(EngineState.REGISTERED_ACTIVE_SESSION_FORWARDING, wrapper.getEngineState());
		JSONObject report = rms.last("ForwardingActive");
		assertTrue(report.getBoolean("ForwardingStatus"));
		assertEquals(DID, report.getString("did"));

		push(msg("UA_UnforwardIN", new JSONObject().put("seconds", 1).put("iccid", ICCID)),
				msg("UnForwardOnDeactivateWithoutConnectivity", new JSONObject().put("iccid", ICCID).put("displayIfWrongICCID", "Wrong SIM").put("ussd", "##21#")),
				msg("invalidateForwardingOptions", null));
		fetched();
		assertEquals(1, rms.received("GetForwardingOptions").size());
		assertEquals("Wrong SIM", SharedPreferencesManager.getInstance().restoreUnForwardOnDeactivateWithoutConnectivity().getDisplayIfWrongICCID());
		awaitDial("##21#", 1);
		indicator(false);
		StandInRule.waitUntil(() -> !call(() -> rms.last("ForwardingActive").getBoolean("ForwardingStatus")));

		push(msg("ForwardingActive", false), msg("AppPleaseCancelCallForwarding", new JSONObject().put("iccid", ICCID).put("commandTimeout", 20).put("ussd", "##21#")));
		awaitDial("##21#", 2);
		assertFalse(rms.last("ForwardingActive").getBoolean("ForwardingStatus"));
		assertEquals(EngineState.REGISTERED_ACTIVE_SESSION, wrapper.getEngineState());
	}

	@Test
	public void sessionAndRegistrationCommandsMoveTheStateAndApplyTheirSettings() throws Exception {
		GCMRegistrar.register(StandInRule.app());
		wrapper = rms.createEngine();
		long now = java.lang.System.currentTimeMillis();
		push(msg("SessionOpened", null), msg("ABParams", new JSONObject().put("t8Param", "on").put("t9Param", "http://sc.example:8080/x").put("t10Param", "")), msg("SendRegId", null),
				msg("ClientServerTimeStamps", new JSONObject().put("TSsentFromClient", now - 1000).put("TSreceivedOnServer", now - 500).put("TSsentFromServer", now - 400)));
		fetched();
		assertEquals(EngineState.REGISTERED_ACTIVE_SESSION, wrapper.getEngineState());
		assertEquals("on", ABParams.getInstance().getString("t8Param"));
		Map<String, Object> restored = SharedPreferencesManager.getInstance().restoreABParams();
		assertEquals("http://sc.example:8080/x", restored.get("t9Param"));
		assertEquals("", restored.get("t10Param"));
		assertNotEquals(1234567890L, SharedPreferencesManager.getInstance().restoreClientServerTimeDelta());
		assertEquals(2, rms.received("Hello").size());
		assertEquals(rms.sudid(), rms.received("Hello").get(1).getString("sudid"));
		assertEquals(GCMRegistrar.getRegistrationId(StandInRule.app()), rms.received("Hello").get(1).getString("gcmRegId"));

		push(msg("SessionClosed", null));
		fetched();
		assertEquals(EngineState.REGISTERED_NO_SESSION, wrapper.getEngineState());

		push(msg("SIMUnregistered", null));
		fetched();
		assertEquals(EngineState.WAITING_FOR_MSISDN, wrapper.getEngineState());
		assertTrue(startedClasses().contains(AcPhoneVerification.class.getName()));
	}

	@Test
	public void commandsForTheUserOpenTheAlertAndPostTheNotification() throws Exception {
		wrapper = rms.createEngine();
		List<String> ids = pushAll(msg("DisplayRichTextWithUserApproval", "Your service is ready"),
				msg("DisplayPushGUI", new JSONObject().put("title", "Roaming").put("body", "Welcome abroad").put("screenToOpen", "activation")),
				msg("ShowUserDialog", new JSONObject().put("dialogName", "d").put("title", "t").put("content", "c").put("btnYesText", "y").put("btnNoText", "n")
						.put("pleaseWaitMessageYes", "w").put("pleaseWaitMessageNo", "w").put("contextParams", new JSONObject().put("destinationGUID", "g"))),
				msg("ShowDeviceSettings", new JSONObject().put("destinationGUID", "g")),
				msg("ShowAddLandline", new JSONObject().put("title", "t").put("body", "b")),
				msg("DisplayInCallScreen", new JSONObject().put("callerID", "+442071234567").put("callerName", "Ann").put("call_udid", "c1")),
				msg("CloseInCallScreen", new JSONObject().put("call_udid", "c1")));
		fetched();
		Intent alert = started.stream().filter(i -> i.getComponent() != null && AcAlert.class.getName().equals(i.getComponent().getClassName())).findFirst().orElse(null);
		assertNotNull(alert);
		assertEquals("Your service is ready", alert.getStringExtra("alert"));
		List<Notification> posted = shadowOf((NotificationManager) StandInRule.app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("Roaming", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
		assertEquals("activation", shadowOf(posted.get(0).contentIntent).getSavedIntent().getStringExtra("screenToOpen"));
		ids.remove(3); // ShowDeviceSettings is parsed without its id, so it is never acknowledged
		assertTrue(acked().containsAll(ids));
	}

	@Test
	public void messagingCommandsDialMailReportTheDeliveryAndLogTheEvent() throws Exception {
		wrapper = rms.createEngine();
		push(msg("gotSMS", new JSONObject().put("fromMSISDN", "+442071234567").put("body", "hi").put("PDUs", "").put("datestamp", "1700000000")),
				msg("SMSDeliveryNotification", new JSONObject().put("udid", "s1").put("datestamp", "1700000000")),
				msg("RouteIncomingSMS", new JSONObject().put("routeToRMS", true).put("routeToApp", true).put("routeToDevice", false)),
				msg("reportOutgoingSMS", new JSONObject().put("report", true).put("containingText", "code")),
				msg("SendEmail", new JSONObject().put("address", "help@mail.example").put("title", "Help").put("body", "b")),
				msg("CallNumber", new JSONObject().put("number", "+447700900002")),
				msg("DialNumber", new JSONObject().put("MSISDN", "+447700900003").put("RemoveFromCallLog", false)),
				msg("SendEvent", new JSONObject().put("logId", "promo").put("value", "shown")));
		fetched();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("SMS devilered on"));
		assertTrue(wrapper.shouldShowSMSTab());
		assertTrue(SharedPreferencesManager.getInstance().restoreReportOutgoingSMSMessage().isReport());
		assertEquals(Set.of("+447700900002", "+447700900003"), new HashSet<>(dials()));
		assertTrue(started.stream().anyMatch(i -> Intent.ACTION_SENDTO.equals(i.getAction()) && "help@mail.example".equals(i.getData().getSchemeSpecificPart())));
		JSONObject event = rms.last("Event");
		assertEquals("promo", event.getString("logId"));
		assertEquals("shown", event.getString("logValue"));
	}

	@Test
	public void reportingCommandsStoreTheReportSettingsArmTheFencesFetchAgainAndUploadTheLogs() throws Exception {
		wrapper = rms.createEngine();
		push(msg("ReportCalls", new JSONObject().put("report", true).put("rejectlist", new JSONArray().put("+4420")).put("rejectnow", false).put("udidReject", "")
						.put("commandTimeout", 0).put("deleteFromCallLog", false).put("commandRetryCount", 1)),
				msg("RingList", new JSONObject().put("listOfGuids", new JSONArray().put(new JSONObject().put("guid", "g1").put("ringStatus", "ringing"))).put("callerID", "+442071234567").put("callUdid", "c1")),
				msg("reportFence", new JSONArray().put(new JSONObject().put("id", "home").put("lat", 51.5).put("lon", -0.12).put("r", 500).put("type", "in"))),
				msg("CallOnLandlineEnded", new JSONObject().put("callerID", "+442071234567").put("duration", 42)),
				msg("UploadLogsToServer", new JSONObject().put("call_udid", "c1").put("disposition", "missed")),
				msg("UA_FetchIN", "1"));
		fetched();
		assertTrue(SharedPreferencesManager.getInstance().restoreReportCallsMessage().isReport());
		assertEquals(List.of("+4420"), SharedPreferencesManager.getInstance().restoreReportCallsMessage().getRejectlist());
		assertEquals(1, shadowOf((AlarmManager) StandInRule.app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
		JSONObject upload = rms.last("UploadLogsFromClient");
		assertEquals("c1", upload.getString("call_udid"));
		assertEquals("missed", upload.getString("disposition"));
		StandInRule.waitUntil(() -> rms.received("FetchMessages").size() == 2);
	}

	@Test
	public void anActivationForAnotherSimIsRefusedAndReportedNotForwarding() throws Exception {
		wrapper = rms.createEngine();
		push(msg("AppPleaseActivateCallForwarding", new JSONObject().put("did", DID).put("iccid", "8944000000000000000").put("commandTimeout", 20)));
		fetched();
		assertTrue(dials().isEmpty());
		assertFalse(rms.last("ForwardingActive").getBoolean("ForwardingStatus"));
		assertEquals(EngineState.WAITING_FOR_MSISDN, wrapper.getEngineState());
	}

	@Test
	public void aMessageIdAlreadyProcessedIsSkipped() throws Exception {
		wrapper = rms.createEngine();
		JSONObject call = msg("CallNumber", new JSONObject().put("number", "+447700900002")).put("id", "dup-1");
		push(call);
		fetched();
		assertEquals(1, dials().size());

		push(new JSONObject(call.toString()), msg("DisplayPushGUI", new JSONObject().put("title", "after").put("body", "b")));
		fetched();
		assertEquals(1, shadowOf((NotificationManager) StandInRule.app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());
		assertEquals(1, dials().size());
	}

	@Test
	public void exitStopsTheBatchBeforeItsAlertAndTheCommandsAfterIt() throws Exception {
		wrapper = rms.createEngine();
		List<String> ids = pushAll(msg("DisplayRichTextWithUserApproval", "Goodbye"), msg("Exit", new JSONObject().put("exitNow", true)),
				msg("DisplayPushGUI", new JSONObject().put("title", "after").put("body", "b")));
		fetched();
		assertFalse(startedClasses().contains(AcAlert.class.getName()));
		assertTrue(shadowOf((NotificationManager) StandInRule.app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
		assertTrue(acked().containsAll(ids));
	}

	/** init sets EXIT when ExitNowException reaches it: only the reply to Hello with auth carries out its messages there. */
	@Test
	public void exitInTheReplyToHelloWithAuthEndsTheEngineInTheExitStateWithoutASudid() throws Exception {
		rms.server.queueMessage(null, msg("DisplayRichTextWithUserApproval", "Goodbye"));
		rms.server.queueMessage(null, msg("Exit", new JSONObject().put("exitNow", true)));
		SharedPreferencesManager.init(StandInRule.app());
		TalralixEngine engine = TalralixEngine.getInstance(new com.obrenor.roamshield.engine.System(StandInRule.app()), new MessageQueues(EngineType.REGULAR));
		try {
			engine.init(new RMS(engine.getSystem()), "", true);
			fail();
		} catch (ExitNowException expected) {
		}
		assertEquals(EngineState.EXIT, engine.getEngineState());
		assertEquals("", SharedPreferencesManager.getInstance().restoreSudid());
	}

	@Test
	public void aForwardingReportThatFailedIsKeptAndReSentByTheBackOffWhenTheServerAnswersAgain() throws Exception {
		wrapper = rms.createEngine();
		push(msg("AppPleaseActivateCallForwarding", new JSONObject().put("did", DID).put("iccid", ICCID).put("commandTimeout", 20)));
		awaitDial("**21*" + DID + "#", 1);
		rms.server.stop();
		indicator(true);
		StandInRule.waitUntil(() -> !engine().fetchingMessages);
		MessageQueues persisted = new MessageQueues(EngineType.REGULAR);
		persisted.restoreQueues();
		assertTrue(persisted.getForwardingActiveQueueSize() > 0);
		assertTrue(rms.received("ForwardingActive").isEmpty());

		rms.server.start();
		StandInRule.waitUntil(() -> !rms.received("ForwardingActive").isEmpty());
		assertTrue(rms.last("ForwardingActive").getBoolean("ForwardingStatus"));
		assertEquals(DID, rms.last("ForwardingActive").getString("did"));
	}

	@Test
	public void sendSmsFromClientSendsTheBodyToTheDestination() throws Exception {
		ShadowServiceManager.addBinderService("isms", ISms.class, ReflectionHelpers.createDelegatingProxy(ISms.class, new SmsService()));
		wrapper = rms.createEngine();
		push(msg("SendSMSFromClient", new JSONObject().put("body", "Your code is 1234").put("destination", "+447700900004")));
		fetched();
		ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		assertEquals("+447700900004", sms.getDestinationAddress());
		assertEquals(List.of("Your code is 1234"), sms.getParts());
	}

	// ---------------------------------------------------------------- helpers

	/** The phone's SMS service ("isms"), which Robolectric lacks: SmsManager.divideMessage asks it for the SMS subscription. */
	public static class SmsService {
		public int getPreferredSmsSubscription() {
			return SmsManager.getDefaultSmsSubscriptionId();
		}

		public IBinder asBinder() {
			return new Binder();
		}
	}

	private TelephonyManager telephony() {
		return (TelephonyManager) StandInRule.app().getSystemService(Context.TELEPHONY_SERVICE);
	}

	private TalralixEngine engine() {
		return (TalralixEngine) wrapper.getEngine();
	}

	/** Delivers the intent to GCMIntentService as the GCM client does. */
	private void gcm(Intent intent) {
		intent.setClassName(StandInRule.app(), GCMIntentService.class.getName());
		Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
	}

	private int fetchesBefore;

	/** Queues the messages on the stand-in and pushes. */
	private void push(JSONObject... messages) {
		pushAll(messages);
	}

	/** Queues the messages on the stand-in and pushes; returns their ids. */
	private List<String> pushAll(JSONObject... messages) {
		List<String> ids = new ArrayList<>();
		for (JSONObject message : messages)
			ids.add(rms.server.queueMessage(rms.sudid(), message));
		fetchesBefore = rms.received("FetchMessages").size();
		gcm(new Intent(GCMBaseIntentService.ACTION_MESSAGE));
		return ids;
	}

	/** Waits until the fetch of the last push has carried out its messages. */
	private void fetched() throws InterruptedException {
		StandInRule.waitUntil(() -> rms.received("FetchMessages").size() > fetchesBefore && !engine().fetchingMessages);
		drainStarted();
	}

	private void indicator(boolean cfi) {
		new TalralixCallForwardingPhoneStateListener(engine().getSystem()).onCallForwardingIndicatorChanged(cfi);
	}

	private void awaitDial(String code, int times) throws InterruptedException {
		StandInRule.waitUntil(() -> Collections.frequency(dials(), code) >= times);
	}

	private List<Intent> drainStarted() {
		Intent intent;
		while ((intent = shadowOf(StandInRule.app()).getNextStartedActivity()) != null)
			started.add(intent);
		return started;
	}

	private List<String> startedClasses() {
		List<String> names = new ArrayList<>();
		for (Intent intent : drainStarted())
			if (intent.getComponent() != null)
				names.add(intent.getComponent().getClassName());
		return names;
	}

	private List<String> dials() {
		List<String> codes = new ArrayList<>();
		for (Intent intent : drainStarted())
			if (Intent.ACTION_CALL.equals(intent.getAction()))
				codes.add(intent.getData().getSchemeSpecificPart());
		return codes;
	}

	private List<String> acked() throws Exception {
		List<String> ids = new ArrayList<>();
		for (JSONObject request : rms.received("AcknowledgeMessages")) {
			JSONArray array = request.getJSONArray("ack_message");
			for (int i = 0; i < array.length(); i++)
				ids.add(array.getString(i));
		}
		return ids;
	}

	private static JSONObject msg(String name, Object content) throws Exception {
		JSONObject message = new JSONObject().put("name", name);
		return content == null ? message : message.put("content", content);
	}

	private static <T> T call(Callable<T> callable) {
		try {
			return callable.call();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
