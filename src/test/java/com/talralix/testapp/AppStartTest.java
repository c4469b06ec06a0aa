package com.talralix.testapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.talralix.roamshield.activities.AcSplash;
import com.talralix.roamshield.activities.AcWelcome;
import com.talralix.roamshield.engine.BaseEngineWrapper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app from the manifest's launcher activity, against the stand-in server:
 * `mvn test -Dtest=AppStartTest`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Rule
	public StandInRule rms = new StandInRule();

	@Test
	public void launcherRegistersWithGcmCreatesTheEngineAndOpensWelcome() throws Exception {
		Intent launch = StandInRule.app().getPackageManager().getLaunchIntentForPackage(StandInRule.app().getPackageName());
		assertEquals(AcSplash.class.getName(), launch.getComponent().getClassName());
		ActivityController<AcSplash> splash = Robolectric.buildActivity(AcSplash.class, launch).setup();

		// CreateEngineThread asks the GCM stand-in for an id, which starts GCMIntentService.
		StandInRule.waitUntil(() -> shadowOf(StandInRule.app()).peekNextStartedService() != null);
		StandInRule.runStartedServices();
		StandInRule.waitUntil(() -> RoamShield.getEngineWrapper() != null && !RoamShield.isInitializing());
		assertTrue(RoamShield.getEngineWrapper() instanceof BaseEngineWrapper);
		assertNotNull(rms.sudid());
		assertEquals(1, rms.received("Hello").size());

		StandInRule.waitUntil(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);
		assertEquals(AcWelcome.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.get().isFinishing());
	}
}
