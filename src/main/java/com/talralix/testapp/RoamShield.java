package com.talralix.testapp;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.obrenor.roamshield.engine.TalralixEngine;
import com.obrenor.roamshield.engine.interfaces.ITalralixApplication;
import com.obrenor.roamshield.engine.interfaces.ITalralixEngine;
import com.talralix.roamshield.callbacks.IDisplayMessageWithUserApprovalCallback;
import com.talralix.roamshield.callbacks.IEngineStateChangedCallback;
import com.talralix.roamshield.callbacks.IRegisteredNoSessionCallback;
import com.talralix.roamshield.engine.BaseEngineWrapper;
import com.talralix.roamshield.listeners.EngineListener;
import com.obrenor.roamshield.engine.RLog;
import com.obrenor.roamshield.engine.exceptions.DeviceNotSupportedException;
import com.obrenor.roamshield.engine.exceptions.EngineMissconfiguredException;
import com.obrenor.roamshield.engine.exceptions.EngineServerError;
import com.obrenor.roamshield.engine.interfaces.IEngineWrapper;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * In this file we show how to instantiate and configure the Talralix engine
 */

@ReportsCrashes(formKey = "", mode = ReportingInteractionMode.SILENT,
		logcatArguments = {"-t", "300", "-v", "long", "com.talralix:D", "System.out:I", "*:S" }, // include all from com.talralix, System.out Info message and Fatals
		// add the information to form:
		customReportContent = { ReportField.USER_COMMENT,
	            ReportField.ANDROID_VERSION,
	            ReportField.APP_VERSION_NAME,
	            ReportField.BRAND,
	            ReportField.PHONE_MODEL,
	            ReportField.CUSTOM_DATA,
	            ReportField.STACK_TRACE,
	            ReportField.LOGCAT },
				mailTo = "crash-reports@mail.example")
public class RoamShield extends Application implements ITalralixApplication
{
	// a Tag to identify System.out messages in logcat
	public static final String TAG = "TestApp";
	// context variable we will use later
	private volatile static Context context;
	// Null until createEngine runs, so getEngineWrapper returns null before that.
	private volatile static BaseEngineWrapper engine = null;
	// Boxed Boolean: setIsInitializing(null) stores null, and unboxing the getter's result would
	// then throw.
	private volatile static Boolean isInitializing = false;
	private volatile static EngineListener engineListener = null;
	
	public volatile static int LAST_MSG_ID =1;

	@Override
	public void onCreate()
	{
		super.onCreate();

		// print that we were called
		RLog.da(TAG, "Application created");

		// this is required before your application context is initialized
		ACRA.init(this);
	}

	public static synchronized IEngineWrapper getEngineWrapper()
	{
		return engine;
	}

	@Override
	public IEngineWrapper getEngineWrapper(Context context) {
		return getEngineWrapper();
	}

	// Reads the static context, so setContext must run first. The listener is built before the
	// wrapper because the wrapper takes it. Each call replaces the previous listener and engine.
	public static void createEngine(String _gcmRegId, Handler guiHandlerAutomationUtil) throws DeviceNotSupportedException, EngineMissconfiguredException, EngineServerError
	{
		// Create the Engine listener set the listener of the BaseEngineWrapper - BaseEngineWrapper pass data from engine to the listener
		engineListener = new EngineListener(context);
		
		// Create the engine
		engine = new BaseEngineWrapper(context, engineListener, _gcmRegId);
	}
	
	// Has effect only after createEngine has created a listener; a callback passed earlier is
	// dropped without notice.
	public static void setEngineStateChangedCallback(IEngineStateChangedCallback callback){
		
		if(engineListener!=null){
			engineListener.setEngineStateChangedCallback(callback);
		}
	}
	
	// Static on EngineListener, so this works even before createEngine has run.
	public static void setDisplayMessageWithUserApprovalCallback(IDisplayMessageWithUserApprovalCallback callback){
		EngineListener.setDisplayMessageWithUserApprovalCallback(callback);
	}
	
	public static void setRegistereNoSessionCallback(IRegisteredNoSessionCallback callback){
		EngineListener.setOnRegisteredNoSessionListener(callback);
	}
	
	public synchronized static Boolean isInitializing(){
		return isInitializing;
	}
	
	public synchronized static void setIsInitializing(Boolean val){
		isInitializing = val;
	}
	
	public synchronized static void setContext(Context context){
		RoamShield.context = context;
	}
	
	public synchronized static Context getContext() {
		return context;
	}
	
	// The return inside finally swallows any exception from the lookup, which is why the "finally"
	// warning is suppressed. Returns "" when the package cannot be found.
	@SuppressWarnings("finally")
	public static String getApplicationVersionName(Context context) {
		 PackageManager packageManager = context.getPackageManager();
		 String versionName = "";
		 
		 try {
		     PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
		     versionName = packageInfo.versionName;
		 } catch (PackageManager.NameNotFoundException e) {
		 } catch (Exception e) {
		 } finally {
		     return versionName;
		 }
	}
	
	/**
	 * Return true if Internet connection is exist.
	 */
	public static boolean isNetworkAccessible() 
	{
		boolean isConnected = false;
		// With no context set, this reports false without asking the system.
		if (context!=null) 
		{		
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// The active network info is null when there is no default network, hence the check
			// below.
			NetworkInfo ni = cm.getActiveNetworkInfo();
	
			if (ni!=null && ni.isConnected())
				isConnected = true;
		}
		return isConnected;
	}

	// If call Skype over 3G true else if call is Skype over WI-FI false
	public static final boolean  isCallToSkype = false;

	// Null until setEngine is called. getTalralixEngine ignores its context and returns this same
	// instance for every caller; before that, the wrapper's regular engine (null before createEngine).
	public ITalralixEngine rengine = null;
	
	public void setEngine(TalralixEngine engine){
		rengine = engine;
	}
	@Override
	public ITalralixEngine getTalralixEngine(Context context) {
		return rengine != null ? rengine : (engine != null ? engine.getEngine() : null);
	}
}
