/*
 * Runs the SMS verification step: a 90-second countdown, manual or automatic submission of the
 * received code, and a resend path. onCreate reads the phone number, wires the buttons and starts
 * the countdown. onResume binds the static ActivationSmsReceiver to this screen, so an incoming
 * SMS containing a pincode fills the field and submits it. Submission and resend run on worker
 * threads, creating the engine first when RoamShield has none, and report back through Handler
 * subclasses that read an "action" string from the message bundle. The countdown Timer and the
 * receiver's static flags are shared between the UI thread, the timer thread and the receiver.
 */
package com.talralix.roamshield.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talralix.roamshield.activities.interfaces.AbstractClosableActivity;
import com.talralix.roamshield.helpers.PreferencesHelper;
import com.talralix.roamshield.threads.CreateEngineThread;
import com.talralix.roamshield.threads.SendActivationCodeThread;
import com.talralix.testapp.R;
import com.talralix.testapp.RoamShield;
import com.tapjoy.TapjoyConnect;
import com.obrenor.roamshield.engine.RLog;
import com.obrenor.roamshield.engine.enums.EngineState;
import com.obrenor.roamshield.engine.exceptions.EngineServerError;
import com.obrenor.roamshield.engine.interfaces.IEngineWrapper;

import java.util.Timer;
import java.util.TimerTask;

public class AcSmsVerification extends AbstractClosableActivity {

	/**
	 * Countdown length in seconds; it is also the progress bar maximum.
	 */
	private static final int smsTimeout = 90;
	
	//data
	private String phoneNumber;
	private String countryCode;
	/**
	 * Set by startTimer and cleared by whichever code cancels it. It is volatile because the timer
	 * thread nulls it while UI code reads it. startTimer only builds a new countdown when this is
	 * null.
	 */
	private volatile Timer timer;
	
	
	//date helpers
	private SharedPreferences preferences;
	/**
	 * Lets anonymous listeners refer to this activity.
	 */
	Context context = this;
	
	//views
	private TextView time;
	private ProgressBar progressBar;
	private EditText codeEdit;
	private ProgressDialog progressDialog;
	
   
  
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        
        setContentView(R.layout.sms_verification);

        preferences = getSharedPreferences("roamshield", MODE_PRIVATE);
		
        time = (TextView)findViewById(R.id.tvVerificationTime);
        progressBar = (ProgressBar)findViewById(R.id.pbVerifricationDuration);
        codeEdit = (EditText)findViewById(R.id.etVerificationCode);
      //get the code if already completed
		if(!ActivationSmsReceiver.pincode.equals("") || ActivationSmsReceiver.msgInProcess){
        	new Thread(new Runnable(){

				@Override
				public void run() {
					// Polls every 500 ms until onReceive clears the flag.
					while(ActivationSmsReceiver.msgInProcess == true ){

						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					
	        		runOnUiThread(new Runnable(){
						@Override
						public void run() {
							codeEdit.setText(ActivationSmsReceiver.pincode);
							sendActivationCode(ActivationSmsReceiver.pincode);
							// Clearing the stored pincode keeps a later screen from submitting the
							// same code again.
							ActivationSmsReceiver.pincode = "";
							
						}
	        			
	        		});
				}
        		
        	}).start();
		}  
         
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    	// fetchPhoneNumber must run first, because setPhoneNumber, the resend listener and
    	// sendLogs all read countryCode and phoneNumber.
    	fetchPhoneNumber();
    	setPhoneNumber();
    	setEditClickListener();
    	setResendClickListener();
    	setCodeEditTextListener();
    	setContinueClickListener();
    	startTimer();
    	sendLogs();
    }
    
    
    @Override
    protected void onStop()
    {
    	super.onStop();
    	// Stops the receiver from auto-submitting while the screen is not visible. onResume turns
    	// it back on. A newer screen that the receiver is bound to keeps it on.
    	if(ActivationSmsReceiver.activity == this)
    		ActivationSmsReceiver.acceptSMS = false;
    }
    
    @Override
    protected void onResume()
    {
    	super.onResume();
    	
		time = (TextView)findViewById(R.id.tvVerificationTime);
        codeEdit = (EditText)findViewById(R.id.etVerificationCode);
        progressBar = (ProgressBar)findViewById(R.id.pbVerifricationDuration);
        
        // Views are looked up again and the receiver is rebound to this instance each time the
        // screen comes back, so SMS auto-submission targets the visible screen.
        ActivationSmsReceiver.init(codeEdit, this);
        ActivationSmsReceiver.acceptSMS = true;
    }
    
    private void setContinueClickListener() {
    	Button btn = (Button)findViewById(R.id.btnVerificationCodeSend);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				EditText et = (EditText)findViewById(R.id.etVerificationCode);
				String code = et.getText().toString();
				// An empty field does nothing.
				if(code == null || code.equals(""))
					return;
				
				sendActivationCode(code);
			}
		});
	}

    
    @Override
    protected void onPause() {
        super.onPause();
        // Any progress dialog is hidden whenever the screen leaves the foreground.
        hideProgressDialog();
       
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

	private void fetchPhoneNumber() {
		Intent intent = getIntent();
		// Intent extras take precedence; missing or empty values fall back to the ones stored in
		// the "roamshield" preferences.
		countryCode = intent.getStringExtra("country_code");
		phoneNumber = intent.getStringExtra("phone_number");
		//restore data from prefs if exists
		if(phoneNumber==null || phoneNumber.equals(""))
			phoneNumber = PreferencesHelper.getPhoneNumber(preferences);
		if(countryCode==null || countryCode.equals(""))
			countryCode = PreferencesHelper.getCountryCode(preferences);
		
		// finish only schedules the close, so onCreate still runs the rest of its setup after this
		// toast.
		if(phoneNumber.equals("")	|| countryCode.equals("")){
			Toast.makeText(this, "Set your phone, please.", 0).show();
			finish();
		}
	}

	private void setPhoneNumber() {
		TextView phoneNumberPopup = (TextView)findViewById(R.id.tvVerificationPhoneNumberPopup);
		// Shows the country code and number as "+<code>-<number>"; for example, code "1" and
		// number "5550100" give "+1-5550100".
		phoneNumberPopup.setText(String.format("+%s-", countryCode) + phoneNumber);
		
		TextView phoneNumberTextView = (TextView)findViewById(R.id.tvVerificationPhoneNumberPopup);
		String number = String.format("+%s-", countryCode) + phoneNumber;
		
		phoneNumberTextView.setText(number);
	}

	private void setEditClickListener() {
		Button button = (Button)findViewById(R.id.btnVerificationEdit);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// go to the phone verification screen
				if(timer != null)
		        {
					// Stops the countdown before leaving so its task does not keep updating this
					// screen.
					timer.cancel();
					timer = null;
		        }
				Intent intent = new Intent(context, AcPhoneVerification.class);
				// CLEAR_TOP returns the task to an AcPhoneVerification that is already running,
				// closing every screen above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
	}
	
	private void setCodeEditTextListener() {
		EditText editText = (EditText)findViewById(R.id.etVerificationCode);
		View.OnKeyListener onKeyListener = new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// By Java precedence this reads (key 3) or (IME_ACTION_DONE) or (ENTER pressed
				// down). The first two match on the key code alone, whatever the event action.
				if(keyCode == 3 ||
						keyCode == EditorInfo.IME_ACTION_DONE ||
						event.getAction() == KeyEvent.ACTION_DOWN &&
						event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
	                    
	                    	EditText et = (EditText)v;
	                    	String code = et.getText().toString();
	                    	if(code != null && !code.equals("")){
		                    	sendActivationCode(code);
		                    	// Returning true consumes the key. An empty field falls through to
		                    	// false, so the EditText handles the key normally.
		                    	return true;
	                    	}
	            }
				return false;
			}
		};
    	editText.setOnKeyListener(onKeyListener);
    	
	}

	private void sendActivationCode(String code) {
		
		// With an engine, the code is sent right away. Without one, the engine is created first
		// and CreateEngineHandler sends the code once it reports "initialized".
		if(RoamShield.getEngineWrapper() != null){
			if(timer != null)
	        {
	        	timer.cancel();
	        	// A submitted code ends the countdown. Because the field is nulled here, the
	        	// handler below is given null as its timer.
	        	timer = null;
	        }
			
			progressDialog = showProgressDialog();
			
			new SendActivationCodeThread(new AcSmsVerificationHandler(this, timer), code)
			.start();
		}else{
			progressDialog = showProgressDialog();
			
			// The true flag makes the handler send the code after initialization; the country code
			// and number are not needed on this path.
			Handler createEngineHandler = new CreateEngineHandler(progressDialog, this, code, "", "", true);
			if(RoamShield.getEngineWrapper() == null){
				// Engine creation is given the application context, not this activity.
				RoamShield.setContext(getApplicationContext());
					
					
				new CreateEngineThread(this, createEngineHandler).start();					
			}
		}
	}

	/**
	 * Start the timer associated with activation code 
	 */
    private void startTimer() {
    	
    	// Guards against a second countdown: while a timer is running, the current one is left in
    	// place.
    	if(timer == null){
    		changeView(false);
    		timer = new Timer("VerificationCountdown");
    		
    		if(progressBar != null)
    			progressBar.setMax(smsTimeout);
	    	timer.scheduleAtFixedRate(new TimerTask() {
	    		
	    		private int verificationDuarationInSec = AcSmsVerification.smsTimeout;
	    		// The task keeps a reference to the timer it was scheduled on, since the field may
	    		// be nulled or replaced by the time the countdown ends.
	    		private final Timer ownTimer = timer;
				@Override
				public void run() {
					runOnUiThread(new Runnable(){
	
						@Override
						public void run() {
							// Shows minutes and zero-padded seconds; for example, 75 remaining
							// shows "1:15" and fills the bar to 15 of 90.
							if(time != null)
								time.setText(String.format("%d:%02d", verificationDuarationInSec / 60, verificationDuarationInSec % 60));
							if(progressBar != null)
								progressBar.setProgress(AcSmsVerification.smsTimeout - verificationDuarationInSec);
						}
						
					});
					// The posted UI runnable reads this field when it runs, not when it was
					// posted, so the value drawn can already be one lower.
					verificationDuarationInSec --;
					// Starting from 90 with a first run at delay 0, the run that drops the count
					// to 0 ends the countdown. changeView(true) then fills the bar and hides the
					// time.
					if(verificationDuarationInSec <= 0) {
						// Ends this timer and its thread. The field is cleared so startTimer can
						// build a new timer.
						ownTimer.cancel();
						timer = null;
						
						runOnUiThread(new Runnable()
						{

							@Override
							public void run() {
								changeView(true);
							}
						});
					}
				}
			}, 0, 1000);
    	}
	}
    
	private void changeView(boolean smsSent)
    {
    	View view;
    	// true switches to the after-countdown layout with the resend description; false restores
    	// the countdown layout. Every lookup is null-checked, so any of these views may be absent
    	// from the layout.
    	if(smsSent)
    	{
    		view = (View)findViewById(R.id.tvPhoneVerificationLabel);
    		if(view != null)
    			view.setVisibility(View.GONE);
    		view = (View)findViewById(R.id.tvVerificationTime);
    		if(view != null)
    			view.setVisibility(View.INVISIBLE);
    		view = (View)findViewById(R.id.tvVerificationMessageSentDescription);
    		if(view != null)
    			view.setVisibility(View.VISIBLE);
    		view = (View)findViewById(R.id.rlVerificationSmsResendDescriptionContainer);
    		if(view != null)
    			view.setVisibility(View.VISIBLE);
    		view = (View)findViewById(R.id.rlVerificationSmsDescriptionContainer);
    		if(view != null)
    			view.setVisibility(View.GONE);
    		if(progressBar != null)
    			progressBar.setProgress(progressBar.getMax());
    	}
    	else
    	{
    		view = (View)findViewById(R.id.tvPhoneVerificationLabel);
    		if(view != null)
    			view.setVisibility(View.VISIBLE);
    		
    		TextView tv = (TextView)findViewById(R.id.tvVerificationTime);
    		if(tv != null){
    			// Clears the old reading until the first timer tick writes a new one.
    			tv.setText("");
    			tv.setVisibility(View.VISIBLE);
    		}
    		view = (View)findViewById(R.id.tvVerificationMessageSentDescription);
    		if(view != null)
    			view.setVisibility(View.GONE);
    		view = (View)findViewById(R.id.rlVerificationSmsResendDescriptionContainer);
    		if(view != null)
    			view.setVisibility(View.GONE);
    		view = (View)findViewById(R.id.rlVerificationSmsDescriptionContainer);
    		if(view != null)
    			view.setVisibility(View.VISIBLE);
    	}
    }

	private void setResendClickListener() {
		// Enables SMS auto-submission during setup; onResume also sets it.
		ActivationSmsReceiver.acceptSMS = true;
		Button button = (Button)findViewById(R.id.btnVerificationResend);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				IEngineWrapper engineWrapper = RoamShield.getEngineWrapper();
				
				// Without an engine, one is created first. CreateEngineHandler, with its flag
				// false, then requests a new SMS for the current number after initialization.
				if(engineWrapper == null){
					progressDialog = showProgressDialog();					
					Handler createEngineHandler = new CreateEngineHandler(progressDialog, AcSmsVerification.this, "", countryCode, phoneNumber, false);
					RoamShield.setContext(getApplicationContext());
					
					new CreateEngineThread(AcSmsVerification.this, createEngineHandler).start();					
				}
				
				else
				{
					progressDialog = showProgressDialog();
					
					// With an engine, the new SMS is requested directly on a worker thread from
					// AcPhoneVerification.
					new AcPhoneVerification.SendAuthRequestThread(AcSmsVerification.this, countryCode, phoneNumber).start();
				}
			}
		});
	}
	
	/**
	 * Requests a new verification SMS off the UI thread and restarts the countdown on success.
	 */
	public static class SendAuthRequestThread extends Thread
	{

		String countryCode;
		String phoneNumber;
		
		AcSmsVerification activity;
		
		public SendAuthRequestThread(AcSmsVerification activity, 
				String countryCode, 
				String phoneNumber)
		{
			this.activity = activity;
			this.countryCode = countryCode;
			this.phoneNumber = phoneNumber;
		}
		
		@Override
		public void run()
		{
			try {
				
				// The number is sent as the country code followed directly by the number; for
				// example, "1" and "5550100" become "15550100".
				RoamShield.getEngineWrapper().authenticationRequest(String.format("%s%s", 
						countryCode, 
						phoneNumber));
				
				activity.changeView(false);
				// startTimer only builds a timer when none is running, so a countdown still in
				// progress is kept.
				activity.startTimer();
			} catch (final EngineServerError e) {
				
				// The toast is posted to the UI thread because this code runs on the worker
				// thread.
				activity.runOnUiThread(new Runnable()
				{

					@Override
					public void run() {
						Toast.makeText(activity, e.getMessage(), 0).show();
					}
					
				});
				e.printStackTrace();
			}
			finally
			{
				// Runs on success and on any exception, so the progress dialog is always hidden.
				activity.runOnUiThread(new Runnable()
				{

					@Override
					public void run() {
						activity.hideProgressDialog();
						
					}
					
				});
			}
		}
	};

	public void sendLogs(){
		RLog.da("AcSmsVerification sendLogs", "Trying to send log");
		
		new Thread(new Runnable(){

			@Override
			public void run() {
				// Waits 15 seconds before building the log, and countryCode and phoneNumber are
				// read after that wait. Any failure in this block, including an interrupted sleep,
				// is caught and ignored.
				try{
				Thread.sleep(15000);
				
				String msisdn = countryCode + phoneNumber;
				
				StringBuilder log = HelpFunctions.createLog(context, msisdn);
				IEngineWrapper engineWrapper = RoamShield.getEngineWrapper();
				if(engineWrapper != null)
				{
					// No upload happens when the engine does not exist yet.
					engineWrapper.uploadLogsFromClient(log.toString(), msisdn, "Network Test App");
				}
				}
				catch(Exception e){
				}
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
					}
				});
			}
			}).start();
	}
	
	/**
	 * Handles the outcome of SendActivationCodeThread, read from the "action" key of the message
	 * bundle.
	 */
	static class AcSmsVerificationHandler extends Handler
	{
		private AcSmsVerification activity;
		private Timer timer;
		
		public AcSmsVerificationHandler(AcSmsVerification activity, Timer t){ 
			this.activity = activity;
			this.timer = t;
		}
		
		@Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            if(bundle != null){
                String action = bundle.getString("action");
                if(action != null && !action.equals("")){
                	// On "code_sent" the countdown is stopped. The screen only moves on to
                	// AcPhoneRegistered when the engine reports REGISTERED_NO_SESSION; any other
                	// state leaves it here.
                	if(action.equals("code_sent")){ //success
                		//start registered activity                		
                		if(timer != null)
			            {
	                    	timer.cancel();
	                    	timer = null;
			            }
                		if(RoamShield.getEngineWrapper().getEngineState().equals(EngineState.REGISTERED_NO_SESSION))
                		{
	    					//Send an action complete event to Tapjoy
	    					TapjoyConnect.getTapjoyConnectInstance().actionComplete("YOUR_TAPJOY_ACTION_ID");
                			Intent intent = new Intent(
    							activity,
    							AcPhoneRegistered.class);
    					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    					activity.startActivity(intent);   
    					activity.finish(); 
                		}
                	} else if(action.equals("exception")){
                		// A failed code re-enables auto-submission so the next pincode SMS is
                		// submitted.
                		AcSmsVerification.ActivationSmsReceiver.acceptSMS = true;
                		String exceptionMessage = bundle.getString("exception");
                		if(exceptionMessage != null && ! exceptionMessage.equals("")){
	            			Toast.makeText(activity, exceptionMessage, 0).show();
                		}
                	} 
                	// Any non-empty action hides the progress dialog; a missing or empty action
                	// leaves it shown.
                	activity.hideProgressDialog();
                }
            }
		}
	};
	
	/**
	 * Continues a send or resend once engine creation reports back. "initialized" starts the step
	 * chosen by sendActivationCode, and "exception" shows the error and hides the dialog.
	 */
	private static class CreateEngineHandler extends Handler
	{
		private AcSmsVerification activity;
		private String code;
		private String countryCode;
		private String phoneNumber;
		private boolean sendActivationCode;
		public CreateEngineHandler(ProgressDialog progressDialog, AcSmsVerification context, String code, String countryCode, String phoneNumber, boolean sendActivationCode)
		{
			this.activity = context;
			this.code = code;
			this.countryCode = countryCode;
			this.phoneNumber = phoneNumber;
			this.sendActivationCode = sendActivationCode;
		}
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
            if(bundle != null){
                String action = bundle.getString("action");
                if(action != null && !action.equals("")){
                	if(action.equals("exception")){ //failure
                		String exceptionMessage = bundle.getString("exception");
                		if(exceptionMessage != null && !exceptionMessage.equals(""))
                			Toast.makeText(activity, exceptionMessage, 1).show();
                		activity.hideProgressDialog();
                	} else if(action.equals("initialized")){
                		if(sendActivationCode)
                		{
                			// The dialog is shown again for the second step started below.
                			activity.progressDialog = activity.showProgressDialog();
                    		new SendActivationCodeThread(new AcSmsVerificationHandler(activity,activity.timer), code)
        					.start();
                		}
                		else
                		{
                			activity.progressDialog = activity.showProgressDialog();
                			
                			new AcPhoneVerification.SendAuthRequestThread(activity, countryCode, phoneNumber).start();
                		}
                	}
                }
            }
		}
	};
	
	/**
	 * Pulls the pincode out of incoming SMS and, when bound to a screen that accepts it, types the
	 * code into the field and submits it. Its static fields are the state shared with
	 * AcSmsVerification: onResume binds activity and codeEdit, acceptSMS gates auto-submission,
	 * and pincode holds the last code found.
	 */
	public static class ActivationSmsReceiver extends BroadcastReceiver
	{
		public static EditText codeEdit;
		public static AcSmsVerification activity;
		public static boolean acceptSMS = false;
		public static String pincode = "";
		/**
		 * True while onReceive runs; onCreate waits on it before reading pincode.
		 */
		public static volatile boolean msgInProcess = false;
		
		public static void init(EditText code, AcSmsVerification activity)
		{
			codeEdit = code;
			ActivationSmsReceiver.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) 
        { 
			// Raised first so that a screen being created waits for this message to be parsed.
			msgInProcess = true;
            //---get the SMS message passed in---
            Bundle bundle = intent.getExtras();        
            if (bundle != null)
            {
                //---retrieve the SMS message received---
                Object[] pdus = (Object[]) bundle.get("pdus");
                
                // A message can arrive as several PDUs. Each one is parsed separately, and the
                // last one containing a code sets pincode.
                for (int i=0; i<pdus.length; i++){
                    SmsMessage msg = SmsMessage.createFromPdu((byte[])pdus[i]);
                        
                        String body = msg.getMessageBody().toString();
                        body = body.toLowerCase();
                        // Matching is case-insensitive because the body was lowercased. The code
                        // is whatever follows the last colon; for example, "Your PinCode: 4821"
                        // gives "4821".
                        if(body.contains("pincode"))
                        {
                        	int index = body.lastIndexOf(":");
                        	if(index > -1)
	                        	pincode = body.substring(index + 1).trim();
                        }
                }
            }
            
            if(ActivationSmsReceiver.activity != null)
            {
	            SharedPreferences preferences = activity.getSharedPreferences("roamshield", MODE_PRIVATE);
				boolean registered = PreferencesHelper.isRegistered(preferences);
				// Auto-submission happens only before registration, while accepting, and with a
				// bound field. Otherwise pincode stays stored for onCreate to pick up.
				if(!registered && acceptSMS && codeEdit != null){
		        	codeEdit.setText(pincode);
		        	activity.sendActivationCode(pincode);
	
		        	// Allows one automatic submission per enable; onResume, setResendClickListener
		        	// or a failed code turn it back on.
		        	acceptSMS = false;
				}
            }
            // Cleared last so that onCreate's waiting thread reads the final pincode.
            msgInProcess = false;
        }
	}
}
