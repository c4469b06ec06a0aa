/*
 * Shows a splash screen, starts engine creation and then routes to the registered or welcome
 * screen. onCreate registers the context with RoamShield and connects Tapjoy; without an active
 * network it only shows an alert that closes the screen. Otherwise it starts CreateEngineThread
 * unless an engine exists or is already being built. A one-shot timer then fires after 3 seconds,
 * waits until RoamShield stops initializing, and picks the next screen on the UI thread. onDestroy
 * cancels that timer, and the null check in the posted runnable keeps a destroyed splash from
 * navigating.
 */
package com.talralix.roamshield.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.Toast;

import com.talralix.roamshield.helpers.PreferencesHelper;
import com.talralix.roamshield.threads.CreateEngineThread;
import com.talralix.testapp.R;
import com.talralix.testapp.RoamShield;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyLog;
import com.obrenor.roamshield.engine.RLog;

import java.util.Timer;
import java.util.TimerTask;

public class AcSplash extends Activity {

	private Timer splashTimer;

	private static final String TAG = "RoamShield";
	/**
	 * Delay in milliseconds before the timer task starts.
	 */
	private static final int SPLASH_DURATION = 3000; 
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        
        RLog.da(TAG, "onCreate");
        
        setContentView(R.layout.splash);
        
        //set the context
        RoamShield.setContext(this);
        
        TapjoyLog.enableLogging(true);
        
        //Initialize Tapjoy Connect call
        TapjoyConnect.requestTapjoyConnect(getApplicationContext(), "YOUR_TAPJOY_APP_ID", "YOUR_TAPJOY_SECRET_KEY");
        
        if(!isNetworkAccessible(this)){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.noInternetAllert);
			builder.setPositiveButton("Ok", 
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}).show();
        }
        else
        {
        	Handler createEngineHandler = new CreateEngineHandler();
			// Skips a second engine build when an engine already exists or is in progress.
			if(RoamShield.getEngineWrapper() == null && !RoamShield.isInitializing())				
				new CreateEngineThread(this, createEngineHandler).start();
        	splashTimer = new Timer("SplashTimer");
        	splashTimer.schedule(new TimerTask(){

				@Override
				public void run() {
					
					// Runs on the timer thread and polls every 300 ms, so the screen waits for
					// engine creation to end whether it succeeds or fails.
					while(RoamShield.isInitializing()){
						try{
							Thread.sleep(300);
						}
						catch(InterruptedException e){
							e.printStackTrace();
						}
					}
					
					runOnUiThread(new Runnable(){

						@Override
						public void run() {
							// onDestroy nulls the field. Cancelling a timer does not stop a task
							// already in the wait above, so this check keeps that task from
							// navigating.
							if(splashTimer == null)
								return;
							SharedPreferences preferences = getSharedPreferences("roamshield", MODE_PRIVATE);
							// The registered flag in the "roamshield" preferences decides between
							// AcPhoneRegistered and AcWelcome.
							boolean registered = PreferencesHelper.isRegistered(preferences);
							if(registered)
								startActivity(new Intent(AcSplash.this, AcPhoneRegistered.class));
							else
								startActivity(new Intent(AcSplash.this, AcWelcome.class));
							finish();
						}
						
					});
				}
        		
        	}, SPLASH_DURATION);
        }
    }
    
    @Override
    protected void onDestroy() {
        if(splashTimer != null){
            splashTimer.cancel();
            splashTimer = null;
        }
        super.onDestroy();
    }
    
    private boolean isNetworkAccessible(Context context){
    	ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // A missing active network and one that is not connected both count as offline.
        if(ni != null && ni.isConnected())
    	{
        	return true;
         }
        return false;
    }
    
    /**
     * Only failures are acted on, with a toast; the timer task detects the end of creation through
     * RoamShield.isInitializing instead.
     */
    private class CreateEngineHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
            if(bundle != null){
                String action = bundle.getString("action");
                if(action != null && !action.equals("")){
                	if(action.equals("exception")){ //failure
                		String exceptionMessage = bundle.getString("exception");
                		if(exceptionMessage != null)
                			Toast.makeText(AcSplash.this, exceptionMessage, 0).show();
                	}
                }
            }
		}
	};
	
}
