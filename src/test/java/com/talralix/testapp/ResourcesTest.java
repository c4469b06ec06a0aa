package com.talralix.testapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.jraf.android.backport.switchwidget.Switch;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	/** The aapt-built ids keep the values that the first commit's R.java gives them. */
	@Test
	public void layoutsInflateWithTheFirstCommitsIds() {
		assertEquals(0x7f090000, R.id.swActivation);
		assertEquals(0x7f09002d, R.id.btnWelcomeContinue);
		assertEquals(0x7f030000, R.layout.activation);
		View activation = LayoutInflater.from(StandInRule.app()).inflate(R.layout.activation, null);
		assertTrue(activation.findViewById(0x7f090000) instanceof Switch);
		assertTrue(activation.findViewById(R.id.tvActivatedMessage) instanceof TextView);
		View welcome = LayoutInflater.from(StandInRule.app()).inflate(0x7f030009, null);
		assertTrue(welcome.findViewById(0x7f09002d) instanceof Button);
	}
}
