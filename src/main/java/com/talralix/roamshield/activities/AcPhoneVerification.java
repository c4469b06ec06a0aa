/*
 * Phone-number entry screen for verification. On create it shows a progress dialog and either
 * builds the engine with CreateEngineThread, whose CreateEngineHandler later fills the country
 * spinner, or fills the spinner directly with SetSpinnerThread when the engine already exists. OK
 * saves the country code and number to preferences, then either creates the engine first and sends
 * the authentication request afterwards, or, with an engine present, runs startAuthRequestThread.
 * The three background threads defined here report back through runOnUiThread and hide the dialog
 * in their finally blocks. An SMS receiver is registered in onResume and unregistered in onPause.
 */
package com.talralix.roamshield.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talralix.roamshield.activities.interfaces.AbstractClosableActivity;
import com.talralix.roamshield.engine.DiscoveryAndVerificationModule;
import com.talralix.roamshield.helpers.PreferencesHelper;
import com.talralix.roamshield.threads.CreateEngineThread;
import com.talralix.testapp.R;
import com.talralix.testapp.RoamShield;
import com.obrenor.roamshield.engine.exceptions.EngineServerError;
import com.obrenor.roamshield.engine.holders.Country;
import com.obrenor.roamshield.engine.interfaces.IEngineWrapper;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

public class AcPhoneVerification extends AbstractClosableActivity {
	
	/**
	 * JSON key for the number in the request body built by authorizeToVendorServer.
	 */
	private static final String PARAM_MSISDN = "msisdn";
	private ProgressDialog progressDialog;
	private EditText phoneNumber;
	private TextView code;
	/**
	 * Private "roamshield" preferences, opened under the same name by AcPhoneRegistered.
	 */
	private SharedPreferences sharedPreferences;
	private SMSReceiver receiver;
	/**
	 * Set to this in onCreate; the background thread in startAuthRequestThread passes it to
	 * DiscoveryAndVerificationModule.
	 */
	public Context context;
	private static final String TAG = "testapp";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.phone_verification);
		context = this;
		
		progressDialog = showProgressDialog();
		
		Resources resources = getResources();
		TextView view = (TextView) findViewById(R.id.tvPhoneVerification);
		view.setText(String.format(resources.getString(R.string.phoneVerificationDescription), 
				resources.getString(R.string.app_name)));
		
		code = (TextView) findViewById(R.id.etPhoneVerificationCountryCode);
		phoneNumber = (EditText) findViewById(R.id.etPhoneVerificationPhoneNumber);
		sharedPreferences = getSharedPreferences(
				"roamshield", MODE_PRIVATE);
		
		setOkClickListener();
		
		IEngineWrapper iEngineWrapper = RoamShield.getEngineWrapper();
		
		// No engine yet: it is built on a background thread, and CreateEngineHandler with
		// setSpinner true loads the countries once initialized arrives.
		if (iEngineWrapper == null) {
			progressDialog = showProgressDialog();
			CreateEngineHandler createEngineHandler = new CreateEngineHandler(progressDialog, this, true, "", "");
			// Checked again just before the thread starts; RoamShield receives the application
			// context rather than this activity.
			if (RoamShield.getEngineWrapper() == null) {
				RoamShield.setContext(this.getApplicationContext());
				new CreateEngineThread(this,  createEngineHandler).start();
			}
		}
		else {
			new SetSpinnerThread(this).start();
		}
		
		// Created here but registered only in onResume, so it exists before the first
		// registerReceiver; onPause unregisters it to match each onResume.
		receiver = new SMSReceiver(this);
	}
	
	@Override
	protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }
	
	/**
	 * countries must be non-null; position indexes the same list the adapter shows, so the code
	 * field mirrors the selected entry's getCode and is cleared when nothing is selected.
	 */
	private void setCountrySpinner(List<Country> countries) {
		Spinner spinner = (Spinner) findViewById(R.id.spProneVerificationCountry);

		ArrayAdapter<Country> adapter = 
				new ArrayAdapter<Country>
		(this, android.R.layout.simple_spinner_item, countries);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setSelection(0);		
		
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				code.setText(countries.get(position).getCode());
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				code.setText("");
				
			}
		});
	}
	
	private void setOkClickListener() {
		Button okBtn = (Button) findViewById(R.id.btnPhoneVerificationOk);
		okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both the code, filled from the spinner, and the typed number must be non-empty;
				// otherwise the click does nothing and shows no message.
				String phoneNumberStr = phoneNumber.getText().toString(),
						codeStr = code.getText().toString();
				if (codeStr != null && !codeStr.equals("") && 
						phoneNumberStr != null && !phoneNumberStr.equals("")) {
					
					// Saved before any network step, so the values stay stored even if the request
					// later fails.
					PreferencesHelper.setCountryCode(sharedPreferences, codeStr);
					PreferencesHelper.setPhoneNumber(sharedPreferences, phoneNumberStr);
					
					IEngineWrapper iEngineWrapper = RoamShield.getEngineWrapper();
					
					// Without an engine the request waits: CreateEngineHandler with setSpinner
					// false starts SendAuthRequestThread with these two strings once initialized
					// arrives.
					if (iEngineWrapper == null) {
						progressDialog = showProgressDialog();
						CreateEngineHandler createEngineHandler = new CreateEngineHandler(progressDialog, 
								AcPhoneVerification.this, false, codeStr, phoneNumberStr);
						if (RoamShield.getEngineWrapper() == null) {
							RoamShield.setContext(AcPhoneVerification.this.getApplicationContext());
							new CreateEngineThread(AcPhoneVerification.this,  createEngineHandler).start();
						}
					}
					else {
						progressDialog = showProgressDialog();
						startAuthRequestThread();
					}
				}
			}
		});
	}
	
	/**
	 * Created on the UI thread in onCreate and onClick, so with no-argument construction its
	 * messages are handled there and it may show toasts and touch the dialog.
	 */
	private static class CreateEngineHandler extends Handler {
		private String codeStr, phoneStr;
		
		private AcPhoneVerification activity;
		
		private boolean setSpinner;
		
		public CreateEngineHandler(ProgressDialog progressDialog, AcPhoneVerification context
				, boolean setSpinner, String codeStr, String phoneStr) {
			this.activity = context;
			this.setSpinner = setSpinner;
			this.codeStr = codeStr;
			this.phoneStr = phoneStr;
		}
		
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			if (bundle != null) {
				String action = bundle.getString("action");
				if (action != null && !action.equals("")) {
					// exception shows the message and hides the dialog; initialized picks the
					// follow-up thread by setSpinner; any other action is ignored.
					if (action.equals("exception")) {
						String exception = bundle.getString("exception");
						if (exception != null && !exception.equals("")) {
							Toast.makeText(activity, exception, Toast.LENGTH_LONG).show();
						}
						activity.hideProgressDialog();
					}
					else if (action.equals("initialized")) {
						if (setSpinner) {
							activity.showProgressDialog();
							SetSpinnerThread thread = new SetSpinnerThread(activity);
							thread.start();
						}
						else {
							activity.showProgressDialog();
							SendAuthRequestThread thread = new SendAuthRequestThread(activity, codeStr, phoneStr);
							thread.start();
						}
					}					
				}
			}	
		}
	}
	/**
	 * Fetches the supported countries off the UI thread; the spinner is filled on the UI thread,
	 * an EngineServerError becomes a long toast with an empty spinner, and finally hides the
	 * dialog.
	 */
	private static class SetSpinnerThread extends Thread {

		AcPhoneVerification activity;

		public SetSpinnerThread(AcPhoneVerification activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			try {
				// Started only once getEngineWrapper is non-null: from onCreate's else branch or
				// after initialized.
				final List<Country> countries = RoamShield.getEngineWrapper().getSupportedCountries();
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						activity.setCountrySpinner(countries);
					}
				});
			} catch (final EngineServerError e) {
				e.printStackTrace();
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(activity, e.getMessage(), 
								Toast.LENGTH_LONG).show();
					}
				});
			}
			finally {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						activity.hideProgressDialog();
					}
				});
			}
		}
	}

	/**
	 * The WeakReference lets the activity be collected even while the receiver object is still
	 * referenced.
	 */
	public static class SMSReceiver extends BroadcastReceiver {
		
		private WeakReference<AcPhoneVerification> activity;
		
		public SMSReceiver(AcPhoneVerification activity) {
			this.activity = new WeakReference<AcPhoneVerification>(activity);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			//---get the SMS message passed in---
			Bundle bundle = intent.getExtras();        
			// The pdus extra holds one byte array per SMS part, and each one is parsed with
			// SmsMessage.createFromPdu.
			if (bundle != null)
			{
				//---retrieve the SMS message received---
				Object[] pdus = (Object[]) bundle.get("pdus");        
				for (int i=0; i<pdus.length; i++){
				    SmsMessage.createFromPdu((byte[])pdus[i]);                
				} 
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Receives SMS_RECEIVED broadcasts only between onResume and onPause.
		registerReceiver(receiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
	}
	
	
	/**
	 * Accepts any AbstractClosableActivity; it turns on acceptSMS on AcSmsVerification's receiver
	 * and then asks the engine to authenticate the code joined to the number, e.g. "+1" and
	 * "5550100" give "+15550100".
	 */
	public static class SendAuthRequestThread extends Thread {
		
		AbstractClosableActivity activity;
		String codeStr, phoneStr;
		
		public SendAuthRequestThread(AbstractClosableActivity activity, String codeStr, String phoneStr) {
			this.activity = activity;
			this.codeStr = codeStr;
			this.phoneStr = phoneStr;
		}
		
		@Override
		public void run() {
			try {
				// Set first, so SMS acceptance is on before the request goes out.
				AcSmsVerification.ActivationSmsReceiver.acceptSMS = true;
				RoamShield.getEngineWrapper().authenticationRequest(String.format("%s%s", codeStr, phoneStr));
			} catch (final EngineServerError e) {
				// Errors are shown as a short toast on the UI thread, since this code runs on a
				// background thread.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(activity, e.getMessage(), 
								Toast.LENGTH_SHORT).show();
						
					}
				});
				e.printStackTrace();
			}
			finally {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						activity.hideProgressDialog();
					}
				});
			}
		}
	}
	
	/**
	 * Used when an engine already exists: builds a new DiscoveryAndVerificationModule from
	 * context, installs its engine in the application and initializes it with the number before
	 * requesting authentication through the wrapper's engine; any exception becomes a generic
	 * retry toast.
	 */
	private void startAuthRequestThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					AcSmsVerification.ActivationSmsReceiver.acceptSMS = true;
					DiscoveryAndVerificationModule dvModule = new DiscoveryAndVerificationModule(context);
					((RoamShield) getApplication()).setEngine(dvModule.getEngine());
					// Same join as SendAuthRequestThread: the country code followed directly by
					// the number, with no separator.
					String msisdn = String.format("%s%s", code.getText().toString(), phoneNumber.getText().toString());
					// initialize runs before authenticationRequest, and both use the same msisdn.
					dvModule.initialize(msisdn);
					RoamShield.getEngineWrapper().getEngine().authenticationRequest(msisdn);
				} catch (final Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(AcPhoneVerification.this, "Try again please", Toast.LENGTH_SHORT).show();
						}
					});
				}
				finally {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							hideProgressDialog();
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * Sends a POST whose body is a JSON object with the msisdn under PARAM_MSISDN, UTF-8 encoded
	 * with an application/json content type; the response is not read and any exception is
	 * rethrown to the caller.
	 */
	private void authorizeToVendorServer(String msisdn) throws Exception {
		HttpClient httpClient = new DefaultHttpClient();
		try {
			URI uri = new URI("https://vendor-auth.example/PleaseAuthenticateMe");
			HttpPost httpPost = new HttpPost(uri);
	
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(PARAM_MSISDN, msisdn);
			StringEntity se = new StringEntity(jsonObject.toString(),  "UTF-8");
			se.setContentType(new BasicHeader("Content-Type", "application/json"));
			httpPost.setEntity(se);
	
			httpClient.execute(httpPost);
		}
		catch (Exception e) {
			throw e;
		}
	}
	
}
