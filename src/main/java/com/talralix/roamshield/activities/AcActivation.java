/*
 * Screen with one switch that starts or stops the protection service. Flipping the switch shows a
 * progress dialog, sets inProcess and launches an activation or deactivation thread. Results come
 * back as Bundle "action" messages to ServiceActivationHandler, which shows a toast, resets the
 * switch without refiring its listener and refreshes the status text from the engine state.
 * onResume re-registers a callback for the registered-no-session state and resyncs the switch,
 * except just after an operation began. inProcess lets the dialog reappear after onPause dismissed
 * it.
 */
package com.talralix.roamshield.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.talralix.roamshield.callbacks.IRegisteredNoSessionCallback;
import com.talralix.roamshield.threads.ServiceActivationThread;
import com.talralix.roamshield.threads.ServiceDeactivationThread;
import com.talralix.testapp.R;
import com.talralix.testapp.RoamShield;
import com.obrenor.roamshield.engine.enums.EngineState;
import com.obrenor.roamshield.engine.interfaces.IEngineWrapper;

import org.jraf.android.backport.switchwidget.Switch;

public class AcActivation extends Activity {
	
	/**
	 * Assigned in setActivateClickListener during onCreate; updateActivationFlag checks it for
	 * null.
	 */
	Switch activateSwitch;
	
	private ProgressDialog progressDialog;
	
	private Resources resources;
	
	/**
	 * Cleared when a thread is started, so the next onResume skips one resync and the switch keeps
	 * the user's new position; onResume then sets it back to true.
	 */
	private boolean updateOnResume = true;
	
	/**
	 * True while an activation or deactivation thread runs; the handler clears it on activated,
	 * deactivated or exception, but not on initialized, which finishes the activity.
	 */
	private boolean inProcess = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activation);
		resources = getResources();
		
		setActivateClickListener();
	}
	
	@Override
	protected void onPause() {
        super.onPause();
        
        // onResume shows a fresh dialog if inProcess is still set.
        if (progressDialog != null && progressDialog.isShowing()) {
        	progressDialog.dismiss();
            progressDialog = null;
        }
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// A fresh callback is installed on every resume, and its update is posted with
		// runOnUiThread so the views are changed on the UI thread.
		RoamShield.setRegistereNoSessionCallback(
				new IRegisteredNoSessionCallback() {
					
					@Override
					public void onRegisteredNoSession() {
						
						AcActivation.this.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								updateActivationFlag(EngineState.REGISTERED_NO_SESSION);
								
							}
						});
					}
				});
		
		IEngineWrapper engineWrapper = RoamShield.getEngineWrapper();
		if (engineWrapper != null && updateOnResume) {
			updateActivationFlag(engineWrapper.getEngineState());
		}
		
		updateOnResume = true;
		
		// Restores the dialog dismissed in onPause while an operation is still running.
		if (inProcess && progressDialog == null) {
			progressDialog = showProgress();
		}
	}
	
	private ProgressDialog showProgress() {
		return ProgressDialog.show(
				this, "", resources.getString(R.string.progressDialogMessage)
				);
	}
	
	private void updateActivationFlag(EngineState engineState) {
		TextView view = (TextView) findViewById(R.id.tvActivatedMessage);
		if (view != null && activateSwitch != null) {
			// Both active-session states count as activated; every other state, including
			// REGISTERED_NO_SESSION, shows the deactivated text.
			if (engineState.equals(EngineState.REGISTERED_ACTIVE_SESSION) 
					|| engineState.equals(EngineState.REGISTERED_ACTIVE_SESSION_FORWARDING)) {
				
				// The listener is detached around setChecked so this programmatic change doesn't
				// start another activation or deactivation thread.
				activateSwitch.setOnCheckedChangeListener(null);
				activateSwitch.setChecked(true);
				activateSwitch.setOnCheckedChangeListener(activateChangeListener);
				view.setText(resources.getString(R.string.activatedMessage));
			}
			else {
				activateSwitch.setOnCheckedChangeListener(null);
				activateSwitch.setChecked(false);
				view.setText(resources.getString(R.string.deactivatedMessage));
				activateSwitch.setOnCheckedChangeListener(activateChangeListener);
			}
		}
	}
	
	private CompoundButton.OnCheckedChangeListener activateChangeListener = 
			new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			
			// Activation needs the skypeId value from the default shared preferences; if it is
			// empty, a toast appears and the switch is set back to off without refiring the
			// listener.
			if (isChecked) {
				String skypeId = PreferenceManager.getDefaultSharedPreferences(AcActivation.this).
						getString(resources.getString(R.string.skypeId), "");
				
				if (!skypeId.equals("")) {
					if (progressDialog == null) {
						progressDialog = showProgress();
					}
					inProcess = true;
					// Each thread gets a new handler, and a no-argument Handler binds to the
					// creating thread's looper, here the UI thread, so handleMessage may touch
					// views.
					new ServiceActivationThread(new ServiceActivationHandler(),
							skypeId).start();
					updateOnResume = false;
				}
				else {
					Toast.makeText(AcActivation.this, 
							"Skype id is not specified", Toast.LENGTH_SHORT).show();
					buttonView.setOnCheckedChangeListener(null);
					buttonView.setChecked(false);
					buttonView.setOnCheckedChangeListener(this);
				}
			}
			else {
				// Deactivation has no precondition and follows the same dialog, inProcess and
				// updateOnResume steps as activation.
				if (progressDialog == null) {
					progressDialog = showProgress();
				}
				inProcess = true;
				new ServiceDeactivationThread(
						new ServiceActivationHandler(),
						false).start();
				updateOnResume = false;
			}
		}
	};

	private void setActivateClickListener() {
		activateSwitch = (Switch) findViewById(R.id.swActivation);
		activateSwitch.setOnCheckedChangeListener(activateChangeListener);
	}
	
	private class ServiceActivationHandler extends Handler {
		
		@Override
		public void handleMessage(Message msg) {
			// The action key carries activated, deactivated, exception or initialized; a missing
			// bundle or an empty action only leads to the dialog being dismissed at the end.
			Bundle bundle = msg.getData();
			if (bundle != null) {
				String action = bundle.getString("action");
				if (action != null && !action.equals("")) {
					IEngineWrapper engineWrapper = RoamShield.getEngineWrapper();
					
					if (action.equals("activated")) {
						
						// The toast shows only if the engine already reports the expected state,
						// but the switch is set regardless; updateActivationFlag below may then
						// correct it.
						if (engineWrapper.getEngineState().equals(
								EngineState.REGISTERED_ACTIVE_SESSION)) {
							
							Toast.makeText(AcActivation.this, 
									"Activated", Toast.LENGTH_SHORT).show();
						}
						inProcess = false;
						activateSwitch.setOnCheckedChangeListener(null);
						activateSwitch.setChecked(true);
						activateSwitch.setOnCheckedChangeListener(activateChangeListener);
					}
					else if (action.equals("exception")) {
						String exception = bundle.getString("exception");
						if (exception != null && !exception.equals("")) {
							Toast.makeText(AcActivation.this, exception, Toast.LENGTH_LONG).show();
						}
						inProcess = false;
					}
					else if (action.equals("deactivated")) {
						
						if (RoamShield.getEngineWrapper().getEngineState().equals(
									EngineState.REGISTERED_NO_SESSION)) {

							Toast.makeText(AcActivation.this, 
									"Deactivated", Toast.LENGTH_SHORT).show();
						}
						inProcess = false;
						activateSwitch.setOnCheckedChangeListener(null);
						activateSwitch.setChecked(false);
						activateSwitch.setOnCheckedChangeListener(activateChangeListener);
					}
					else if (action.equals("initialized")) {
						
						// Dismissed before moving on to phone verification, because this activity
						// finishes right after.
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
							progressDialog = null;
						}
						startActivity(new Intent(AcActivation.this, AcPhoneVerification.class));
						finish();
					}
					// Runs for every non-empty action, so the status text and switch end up
					// matching the engine state whatever the branch set.
					if (engineWrapper != null) {
						updateActivationFlag(engineWrapper.getEngineState());
					}
				}
			}
			// Reached for every message, including ones with no bundle or an unknown action.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}
	
}
