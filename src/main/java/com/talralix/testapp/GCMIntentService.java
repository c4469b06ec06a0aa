package com.talralix.testapp;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.obrenor.roamshield.engine.RLog;
import com.obrenor.roamshield.engine.exceptions.DeviceNotSupportedException;
import com.obrenor.roamshield.engine.exceptions.EngineMissconfiguredException;
import com.obrenor.roamshield.engine.exceptions.EngineServerError;
import com.talralix.roamshield.activities.AcSplash;

/**
 * @description This class contains the methods used by GCM for notifying the
 *              client side about new messages and other events
 */
public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";

	/**
	 * @description Basic class constructor, without parameters
	 */
	public GCMIntentService() {
		// The base class uses this sender ID for every registration and message it handles for
		// this app.
		super("GCM_SENDER_ID_PLACEHOLDER");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onRegistered(Context context, String registrationId) {

		RLog.da(TAG, "Device registered: regId = " + registrationId);

		displayMessage(context,
				"Your device registred with GCM");
		
		// The initializing flag is cleared in the finally block on every path, including errors,
		// so it never stays set after this callback.
		try {
			
			// make sure the context is set before using the engine
			if(RoamShield.getContext() == null)
				RoamShield.setContext(getApplicationContext());

			// With no engine yet, one is created with the new ID. Otherwise only the ID is passed
			// on. The Handler on the main looper ties engine callbacks to the UI thread.
			if (RoamShield.getEngineWrapper() == null){
				// initializing the engine
				RoamShield.createEngine(registrationId, new Handler(getMainLooper()));
				RLog.da("TestApp", "Engine initialized agter GCM registration");
			}
			else{
				// sending the registration ID to the engine
				RoamShield.getEngineWrapper().sendGCMRegId(registrationId);
			}
			
			// starting the foreground service
			Intent intent = new Intent("com.talralix.action.START_FOREGROUND_SERVICE");
			// This is only reached when engine setup threw none of the caught exceptions.
			sendBroadcast(intent);
			
		} catch (DeviceNotSupportedException e) {
			showMessage(e.getMessage());
		} catch (EngineMissconfiguredException e) {
			showMessage(e.getMessage());
		} catch (EngineServerError e) {
			showMessage(e.getMessage());
		} finally{
			RoamShield.setIsInitializing(false);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onUnregistered(Context context, String registrationId) {

		RLog.da(TAG, "Device unregistered");
		displayMessage(context, "unregistered");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onMessage(Context context, Intent intent) {

		RLog.da(TAG, "Received message");		
		try {
			
			// make sure the context is set before using the engine
			if(RoamShield.getContext() == null)
				RoamShield.setContext(getApplicationContext());

			// A message can arrive before any engine exists. One is then built from the stored
			// registration ID.
			if (RoamShield.getEngineWrapper() == null){
				// initializing engine
				RoamShield.createEngine(GCMRegistrar.getRegistrationId(context), new Handler(getMainLooper()));
				RLog.da("TestApp", "Engine initialized after GCM onMessage");
			}
			
			// This line is skipped if creation threw. This method never touches the initializing
			// flag.
			RoamShield.getEngineWrapper().messageReceivedFromTheGCM();
			
		} catch (DeviceNotSupportedException e) {
			showMessage(e.getMessage());
		} catch (EngineMissconfiguredException e) {
			showMessage(e.getMessage());
		} catch (EngineServerError e) {
			showMessage(e.getMessage());
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onDeletedMessages(Context context, int total) {

		RLog.da(TAG, "Received deleted messages notification");
		// The count of deleted messages becomes the text that is logged.
		String message = "" + total;
		displayMessage(context, message);
		// notifies user
		generateNotification(context, message);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onError(Context context, String errorId) {

		// A fatal error ends the initialization attempt. The flag is cleared first, then listeners
		// get the failure broadcast.
		RoamShield.setIsInitializing(false);
		RLog.da(TAG, "Received error: " + errorId);

		// broadcast that the activation failed
		Intent intent = new Intent("com.talralix.roamshield.ACTION_GCM_ACTIVATION_FAILED");
		sendBroadcast(intent);

		// display the message
		if (isSimInserted(this))
			showMessageNoInternet();
		else
			showMessageNoSim();
	}

	/**
	 * @description Logs the given message
	 * @param context
	 *            - the current application context
	 * @param errorId
	 *            - the message
	 */
	private void displayMessage(Context context, String errorId) {
		RLog.da(TAG, errorId);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean onRecoverableError(Context context, String errorId) {

		RoamShield.setIsInitializing(false);
		RLog.da(TAG, "Received recoverable error: " + errorId);

		// broadcast that the activation failed
		Intent intent = new Intent("com.talralix.roamshield.ACTION_GCM_ACTIVATION_FAILED");
		sendBroadcast(intent);

		// display the message
		if (isSimInserted(this))
			showMessageNoInternet();
		else
			showMessageNoSim();

		// The base class result decides whether the library retries.
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * @description Generates notification that new message was received
	 * @param context
	 *            - the current application context
	 * @param message
	 *            - the notification message
	 */
	private static void generateNotification(Context context, String message) {
		// Tapping it opens the launcher screen.
		com.obrenor.roamshield.engine.System.postNotification(context, 0, context.getString(R.string.app_name), message,
				new Intent(context, AcSplash.class));
	}

	/**
	 * @description Displays error messages to the user
	 * @param message
	 *            - the message to be displayed
	 */
	private void showMessage(String message) {
		// Without a stored context, the message is dropped silently.
		if (RoamShield.getContext() != null){
			Toast.makeText(RoamShield.getContext(), message, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * @description Displays the message that there is no internet connection
	 */
	private void showMessageNoInternet() {

		showMessage(getResources()
				.getString(R.string.noInternetConnectivity));
	}

	/**
	 * @description Displays the message that there is no sim card in the device
	 */
	private void showMessageNoSim() {

		showMessage(getResources().getString(R.string.noInternetNoSim));

	}

	/**
	 * @description Checks if a SIM card is inserted in device and returns the
	 *              result
	 * @return result - true if SIM card is currently inserted or false if not
	 *         inserted
	 */
	public static boolean isSimInserted(Context context) {

		TelephonyManager mTelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Only a null serial means no SIM. Any non-null value, even an empty one, counts as
		// inserted.
		String simSerialNumber = mTelephonyMgr.getSimSerialNumber();

		if (simSerialNumber != null)
			return true;
		else
			return false;
	}

	
}
