/*
 * Confirmation screen that can only be left through its button, because the back key is ignored
 * while it shows.
 */
package com.talralix.roamshield.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.talralix.roamshield.helpers.PreferencesHelper;
import com.talralix.testapp.R;

/**
 * Shown after registration. Continue stores the registered flag and goes on to
 * AcServiceActivation.
 */
public class AcPhoneRegistered extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.phone_registered);
		Resources resources = getResources();
		
		TextView view = (TextView) findViewById(R.id.tvRegisteredDescription);
		view.setText(resources.getString(R.string.registeredDescription));
		
		setContinueClickListener();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// super.onKeyDown, which starts the default back handling, is never called for this key,
		// so back does nothing here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	private void setContinueClickListener() {
		Button button = (Button) findViewById(R.id.btnRegisteredContinue);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Written to the private "roamshield" preferences, the same file
				// AcPhoneVerification opens, before the next screen starts; finish removes this
				// screen so it can't be returned to.
				SharedPreferences sharedPreferences = getSharedPreferences(
						"roamshield", Context.MODE_PRIVATE);
				PreferencesHelper.setRegistered(sharedPreferences, true);
				startActivity(new Intent(AcPhoneRegistered.this, AcServiceActivation.class));
				finish();
			}
		});
	}

}
