package com.talralix.roamshield.activities;

import static com.talralix.roamshield.activities.RegistrationTest.click;
import static com.talralix.roamshield.activities.RegistrationTest.prefs;
import static com.talralix.roamshield.activities.RegistrationTest.started;
import static com.talralix.roamshield.activities.RegistrationTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.talralix.roamshield.helpers.PreferencesHelper;
import com.talralix.testapp.R;
import com.talralix.testapp.StandInRule;
import com.tapjoy.TapjoyConnect;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import rmsstandin.RmsStandInServer;

/** AcSmsVerification: the pincode typed or taken from the SMS, the countdown, Resend, Edit and the log upload. */
@RunWith(RobolectricTestRunner.class)
public class SmsVerificationTest {

	@Rule
	public StandInRule rms = new StandInRule();

	private ActivityController<AcSmsVerification> controller;
	private AcSmsVerification screen;

	@Before
	public void requestThePincode() throws Exception {
		AcSmsVerification.ActivationSmsReceiver.pincode = "";
		AcSmsVerification.ActivationSmsReceiver.init(null, null);
		// AcSplash, skipped here, connects Tapjoy on every start; the registered path reports to it.
		TapjoyConnect.requestTapjoyConnect(StandInRule.app(), "YOUR_TAPJOY_APP_ID", "YOUR_TAPJOY_SECRET_KEY");
		PreferencesHelper.setCountryCode(prefs(), "44");
		PreferencesHelper.setPhoneNumber(prefs(), "7700900123");
		rms.createEngine().authenticationRequest("447700900123");
		controller = Robolectric.buildActivity(AcSmsVerification.class, started(AcSmsVerification.class)).setup();
		screen = controller.get();
	}

	@After
	public void unbindTheScreen() {
		AcSmsVerification.ActivationSmsReceiver.init(null, null);
		AcSmsVerification.ActivationSmsReceiver.acceptSMS = false;
		Timer countdown = screen == null ? null : ReflectionHelpers.getField(screen, "timer");
		if (countdown != null)
			countdown.cancel();
	}

	private EditText code() {
		return screen.findViewById(R.id.etVerificationCode);
	}

	@Test
	public void typedPincodeIsRefusedWhenWrongAndRegistersWhenRight() throws Exception {
		assertEquals("+44-7700900123", text(screen, R.id.tvVerificationPhoneNumberPopup));
		code().setText("wrong");
		click(screen, R.id.btnVerificationCodeSend);
		StandInRule.waitUntil(() -> "Wrong pincode - please try again".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screen.isFinishing());

		code().setText(rms.server.lastPincode());
		assertTrue(code().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
		started(AcPhoneRegistered.class);
		assertTrue(screen.isFinishing());
		assertEquals(rms.server.lastPincode(), rms.received("AuthResponse").get(1).getString("pincode"));
	}

	@Test
	public void pincodeSmsIsReadByTheManifestReceiverAndSent() throws Exception {
		deliverPincodeSms(rms.server.lastPincode());

		started(AcPhoneRegistered.class);
		assertEquals(rms.server.lastPincode(), code().getText().toString());
		assertEquals(rms.server.lastPincode(), rms.received("AuthResponse").get(0).getString("pincode"));
	}

	@Test
	public void countdownEndOffersTheResend() throws Exception {
		ProgressBar progress = screen.findViewById(R.id.pbVerifricationDuration);
		View resend = screen.findViewById(R.id.rlVerificationSmsResendDescriptionContainer);
		assertEquals(90, progress.getMax());
		assertEquals(View.GONE, resend.getVisibility());

		ReflectionHelpers.setField(countdownTask(), "verificationDuarationInSec", 1);
		StandInRule.waitUntil(() -> resend.getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.tvVerificationTime).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tvVerificationMessageSentDescription).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.rlVerificationSmsDescriptionContainer).getVisibility());
		assertEquals(90, progress.getProgress());
	}

	/** Android resumes the screen that Resend opens before it stops this one; the new pincode SMS is read there. */
	@Test
	public void resendRequestsAnotherPincodeThatTheNewScreenReadsAndEditGoesBack() throws Exception {
		click(screen, R.id.btnVerificationResend);
		Intent again = started(AcSmsVerification.class);
		assertEquals("7700900123", again.getStringExtra("phone_number"));
		assertEquals(2, rms.received("AuthRequest").size());
		assertEquals("447700900123", rms.received("AuthRequest").get(1).getString("msisdn"));
		AcSmsVerification next = Robolectric.buildActivity(AcSmsVerification.class, again).setup().get();
		controller.pause().stop();
		deliverPincodeSms(rms.server.lastPincode());
		started(AcPhoneRegistered.class);
		assertEquals(rms.server.lastPincode(), ((EditText) next.findViewById(R.id.etVerificationCode)).getText().toString());
		assertEquals(rms.server.lastPincode(), rms.received("AuthResponse").get(0).getString("pincode"));

		click(screen, R.id.btnVerificationEdit);
		Intent edit = started(AcPhoneVerification.class);
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, edit.getFlags());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void networkLogIsUploadedAfterFifteenSeconds() throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (rms.received("UploadLogsFromClient").isEmpty()) {
			if (System.currentTimeMillis() > end)
				fail("no log upload");
			Thread.sleep(200);
		}
		JSONObject upload = rms.received("UploadLogsFromClient").get(0);
		assertEquals("447700900123", upload.getString("call_udid"));
		assertEquals("Network Test App", upload.getString("disposition"));
		assertTrue(upload.getString("logText").startsWith("msisdn: 447700900123\n"));
	}

	/** The countdown's tick posts a Runnable to the main looper; its outer instance is the TimerTask. */
	private static TimerTask countdownTask() throws Exception {
		MessageQueue queue = Looper.getMainLooper().getQueue();
		long end = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() < end) {
			synchronized (queue) {
				for (Message m = ReflectionHelpers.getField(queue, "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
					Runnable r = m.getCallback();
					for (Field f : r == null ? new Field[0] : r.getClass().getDeclaredFields()) {
						if (TimerTask.class.isAssignableFrom(f.getType())) {
							f.setAccessible(true);
							return (TimerTask) f.get(r);
						}
					}
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no countdown tick");
	}

	/** Delivers the stand-in's pincode SMS as the phone does, to the manifest's receiver. */
	static void deliverPincodeSms(String pincode) {
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("format", "3gpp")
				.putExtra("pdus", new Object[] { deliverPdu("4412345", RmsStandInServer.PINCODE_SMS + pincode) });
		StandInRule.app().sendBroadcast(sms);
	}

	/** A GSM SMS-DELIVER PDU with a UCS-2 body. */
	private static byte[] deliverPdu(String from, String body) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00);
		pdu.write(0x04);
		pdu.write(from.length());
		pdu.write(0x91);
		String digits = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < digits.length(); i += 2)
			pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		pdu.write(0x00);
		pdu.write(0x08);
		pdu.writeBytes(new byte[] { 0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00 });
		byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
		pdu.write(text.length);
		pdu.writeBytes(text);
		return pdu.toByteArray();
	}
}
