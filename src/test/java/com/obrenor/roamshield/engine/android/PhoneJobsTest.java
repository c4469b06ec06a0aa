package com.obrenor.roamshield.engine.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.obrenor.roamshield.engine.android.listeners.TalralixPhoneStateListener;
import com.obrenor.roamshield.engine.android.managers.SharedPreferencesManager;
import com.obrenor.roamshield.engine.android.media.MuteManager;
import com.obrenor.roamshield.engine.android.receivers.MediaButtonEventReceiver;
import com.obrenor.roamshield.engine.android.services.TalralixPhoneStateService;
import com.obrenor.roamshield.engine.interfaces.IEngineWrapper;
import com.talralix.testapp.StandInRule;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Calls, muting, speed call and the forwarding indicator: the phone's events raised through the
 * manifest's receivers and Robolectric's TelephonyManager, reported to the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneJobsTest {

	static final String CALLER = "+15551234567";
	private static final byte[] KEY = "0123456789abcdef".getBytes();
	private static final byte[] IV = "abcdefghijklmno".getBytes();

	@Rule
	public StandInRule rms = new StandInRule();

	@Before
	public void freshProcess() throws Exception {
		resetProcessStatics();
	}

	/** What a new process starts with, which Robolectric keeps between tests. */
	static void resetProcessStatics() throws Exception {
		TalralixPhoneStateService.isInProgress = false;
		@SuppressWarnings("unchecked")
		Map<String, Long> debounce = (Map<String, Long>) ReflectionHelpers.getStaticField(TalralixPhoneStateListener.class, "callStatusMap");
		debounce.replaceAll((status, time) -> 0L);
		ReflectionHelpers.setStaticField(MuteManager.class, "instance", null);
		ReflectionHelpers.setStaticField(MuteManager.class, "state", 0);
		ReflectionHelpers.setStaticField(MuteManager.class, "mediaButtonEventReceiver", null);
		android.os.HandlerThread thread = ReflectionHelpers.getStaticField(com.obrenor.roamshield.engine.System.class, "forwardingListenerThread");
		if (thread != null) {
			thread.quit();
			ReflectionHelpers.setStaticField(com.obrenor.roamshield.engine.System.class, "forwardingListenerThread", null);
		}
	}

	static TelephonyManager telephony() {
		return (TelephonyManager) StandInRule.app().getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** Queues the server's commands and pushes, until the engine has applied them. */
	static void fetch(StandInRule rms, IEngineWrapper wrapper, BooleanSupplier applied, JSONObject... messages) throws Exception {
		for (JSONObject message : messages) {
			rms.server.queueMessage(rms.sudid(), message);
		}
		wrapper.messageReceivedFromTheGCM();
		StandInRule.waitUntil(applied);
	}

	static JSONObject message(String name, Object content) throws Exception {
		return new JSONObject().put("name", name).put("content", content);
	}

	private static JSONObject reportCalls(JSONArray rejectlist, JSONObject speedcall) throws Exception {
		return message("ReportCalls", new JSONObject().put("report", true).put("rejectlist", rejectlist).put("rejectnow", false)
				.put("udidReject", "").put("commandTimeout", 0).put("deleteFromCallLog", false).put("commandRetryCount", 0)
				.putOpt("speedcall", speedcall));
	}

	private IEngineWrapper engineReportingCalls(JSONArray rejectlist, JSONObject speedcall) throws Exception {
		IEngineWrapper wrapper = rms.createEngine();
		fetch(rms, wrapper, () -> SharedPreferencesManager.getInstance().restoreReportCallsMessage().isReport(), reportCalls(rejectlist, speedcall));
		return wrapper;
	}

	/** The phone rings: its state, the PHONE_STATE broadcast, and the services it starts. */
	static void ring(String number) throws Exception {
		shadowOf(telephony()).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, number);
		StandInRule.runStartedServices();
	}

	static void phoneState(String state, String number) {
		Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
		if (number != null) {
			intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
		}
		StandInRule.app().sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static JSONObject report(Supplier<List<JSONObject>> reports, String status) throws Exception {
		StandInRule.waitUntil(() -> reports.get().stream().anyMatch(r -> status.equals(r.optString("status"))));
		return reports.get().stream().filter(r -> status.equals(r.optString("status"))).findFirst().get();
	}

	private List<JSONObject> reportCalls() {
		return rms.received("ReportCall");
	}

	@Test
	public void incomingCallIsReportedRingingAnsweredAndStoppedUnderOneCallUdid() throws Exception {
		IEngineWrapper wrapper = engineReportingCalls(new JSONArray(), null);

		ring(CALLER);
		JSONObject ringing = report(this::reportCalls, "ringing");
		assertEquals(CALLER, ringing.getString("callerID"));

		shadowOf(telephony()).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertEquals(ringing.getString("call_udid"), report(this::reportCalls, "answered").getString("call_udid"));
		shadowOf(telephony()).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals(ringing.getString("call_udid"), report(this::reportCalls, "stopped_ringing").getString("call_udid"));
		StandInRule.waitUntil(() -> ringing.optString("call_udid").equals(wrapper.getEngine().getSystem().getLastCallUdid(CALLER)));
	}

	/** A content store of the phone, with the rows that a test gives it. */
	public static class RowsProvider extends ContentProvider {
		public MatrixCursor rows = new MatrixCursor(new String[] { "_id" });

		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return rows; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	private static boolean ringerTakenOver() {
		List<android.content.BroadcastReceiver> receivers = shadowOf(StandInRule.app()).getReceiversForIntent(new Intent("android.media.VOLUME_CHANGED_ACTION"));
		return receivers.size() == 1 && receivers.get(0) instanceof MediaButtonEventReceiver;
	}

	private IEngineWrapper ringFromRejectedCaller() throws Exception {
		Robolectric.setupContentProvider(RowsProvider.class, ContactsContract.AUTHORITY);
		IEngineWrapper wrapper = engineReportingCalls(new JSONArray().put("1234567"), null);
		ring(CALLER);
		StandInRule.waitUntil(PhoneJobsTest::ringerTakenOver);
		return wrapper;
	}

	@Test
	public void callerOnTheRejectListIsNotReportedAndTheRingerIsTakenOverUntilTheCallEndsThenTheNextCallIsReported() throws Exception {
		IEngineWrapper wrapper = ringFromRejectedCaller();
		StandInRule.waitUntil(() -> CALLER.equals(wrapper.getEngine().getSystem().getLastRejectedNumber()));
		shadowOf(telephony()).setCallState(TelephonyManager.CALL_STATE_IDLE);
		phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
		StandInRule.waitUntil(() -> !ringerTakenOver());

		// The listener takes one ringing and one idle each 2 s.
		Thread.sleep(2000);
		ring("+15559876543");
		report(this::reportCalls, "ringing");
		shadowOf(telephony()).setCallState(TelephonyManager.CALL_STATE_IDLE);
		report(this::reportCalls, "stopped_ringing");
		assertEquals(2, reportCalls().size());
		assertTrue(reportCalls().stream().allMatch(r -> "+15559876543".equals(r.optString("callerID"))));
	}

	@Test
	public void aVolumeKeyRestoresTheRingerButTheTakeoverStreamsOwnChangeDoesNot() throws Exception {
		ringFromRejectedCaller();
		StandInRule.app().sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION").putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_ALARM));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ringerTakenOver());
		StandInRule.app().sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION").putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_RING));
		StandInRule.waitUntil(() -> !ringerTakenOver());
	}

	@Test
	public void speedCallSendsTheReportByUdpToTheServersAddress() throws Exception {
		DatagramSocket udp = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		List<JSONObject> received = new CopyOnWriteArrayList<>();
		Thread listener = new Thread(() -> answerSpeedCalls(udp, received));
		listener.start();
		try {
			engineReportingCalls(new JSONArray(), speedCall(String.valueOf(udp.getLocalPort()), ""));
			ring(CALLER);
			assertEquals(CALLER, report(() -> received, "ringing").getString("callerID"));
			assertTrue(reportCalls().isEmpty());
		} finally {
			udp.close();
		}
	}

	@Test
	public void speedCallThatCannotConnectFallsBackToThePlainRequestWithTheError() throws Exception {
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		engineReportingCalls(new JSONArray(), speedCall("", String.valueOf(closed.getLocalPort())));
		ring(CALLER);
		assertTrue(report(this::reportCalls, "ringing").getString("errorLog").contains("ConnectException"));
	}

	private static JSONObject speedCall(String udpPort, String tcpPort) throws Exception {
		Base64.Encoder base64 = Base64.getEncoder();
		return new JSONObject().put("IP", InetAddress.getLoopbackAddress().getHostAddress()).put("port", udpPort).put("tcpPort", tcpPort)
				.put("blob", base64.encodeToString(new byte[16])).put("key", base64.encodeToString(KEY)).put("IV", base64.encodeToString(IV));
	}

	/** The speed-call server: one blob-length byte, the blob, then the AES request; AES reply. */
	private static void answerSpeedCalls(DatagramSocket udp, List<JSONObject> received) {
		byte[] buffer = new byte[10000];
		while (!udp.isClosed()) {
			try {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				udp.receive(packet);
				byte[] encrypted = Arrays.copyOfRange(buffer, 1 + buffer[0] * 16, packet.getLength());
				JSONObject request = new JSONObject(new String(aes(Cipher.DECRYPT_MODE, "0", encrypted)));
				received.add(request);
				byte[] reply = aes(Cipher.ENCRYPT_MODE, "1", new JSONObject().put("reqID", request.getString("reqID")).put("response", "OK").toString().getBytes());
				udp.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
			} catch (Exception e) {
				// closed at the end of the test
			}
		}
	}

	private static byte[] aes(int mode, String ivPrefix, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		byte[] iv = new byte[16];
		iv[0] = ivPrefix.getBytes()[0];
		java.lang.System.arraycopy(IV, 0, iv, 1, 15);
		cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
		return cipher.doFinal(data);
	}

	@Test
	public void forwardingIndicatorChangesAreReportedAsForwardingActive() throws Exception {
		rms.createEngine();
		StandInRule.waitUntil(() -> shadowOf(telephony()).getListener() != null);
		PhoneStateListener indicator = shadowOf(telephony()).getListener();

		indicator.onCallForwardingIndicatorChanged(true);
		StandInRule.waitUntil(() -> rms.received("ForwardingActive").size() == 1);
		indicator.onCallForwardingIndicatorChanged(false);
		StandInRule.waitUntil(() -> rms.received("ForwardingActive").size() == 2);
		assertTrue(rms.received("ForwardingActive").get(0).getBoolean("ForwardingStatus"));
		assertFalse(rms.received("ForwardingActive").get(1).getBoolean("ForwardingStatus"));
	}

	@Test
	public void callRingingBeforeTheEngineExistsIsSkippedAndTheNextIsReported() throws Exception {
		ring(CALLER);
		StandInRule.waitUntil(() -> !TalralixPhoneStateService.isInProgress);
		shadowOf(telephony()).setCallState(TelephonyManager.CALL_STATE_IDLE);
		phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
		StandInRule.runStartedServices();

		engineReportingCalls(new JSONArray(), null);
		ring(CALLER);
		assertNotNull(report(this::reportCalls, "ringing"));
	}

	@Test
	public void otherActionsAreIgnoredAndAHiddenNumberIsReportedRingingOnlyAndKeepsTheRinger() throws Exception {
		engineReportingCalls(new JSONArray(), null);
		StandInRule.app().startService(new Intent("other", null, StandInRule.app(), TalralixPhoneStateService.class));
		StandInRule.runStartedServices();
		shadowOf(telephony()).setCallState(TelephonyManager.CALL_STATE_RINGING, "+15559999999");
		shadowOf(telephony()).setCallState(TelephonyManager.CALL_STATE_IDLE);

		ring(null);
		assertEquals("", report(this::reportCalls, "ringing").getString("callerID"));
		assertEquals(0, (int) ReflectionHelpers.getStaticField(MuteManager.class, "state"));
		shadowOf(telephony()).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals(1, reportCalls().size());
	}
}
