package com.obrenor.roamshield.engine.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Looper;
import android.provider.Telephony;

import com.obrenor.roamshield.engine.android.managers.SharedPreferencesManager;
import com.obrenor.roamshield.engine.interfaces.IEngineWrapper;
import com.obrenor.roamshield.engine.queues.interfaces.IMessageQueues;
import com.talralix.testapp.StandInRule;

import java.math.BigInteger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * SMS received, sent and sent through the server, and SIM changes: the phone's broadcasts and SMS
 * store reach the engine, which reports them to the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneJobsSmsSimTest {

	/** A GSM SMS-DELIVER from +31641600986: "How are you?". */
	private static final String PDU = "07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07";

	@Rule
	public StandInRule rms = new StandInRule();

	private IEngineWrapper wrapper;

	@Before
	public void engine() throws Exception {
		PhoneJobsTest.resetProcessStatics();
		wrapper = rms.createEngine();
	}

	private void routeSmsToServer() throws Exception {
		PhoneJobsTest.fetch(rms, wrapper, () -> SharedPreferencesManager.getInstance().restoreRouteIncomingSMSMessage().isRouteToRMS(),
				PhoneJobsTest.message("RouteIncomingSMS", new JSONObject().put("routeToRMS", true).put("routeToApp", false).put("routeToDevice", true)));
	}

	private static void smsArrives() {
		Object[] pdus = { new BigInteger(PDU, 16).toByteArray() };
		StandInRule.app().sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION).putExtra("pdus", pdus).putExtra("format", "3gpp"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void incomingSmsIsReportedWhenTheServerRoutesSmsToIt() throws Exception {
		routeSmsToServer();
		smsArrives();
		StandInRule.waitUntil(() -> rms.received("SMSReceived").size() == 1);
		JSONObject report = rms.received("SMSReceived").get(0);
		assertEquals("+31641600986", report.getString("fromMSISDN"));
		assertEquals("How are you?", report.getString("content"));
	}

	@Test
	public void smsReceivedWhileTheServerIsUnreachableIsQueuedAndSentOnTheNextPush() throws Exception {
		routeSmsToServer();
		rms.server.stop();
		smsArrives();
		StandInRule.waitUntil(() -> queues().getSMSReceivedQueueSize() == 1);
		rms.server.start();

		wrapper.messageReceivedFromTheGCM();
		StandInRule.waitUntil(() -> rms.received("SMSReceived").size() == 1);
		assertEquals("How are you?", rms.received("SMSReceived").get(0).getString("content"));
	}

	private IMessageQueues queues() {
		return ReflectionHelpers.getField(wrapper.getEngine(), "messageQueues");
	}

	@Test
	public void sentSmsContainingTheServersTextIsReported() throws Exception {
		PhoneJobsTest.fetch(rms, wrapper, () -> SharedPreferencesManager.getInstance().restoreReportOutgoingSMSMessage().isReport(),
				PhoneJobsTest.message("reportOutgoingSMS", new JSONObject().put("report", true).put("containingText", "invite")));
		PhoneJobsTest.RowsProvider sms = Robolectric.setupContentProvider(PhoneJobsTest.RowsProvider.class, "sms");
		sms.rows = new MatrixCursor(new String[] { "_id", "address", "body" });
		sms.rows.addRow(new Object[] { "7", "+15550001111", "Join me, here is my invite" });

		StandInRule.app().getContentResolver().notifyChange(Telephony.Sms.Sent.CONTENT_URI, null);
		StandInRule.waitUntil(() -> rms.received("ReportOutgoingSMS").size() == 1);
		assertTrue(rms.received("ReportOutgoingSMS").get(0).get("invitedMSISDN").toString().contains("+15550001111"));

		// Without a text, the stored setting keeps no filter and every sent SMS is reported.
		PhoneJobsTest.fetch(rms, wrapper, () -> SharedPreferencesManager.getInstance().restoreReportOutgoingSMSMessage().getContainingText().isEmpty(),
				PhoneJobsTest.message("reportOutgoingSMS", new JSONObject().put("report", true)));
		sms.rows = new MatrixCursor(new String[] { "_id", "address", "body" });
		sms.rows.addRow(new Object[] { "8", "+15550003333", "See you" });
		StandInRule.app().getContentResolver().notifyChange(Telephony.Sms.Sent.CONTENT_URI, null);
		StandInRule.waitUntil(() -> rms.received("ReportOutgoingSMS").size() == 2);
	}

	@Test
	public void smsSentThroughTheWrapperGoesToTheServer() throws Exception {
		wrapper.sendSMS("+15550002222", "hello", "sms");
		JSONObject request = rms.received("SendSMS").get(0);
		assertEquals("+15550002222", request.getString("toMSISDN"));
		assertEquals("hello", request.getString("content"));
	}

	@Test
	public void changedThenRemovedSimIsReported() throws Exception {
		shadowOf(PhoneJobsTest.telephony()).setSubscriberId("310260000000001");
		shadowOf(PhoneJobsTest.telephony()).setSimSerialNumber("8901260000000000001");
		StandInRule.app().sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED"));
		StandInRule.waitUntil(() -> rms.received("UserChangedSIM").size() == 1);
		assertEquals("8901260000000000001", rms.received("UserChangedSIM").get(0).getString("iccid"));

		shadowOf(PhoneJobsTest.telephony()).setSimSerialNumber(null);
		StandInRule.app().sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED"));
		StandInRule.waitUntil(() -> rms.received("UserRemovedSIM").size() == 1);
	}
}
