package com.talralix.roamshield.activities;

import static com.talralix.roamshield.activities.RegistrationTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gcm.GCMRegistrar;
import com.obrenor.roamshield.engine.constants.Constants;
import com.obrenor.roamshield.engine.enums.EngineState;
import com.obrenor.roamshield.engine.interfaces.IEngineWrapper;
import com.talralix.roamshield.services.ForegroundService;
import com.talralix.testapp.R;
import com.talralix.testapp.StandInRule;

import java.net.URI;
import java.util.function.Predicate;

import org.jraf.android.backport.switchwidget.Switch;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import rmsstandin.RmsStandInServer;

@RunWith(RobolectricTestRunner.class)
public class ActivationTest {

	private static final String ICCID = "8901260000000000007";

	@Rule
	public StandInRule rms = new StandInRule();

	/**
	 * System registers its forwarding listener once per process, but each test has a new
	 * TelephonyManager: the listener thread of an earlier test is ended so the engine registers
	 * again.
	 */
	@Before
	public void simInsertedAndNoForwardingListenerLeft() throws Exception {
		shadowOf((TelephonyManager) StandInRule.app().getSystemService(Context.TELEPHONY_SERVICE)).setSimSerialNumber(ICCID);
		HandlerThread thread = ReflectionHelpers.getStaticField(com.obrenor.roamshield.engine.System.class, "forwardingListenerThread");
		if (thread != null)
			thread.quit();
		ReflectionHelpers.setStaticField(com.obrenor.roamshield.engine.System.class, "forwardingListenerThread", null);
	}

	@Test
	public void serviceActivationNamesTheServiceAndStoresTheIdBeforeOpeningActivation() {
		AcServiceActivation screen = Robolectric.buildActivity(AcServiceActivation.class).setup().get();
		assertEquals("Enter your Skype ID.", text(screen, R.id.tvEnterSkypeDesc));
		assertEquals("Skype ID", ((EditText) screen.findViewById(R.id.etServiceActivationSkypeId)).getHint().toString());

		Button next = screen.findViewById(R.id.btnServiceActivationNext);
		next.performClick();
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertFalse(screen.isFinishing());

		((EditText) screen.findViewById(R.id.etServiceActivationSkypeId)).setText("alice.roams");
		next.performClick();
		assertEquals("alice.roams", PreferenceManager.getDefaultSharedPreferences(screen).getString(string(R.string.skypeId), null));
		assertEquals(AcActivation.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void switchOnOpensTheSessionAndForwardsCallsAndSwitchOffClosesIt() throws Exception {
		IEngineWrapper engine = registered();
		storeSkypeId("alice.roams");
		AcActivation screen = Robolectric.buildActivity(AcActivation.class).setup().get();
		Switch toggle = screen.findViewById(R.id.swActivation);
		assertFalse(toggle.isChecked());
		assertEquals(string(R.string.deactivatedMessage), text(screen, R.id.tvActivatedMessage));

		toggle.setChecked(true);
		StandInRule.waitUntil(() -> !rms.received("ActivateSession").isEmpty());
		assertEquals("alice.roams", rms.received("ActivateSession").get(0).getString("SkypeID"));
		String did = dialled("**21*");
		forwardingIndicator(true);
		StandInRule.waitUntil(() -> engine.getEngineState() == EngineState.REGISTERED_ACTIVE_SESSION_FORWARDING
				&& text(screen, R.id.tvActivatedMessage).equals(string(R.string.activatedMessage)));
		assertTrue(did.matches("\\*\\*21\\*\\+1800555\\d{4}#"));
		assertTrue(toggle.isChecked());

		toggle.setChecked(false);
		dialled("##21#");
		forwardingIndicator(false);
		StandInRule.waitUntil(() -> engine.getEngineState() == EngineState.REGISTERED_NO_SESSION
				&& "Deactivated".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, rms.received("DeactivateService").size());
		assertFalse(toggle.isChecked());
		assertEquals(string(R.string.deactivatedMessage), text(screen, R.id.tvActivatedMessage));
	}

	@Test
	public void switchOnWithoutStoredIdToastsAndTurnsBackOff() throws Exception {
		registered();
		AcActivation screen = Robolectric.buildActivity(AcActivation.class).setup().get();
		Switch toggle = (Switch) screen.findViewById(R.id.swActivation);
		toggle.setChecked(true);
		assertEquals("Skype id is not specified", ShadowToast.getTextOfLatestToast());
		assertTrue(rms.received("ActivateSession").isEmpty());
		assertFalse(toggle.isChecked());
	}

	@Test
	public void serverErrorOnActivationShowsItsMessage() throws Exception {
		registered();
		storeSkypeId("alice.roams");
		AcActivation screen = Robolectric.buildActivity(AcActivation.class).setup().get();
		Switch toggle = screen.findViewById(R.id.swActivation);
		restartStandInWithoutDevices();

		toggle.setChecked(true);
		StandInRule.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("registered in another device"));
		assertFalse(toggle.isChecked());
	}

	@Test
	public void sessionClosedByTheServerTurnsTheSwitchOff() throws Exception {
		IEngineWrapper engine = registered();
		forwardingIndicator(true);
		engine.activateSession("alice.roams");
		AcActivation screen = Robolectric.buildActivity(AcActivation.class).setup().get();
		Switch toggle = screen.findViewById(R.id.swActivation);
		assertTrue(toggle.isChecked());

		rms.server.queueMessage(rms.sudid(), new JSONObject().put("name", "SessionClosed"));
		engine.messageReceivedFromTheGCM();
		StandInRule.waitUntil(() -> !toggle.isChecked());
		assertEquals(string(R.string.deactivatedMessage), text(screen, R.id.tvActivatedMessage));
	}

	@Test
	public void gcmRegistrationStartsTheForegroundNotificationWithTheIconOfTheEngineState() throws Exception {
		IEngineWrapper engine = registered();
		Notification inactive = foregroundNotification();
		assertEquals(R.drawable.icon_notif_inactive, inactive.icon);
		assertEquals(string(R.string.notificationTitle), inactive.tickerText.toString());
		Intent opens = shadowOf(inactive.contentIntent).getSavedIntent();
		assertEquals(AcSplash.class.getName(), opens.getComponent().getClassName());

		forwardingIndicator(true);
		engine.activateSession("alice.roams");
		assertEquals(R.drawable.icon_notif, foregroundNotification().icon);
	}

	@Test
	public void serverMessageForApprovalOpensAnAlertThatOkCloses() throws Exception {
		IEngineWrapper engine = registered();
		rms.server.queueMessage(rms.sudid(), new JSONObject().put("name", "DisplayRichTextWithUserApproval").put("content", "Roaming rates changed"));
		engine.messageReceivedFromTheGCM();
		Intent alert = started(intent -> intent.getComponent() != null && intent.getComponent().getClassName().equals(AcAlert.class.getName()));
		AcAlert screen = Robolectric.buildActivity(AcAlert.class, alert).setup().get();
		assertEquals("Roaming rates changed", text(screen, R.id.tvAlert));
		screen.findViewById(R.id.btnAlert).performClick();
		assertTrue(screen.isFinishing());
	}

	/** Registers the phone as the verification screens do: number, then the pincode the stand-in sent. */
	private IEngineWrapper registered() throws Exception {
		IEngineWrapper engine = rms.createEngine();
		engine.authenticationRequest("15551234567");
		engine.authenticationResponse(rms.server.lastPincode());
		assertEquals(EngineState.REGISTERED_NO_SESSION, engine.getEngineState());
		return engine;
	}

	/** GCM registration, after which GCMIntentService broadcasts the start of ForegroundService. */
	private static Notification foregroundNotification() throws Exception {
		GCMRegistrar.register(StandInRule.app(), "sender");
		StandInRule.runStartedServices();
		StandInRule.waitUntil(() -> shadowOf(StandInRule.app()).peekNextStartedService() != null);
		assertEquals(ForegroundService.class.getName(), shadowOf(StandInRule.app()).peekNextStartedService().getComponent().getClassName());
		StandInRule.runStartedServices();
		return shadowOf((NotificationManager) StandInRule.app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
	}

	/** Raises or clears the call-forwarding indicator, as the phone does once a forwarding code is carried out. */
	private static void forwardingIndicator(boolean on) throws Exception {
		TelephonyManager telephony = (TelephonyManager) StandInRule.app().getSystemService(Context.TELEPHONY_SERVICE);
		StandInRule.waitUntil(() -> shadowOf(telephony).getListener() != null);
		shadowOf(telephony).getListener().onCallForwardingIndicatorChanged(on);
	}

	/** The code of the first call dialled that starts with prefix. */
	private static String dialled(String prefix) throws Exception {
		return started(intent -> Intent.ACTION_CALL.equals(intent.getAction())
				&& intent.getData().getSchemeSpecificPart().startsWith(prefix)).getData().getSchemeSpecificPart();
	}

	/** The first activity the app started that matches. */
	private static Intent started(Predicate<Intent> match) throws Exception {
		Intent[] found = new Intent[1];
		StandInRule.waitUntil(() -> {
			Intent intent;
			while (found[0] == null && (intent = shadowOf(StandInRule.app()).getNextStartedActivity()) != null) {
				if (match.test(intent))
					found[0] = intent;
			}
			return found[0] != null;
		});
		return found[0];
	}

	private void restartStandInWithoutDevices() throws Exception {
		int port = URI.create(StandInRule.app().getPackageManager().getApplicationInfo(StandInRule.app().getPackageName(),
				PackageManager.GET_META_DATA).metaData.getString(Constants.RMS_URL_HOST)).getPort();
		rms.server.stop();
		rms.server = new RmsStandInServer(port);
		rms.server.start();
	}

	private static void storeSkypeId(String id) {
		PreferenceManager.getDefaultSharedPreferences(StandInRule.app()).edit().putString(string(R.string.skypeId), id).commit();
	}

	private static String string(int id) {
		return StandInRule.app().getString(id);
	}
}
