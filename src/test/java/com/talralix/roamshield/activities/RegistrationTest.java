package com.talralix.roamshield.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.obrenor.roamshield.engine.interfaces.IEngineWrapper;
import com.talralix.roamshield.helpers.PreferencesHelper;
import com.talralix.testapp.R;
import com.talralix.testapp.RoamShield;
import com.talralix.testapp.StandInRule;
import com.tapjoy.TapjoyConnect;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The registration screens before the pincode: splash, welcome, phone number, registered; the listener's routing. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

	@Rule
	public StandInRule rms = new StandInRule();

	static SharedPreferences prefs() {
		return StandInRule.app().getSharedPreferences(PreferencesHelper.PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the next screen the app starts and returns its intent. */
	static Intent started(Class<? extends Activity> screen) throws InterruptedException {
		StandInRule.waitUntil(() -> shadowOf(StandInRule.app()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(StandInRule.app()).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void splashWithoutNetworkShowsTheAlertWhoseOkCloses() throws Exception {
		StandInRule.network(ConnectivityManager.TYPE_WIFI, false);
		AcSplash splash = Robolectric.buildActivity(AcSplash.class).setup().get();

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(splash.getString(R.string.noInternetAllert), shadowOf(alert).getMessage().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(splash.isFinishing());
		assertNull(shadowOf(StandInRule.app()).peekNextStartedService());
		assertTrue(rms.received("Hello").isEmpty());
	}

	@Test
	public void launcherOpensPhoneRegisteredOnceRegistered() throws Exception {
		PreferencesHelper.setRegistered(prefs(), true);
		AcSplash splash = Robolectric.buildActivity(AcSplash.class).setup().get();
		StandInRule.waitUntil(() -> shadowOf(StandInRule.app()).peekNextStartedService() != null);
		StandInRule.runStartedServices();

		started(AcPhoneRegistered.class);
		assertEquals(1, rms.received("Hello").size());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void welcomeContinuesToPhoneVerificationOnlyWithAnEngine() throws Exception {
		AcWelcome welcome = Robolectric.buildActivity(AcWelcome.class).setup().get();
		assertEquals("Welcome to RoamShield", text(welcome, R.id.tvWelcomeHeader));

		click(welcome, R.id.btnWelcomeContinue);
		assertEquals("Engine wasn't initialized. Please make sure that you have internet connection.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(StandInRule.app()).peekNextStartedActivity());
		assertFalse(welcome.isFinishing());

		rms.createEngine();
		click(welcome, R.id.btnWelcomeContinue);
		started(AcPhoneVerification.class);
		assertTrue(welcome.isFinishing());
	}

	/** One OK sends one AuthRequest, through the regular engine; the D_AND_V engine only says Hello. */
	@Test
	public void phoneVerificationOffersTheServersCountriesAndOnePincodeSmsRegisters() throws Exception {
		rms.createEngine();
		ActivityController<AcPhoneVerification> controller = Robolectric.buildActivity(AcPhoneVerification.class).setup();
		AcPhoneVerification screen = controller.get();
		controller.pause().resume();
		assertEquals(1, shadowOf(StandInRule.app()).getRegisteredReceivers().stream()
				.filter(receiver -> receiver.getBroadcastReceiver() instanceof AcPhoneVerification.SMSReceiver).count());
		Spinner countries = screen.findViewById(R.id.spProneVerificationCountry);
		StandInRule.waitUntil(() -> countries.getAdapter() != null);
		assertEquals(7, countries.getAdapter().getCount());
		countries.setSelection(2);
		StandInRule.waitUntil(() -> "44".equals(text(screen, R.id.etPhoneVerificationCountryCode)));
		assertEquals("United Kingdom", countries.getSelectedItem().toString());

		click(screen, R.id.btnPhoneVerificationOk);
		assertEquals("", PreferencesHelper.getCountryCode(prefs()));
		assertTrue(rms.received("AuthRequest").isEmpty());

		((EditText) screen.findViewById(R.id.etPhoneVerificationPhoneNumber)).setText("7700900123");
		click(screen, R.id.btnPhoneVerificationOk);
		Intent sms = started(AcSmsVerification.class);
		assertEquals("44", sms.getStringExtra("country_code"));
		assertEquals("7700900123", sms.getStringExtra("phone_number"));
		assertEquals(1, rms.received("AuthRequest").size());
		assertEquals("447700900123", rms.received("AuthRequest").get(0).getString("msisdn"));
		assertEquals(2, rms.received("Hello").size());
		StandInRule.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());

		// AcSplash, skipped here, connects Tapjoy on every start; the registered path reports to it.
		TapjoyConnect.requestTapjoyConnect(StandInRule.app(), "YOUR_TAPJOY_APP_ID", "YOUR_TAPJOY_SECRET_KEY");
		Robolectric.buildActivity(AcSmsVerification.class, sms).setup();
		SmsVerificationTest.deliverPincodeSms(rms.server.lastPincode());
		started(AcPhoneRegistered.class);
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void phoneVerificationCreatesTheEngineFirstWhenNoneCouldBeMade() throws Exception {
		com.google.android.gcm.GCMRegistrar.register(StandInRule.app(), "sender");
		shadowOf(StandInRule.app()).clearStartedServices();
		rms.server.stop();
		AcPhoneVerification screen = Robolectric.buildActivity(AcPhoneVerification.class).setup().get();
		StandInRule.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertNull(RoamShield.getEngineWrapper());

		rms.server.start();
		((EditText) screen.findViewById(R.id.etPhoneVerificationCountryCode)).setText("49");
		((EditText) screen.findViewById(R.id.etPhoneVerificationPhoneNumber)).setText("1701234567");
		click(screen, R.id.btnPhoneVerificationOk);
		started(AcSmsVerification.class);
		assertEquals(1, rms.received("AuthRequest").size());
		assertEquals("491701234567", rms.received("AuthRequest").get(0).getString("msisdn"));
	}

	@Test
	public void phoneRegisteredStoresTheFlagAndGoesOnToServiceActivation() throws Exception {
		AcPhoneRegistered screen = Robolectric.buildActivity(AcPhoneRegistered.class).setup().get();
		assertEquals(screen.getString(R.string.registeredDescription), text(screen, R.id.tvRegisteredDescription));
		assertFalse(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

		click(screen, R.id.btnRegisteredContinue);
		assertTrue(PreferencesHelper.isRegistered(prefs()));
		started(AcServiceActivation.class);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void engineStatesRouteBackToPhoneVerificationOrShowAToast() throws Exception {
		IEngineWrapper engine = rms.createEngine();
		engine.authenticationRequest("447700900123");
		started(AcSmsVerification.class);
		engine.authenticationResponse(rms.server.lastPincode());
		PreferencesHelper.setRegistered(prefs(), true);

		rms.server.queueMessage(rms.sudid(), new JSONObject().put("name", "SessionOpened"));
		engine.messageReceivedFromTheGCM();
		StandInRule.waitUntil(() -> "REGISTERED_ACTIVE_SESSION".equals(ShadowToast.getTextOfLatestToast()));

		rms.server.queueMessage(rms.sudid(), new JSONObject().put("name", "SIMUnregistered"));
		engine.messageReceivedFromTheGCM();
		started(AcPhoneVerification.class);
		assertFalse(PreferencesHelper.isRegistered(prefs()));
	}
}
