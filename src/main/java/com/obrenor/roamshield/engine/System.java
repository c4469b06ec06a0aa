package com.obrenor.roamshield.engine;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.provider.Telephony;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.obrenor.roamshield.engine.android.listeners.TalralixCallForwardingPhoneStateListener;
import com.obrenor.roamshield.engine.android.managers.SharedPreferencesManager;
import com.obrenor.roamshield.engine.android.managers.TalralixAlarmManager;
import com.obrenor.roamshield.engine.android.managers.TalralixWiFiManagerSingleton;
import com.obrenor.roamshield.engine.android.services.TalralixLocationIntentService;
import com.obrenor.roamshield.engine.constants.Constants;
import com.obrenor.roamshield.engine.enums.CallStatus;
import com.obrenor.roamshield.engine.enums.ConnectionType;
import com.obrenor.roamshield.engine.enums.DeviceType;
import com.obrenor.roamshield.engine.enums.EngineType;
import com.obrenor.roamshield.engine.exceptions.EngineServerError;
import com.obrenor.roamshield.engine.exceptions.RequestSentToServerException;
import com.obrenor.roamshield.engine.exceptions.TalralixEngineException;
import com.obrenor.roamshield.engine.holders.Location;
import com.obrenor.roamshield.engine.holders.ReportOutgoingSMSMessage;
import com.obrenor.roamshield.engine.holders.RingingTimestampsHolder;
import com.obrenor.roamshield.engine.holders.SpeedCallHolder;
import com.obrenor.roamshield.engine.holders.UssdResponse;
import com.obrenor.roamshield.engine.holders.WiFiConnection;
import com.obrenor.roamshield.engine.interfaces.IRMSCommunicableException;
import com.obrenor.roamshield.engine.interfaces.IRMSCommunicableObject;
import com.obrenor.roamshield.engine.interfaces.ISystem;
import com.obrenor.roamshield.engine.interfaces.ISystemTimer;
import com.obrenor.roamshield.engine.interfaces.ITalralixEngine;
import com.obrenor.roamshield.engine.interfaces.SystemRunnableTask;
import com.obrenor.roamshield.engine.messages.ReportCallMessage;
import com.obrenor.roamshield.engine.messages.ReportOutgoingSMS;
import com.obrenor.roamshield.engine.rms.responses.DialNumberResponse;
import com.obrenor.roamshield.engine.udp.SpeedCallManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Android implementation of ISystem. Inside this package the class hides java.lang.System, so the
 * JDK class is always written in full here.
 *
 * One System serves one engine: setEngine keeps that engine for the back-off and the ReportCall
 * retries, and also puts it in the static map that the phone-state listeners read.
 */
public class System implements ISystem {

	private static final String TAG = System.class.getSimpleName();

	/** How long ExactLocationUpdater listens for an accurate fix, in ms. */
	public static final long CHECK_ACCURATE_LOCATION_TIMEOUT = 30 * 1000;

	private static final String PREFERENCES_NAME = "talralixSystem";
	private static final String KEY_UUID = "uuid";
	private static final String KEY_LAST_REJECTED_NUMBER = "lastRejectedNumber";
	private static final String CALL_LOG_PAIRS = "talralixCallLogPairs";
	private static final String NOTIFICATION_CHANNEL = "talralix";
	// TelephonyIntents.ACTION_SIM_STATE_CHANGED, which the SDK hides
	private static final String ACTION_SIM_STATE_CHANGED = "android.intent.action.SIM_STATE_CHANGED";

	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;

	// The queued messages are re-sent after 5 s, then 10 s, 20 s ... up to 30 minutes.
	private static final long BACKOFF_MIN = 5 * 1000;
	private static final long BACKOFF_MAX = 30 * 60 * 1000;
	// First ReportCall retry after 5 s, doubling with each further retry.
	private static final long REPORT_CALL_RETRY_DELAY = 5 * 1000;

	private static final long FORWARDING_POLL = 500;

	// Keyed by EngineType.toString(), "REGULAR" or "D_AND_V", the strings of the EngineType extra.
	private static final Map<String, ITalralixEngine> engineMap = new ConcurrentHashMap<>();

	private static DatagramSocket datagramSocket = null;
	private static HandlerThread forwardingListenerThread = null;

	private final Context context;
	private volatile ITalralixEngine engine = null;
	private volatile String lastCall = null;
	private String lastSentSmsId = null;
	private ISystemTimer backoffTimer = null;
	private long backoffDelay = BACKOFF_MIN;

	/**
	 * SharedPreferencesManager.init(context) must have run before, as the forwarding listener
	 * registered here writes through it.
	 */
	public System(Context context) {
		this.context = context.getApplicationContext();
		registerCallForwardingListener();
		registerSmsAndSimReceivers();
	}

	/**
	 * True for null and "". Also true for "null", the text that the serialized holders (e.g.
	 * SpeedCallHolder) write for a null field.
	 */
	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0 || "null".equals(value);
	}

	public static String getStackTrace(Throwable throwable) {
		StringWriter writer = new StringWriter();
		throwable.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	public static ITalralixEngine getRegularEngine() {
		return engineMap.get(EngineType.REGULAR.toString());
	}

	// The listener needs a Looper, so it is registered once per process on its own thread.
	private void registerCallForwardingListener() {
		synchronized (System.class) {
			if (forwardingListenerThread != null && forwardingListenerThread.isAlive()) {
				return;
			}
			forwardingListenerThread = new HandlerThread(TAG);
			forwardingListenerThread.start();
		}
		new Handler(forwardingListenerThread.getLooper()).post(new Runnable() {
			@Override
			public void run() {
				getTelephonyManager().listen(new TalralixCallForwardingPhoneStateListener(System.this),
						PhoneStateListener.LISTEN_CALL_FORWARDING_INDICATOR);
			}
		});
	}

	/**
	 * Incoming SMS and SIM changes reach the engine through a receiver, the SMS that the phone
	 * sends through an observer of the SMS store. The engine calls the server, so each runs on a
	 * worker thread.
	 */
	private void registerSmsAndSimReceivers() {
		IntentFilter filter = new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
		filter.addAction(ACTION_SIM_STATE_CHANGED);
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context receiverContext, final Intent intent) {
				runBackgroundTask(new SystemRunnableTask() {
					@Override
					public boolean run() throws RequestSentToServerException, TalralixEngineException {
						if (ACTION_SIM_STATE_CHANGED.equals(intent.getAction())) {
							engine.onSimStateChanged();
						} else {
							for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
								engine.onSmsIntercepted(sms.getOriginatingAddress(), sms.getMessageBody(), new Date(sms.getTimestampMillis()));
							}
						}
						return true;
					}
				});
			}
		}, filter);
		context.getContentResolver().registerContentObserver(Telephony.Sms.CONTENT_URI, true, new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange) {
				runBackgroundTask(new SystemRunnableTask() {
					@Override
					public boolean run() throws RequestSentToServerException, TalralixEngineException {
						reportSentSms();
						return true;
					}
				});
			}
		});
	}

	/**
	 * Reports the newest sent SMS once, when the server's reportOutgoingSMS asks for reports of
	 * SMS containing its text.
	 */
	private synchronized void reportSentSms() throws RequestSentToServerException, TalralixEngineException {
		ReportOutgoingSMSMessage config = SharedPreferencesManager.getInstance().restoreReportOutgoingSMSMessage();
		if (!config.isReport()) {
			return;
		}
		Cursor cursor = context.getContentResolver().query(Telephony.Sms.Sent.CONTENT_URI,
				new String[] { Telephony.Sms._ID, Telephony.Sms.ADDRESS, Telephony.Sms.BODY }, null, null, Telephony.Sms.DATE + " DESC");
		if (cursor == null) {
			return;
		}
		try {
			if (!cursor.moveToFirst() || cursor.getString(0).equals(lastSentSmsId)) {
				return;
			}
			lastSentSmsId = cursor.getString(0);
			String body = cursor.getString(2);
			if (isEmpty(config.getContainingText()) || (body != null && body.contains(config.getContainingText()))) {
				engine.sendReportOutgoingSMSMessage(new ReportOutgoingSMS(cursor.getString(1)));
			}
		} catch (EngineServerError e) {
			RLog.ea(TAG, "reportSentSms", e);
		} finally {
			cursor.close();
		}
	}

	private TelephonyManager getTelephonyManager() {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private ConnectivityManager getConnectivityManager() {
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	private SharedPreferences getPreferences(String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	// ---------------------------------------------------------------- server requests

	@Override
	public IRMSCommunicableObject processReguest(IRMSCommunicableObject object, String path)
			throws RequestSentToServerException, IOException {
		return post(object, path);
	}

	/**
	 * POSTs the request's JSON to host + path + method, host and path being the application's
	 * meta-data rmsUrlHost and rmsUrlPath. No answer or a non-2xx status throws IOException; a
	 * reply that is not a JSON object gives null, which RMS takes as a server error.
	 */
	private IRMSCommunicableObject post(IRMSCommunicableObject object, String method) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(getRmsUrl() + method).openConnection();
		try {
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(object.toString().getBytes("UTF-8"));
			out.close();
			int status = connection.getResponseCode();
			if (status < 200 || status > 299) {
				throw new IOException("RMS answered " + status + " to " + method);
			}
			String reply = readAll(connection.getInputStream());
			RLog.da(TAG, method + " reply: " + reply);
			return new RMSCommunicableObject(new JSONObject(reply));
		} catch (JSONException e) {
			RLog.ea(TAG, method + " reply is not a JSON object", e);
			return null;
		} finally {
			connection.disconnect();
		}
	}

	private String getRmsUrl() throws IOException {
		try {
			Bundle metaData = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			if (metaData == null || metaData.getString(Constants.RMS_URL_HOST) == null) {
				throw new IOException("No " + Constants.RMS_URL_HOST + " meta-data in the manifest");
			}
			return metaData.getString(Constants.RMS_URL_HOST) + metaData.getString(Constants.RMS_URL_PATH, "");
		} catch (PackageManager.NameNotFoundException e) {
			throw new IOException(e);
		}
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int length;
		while ((length = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, length);
		}
		in.close();
		return bytes.toString("UTF-8");
	}

	/**
	 * With speed-call parameters from the server's ReportCalls message, the report goes by UDP
	 * (port) or by the speed-call TCP port; SpeedCallManager falls back to
	 * performRequestWithErrorLog. Without them it is a plain request.
	 */
	@Override
	public IRMSCommunicableObject processRequestOfReportCall(IRMSCommunicableObject message, String server,
			CallStatus status, RingingTimestampsHolder ringingTimestamps) throws RequestSentToServerException, IOException {
		if (SharedPreferencesManager.getInstance().restoreSpeedCallHolder() != null) {
			SpeedCallHolder speedCall = SpeedCallHolder.init();
			if (!isEmpty(speedCall.getSpeedCallUrl()) && !isEmpty(speedCall.getSpeedCallPort())) {
				return SpeedCallManager.getInstance().performUDPRequest(this, message, server, status, ringingTimestamps);
			}
			if (!isEmpty(speedCall.getSpeedCallUrl()) && !isEmpty(speedCall.getSpeedCallTcpPort())) {
				return SpeedCallManager.getInstance().performSpeedCallHttpRequest(this, message, server, status, ringingTimestamps);
			}
		}
		return post(message, server);
	}

	/**
	 * The plain-HTTP fallback of SpeedCallManager: the request goes to RMS with the reason under
	 * errorLog and, as on the speed paths, the ringing timestamps.
	 */
	public IRMSCommunicableObject performRequestWithErrorLog(IRMSCommunicableObject request, String url,
			CallStatus callStatus, RingingTimestampsHolder holder, String errorLog) throws IOException {
		try {
			request.put(Constants.ERROR_LOG, errorLog);
			if (callStatus != null && holder != null) {
				if (callStatus.equals(CallStatus.RINGING)) {
					long now = java.lang.System.currentTimeMillis();
					holder.setBeforeRequestConnection(now);
					holder.setBeforeExecutePost(now);
					Map<String, RingingTimestampsHolder> map = SharedPreferencesManager.getInstance().restoreRingingTimestampsUdidMap();
					map.put(holder.getCallUdid(), holder);
					SharedPreferencesManager.getInstance().storeRingingTimestampsUdidMap(map);
				}
				request.put(Constants.BEFORE_REQUEST_CONNECTION, holder.getBeforeRequestConnection());
				request.put(Constants.BEFORE_EXECUTE_POST, holder.getBeforeExecutePost());
			}
		} catch (IRMSCommunicableException e) {
			RLog.ea(TAG, "performRequestWithErrorLog", e);
		}
		return post(request, url);
	}

	@Override
	public IRMSCommunicableObject getNewCommunicableObject() {
		return new RMSCommunicableObject();
	}

	@Override
	public DatagramSocket getDatagramSocket() throws SocketException, IOException {
		synchronized (System.class) {
			if (datagramSocket == null || datagramSocket.isClosed()) {
				datagramSocket = new DatagramSocket();
			}
			return datagramSocket;
		}
	}

	// ---------------------------------------------------------------- engines, timers, tasks

	@Override
	public void setEngine(ITalralixEngine engine, EngineType engineType) {
		this.engine = engine;
		engineMap.put(engineType.toString(), engine);
	}

	@Override
	public Map<String, ITalralixEngine> getEngineMap() {
		return engineMap;
	}

	@Override
	public ISystemTimer getNewSystemTimer() {
		return new SystemTimer();
	}

	@Override
	public void runBackgroundTask(final SystemRunnableTask runnable) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					runnable.run();
				} catch (RequestSentToServerException e) {
					RLog.ea(TAG, "runBackgroundTask", e);
				} catch (TalralixEngineException e) {
					RLog.ea(TAG, "runBackgroundTask", e);
				}
			}
		}).start();
	}

	/**
	 * Calls the engine's onMessage, which re-sends the queues, after the current delay, and
	 * doubles the delay for the next time. A pending call is replaced.
	 */
	@Override
	public synchronized void onMessageExponentialBackoff() {
		if (backoffTimer != null) {
			backoffTimer.cancel();
		}
		backoffTimer = getNewSystemTimer();
		backoffTimer.schedule(new SystemRunnableTask() {
			@Override
			public boolean run() {
				if (engine != null) {
					engine.onMessage();
				}
				return true;
			}
		}, backoffDelay);
		RLog.da(TAG, "onMessage in " + backoffDelay + " ms");
		backoffDelay = Math.min(backoffDelay * 2, BACKOFF_MAX);
	}

	@Override
	public synchronized void onMessageExponentialBackoffReset() {
		backoffDelay = BACKOFF_MIN;
	}

	/**
	 * The engine passes its ReportCalls commandRetryCount: the report is tried again up to that
	 * many times, 5 s after the failure and then at doubling delays.
	 */
	@Override
	public void startReportCallRetriesTimer(final ReportCallMessage message, int retries) {
		scheduleReportCallRetry(message, retries, REPORT_CALL_RETRY_DELAY);
	}

	private void scheduleReportCallRetry(final ReportCallMessage message, final int retries, final long delay) {
		final ITalralixEngine retryEngine = engine;
		if (retries <= 0 || retryEngine == null) {
			return;
		}
		final ISystemTimer timer = getNewSystemTimer();
		timer.schedule(new SystemRunnableTask() {
			@Override
			public boolean run() throws RequestSentToServerException, TalralixEngineException {
				timer.cancel();
				try {
					retryEngine.onReportCallTimer(message);
				} catch (EngineServerError e) {
					scheduleReportCallRetry(message, retries - 1, delay * 2);
				}
				return true;
			}
		}, delay);
	}

	@Override
	public void registerAlaramManager() {
		TalralixAlarmManager.register(context);
	}

	@Override
	public void unregisterAlarmManager() {
		TalralixAlarmManager.unregister(context);
	}

	@Override
	public void startLocationService() {
		Intent intent = new Intent("com.talralix.roamshield.engine.UPDATE_LOCATION_ACTION", null,
				context, TalralixLocationIntentService.class);
		intent.putExtra(EngineType.class.getSimpleName(), EngineType.REGULAR.toString());
		context.startService(intent);
	}

	@Override
	public void initializeSharedPreferences() {
		SharedPreferencesManager.init(context);
	}

	@Override
	public Context getContext() {
		return context;
	}

	@Override
	public void log(String tag, String msg) {
		RLog.da(tag, msg);
	}

	// ---------------------------------------------------------------- call forwarding

	@Override
	public UssdResponse activateCallForwarding(String did, int timeoutSeconds) {
		return dialForwardingCode("**21*" + did + "#", true, timeoutSeconds);
	}

	@Override
	public UssdResponse deactivateCallForwarding(String code, int timeoutSeconds) {
		if (isEmpty(code)) {
			code = TalralixEngine.defaultDeactivateForwardingCommand;
		}
		return dialForwardingCode(code, false, timeoutSeconds);
	}

	/**
	 * Dials the code and waits up to the timeout until the forwarding indicator, as
	 * TalralixCallForwardingPhoneStateListener stores it, shows the wanted state.
	 */
	private UssdResponse dialForwardingCode(String code, boolean forwardingWanted, int timeoutSeconds) {
		RLog.da(TAG, "dial " + code);
		try {
			dial(code);
		} catch (RuntimeException e) {
			RLog.ea(TAG, "cannot dial " + code, e);
			return new UssdResponse(false, e.toString());
		}
		long end = java.lang.System.currentTimeMillis() + timeoutSeconds * 1000L;
		while (isCallForwardingActive() != forwardingWanted && java.lang.System.currentTimeMillis() < end) {
			try {
				Thread.sleep(FORWARDING_POLL);
			} catch (InterruptedException e) {
				break;
			}
		}
		boolean result = isCallForwardingActive() == forwardingWanted;
		return new UssdResponse(result, result ? "" : "No forwarding indicator change within " + timeoutSeconds + " s");
	}

	/** A call from outside an activity, so it opens a new task. */
	private void dial(String number) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(number)));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public boolean isCallForwardingActive() {
		return SharedPreferencesManager.getInstance().restoreRpslCfi();
	}

	/**
	 * Whether the phone reports its forwarding indicator, that is whether the outcome of a
	 * forwarding code can be read back.
	 */
	@Override
	public boolean isUssdResponseActive() {
		return SharedPreferencesManager.getInstance().restoreRpslProcessed();
	}

	// ---------------------------------------------------------------- calls and call log

	@Override
	public void handleDialNumberMessage(final DialNumberResponse response) {
		dial(response.getMsisdn());
		if (response.isRemoveFromCallLog()) {
			// The call is logged when it ends: the first change of the call log removes it.
			final ContentResolver resolver = context.getContentResolver();
			resolver.registerContentObserver(CallLog.Calls.CONTENT_URI, true, new ContentObserver(null) {
				@Override
				public void onChange(boolean selfChange) {
					resolver.unregisterContentObserver(this);
					removeRecentCallFromCallLog(response.getMsisdn());
				}
			});
		}
	}

	// The _ID of the newest call-log entry of the number, or null.
	private String findRecentCall(String number) {
		Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
				new String[] { CallLog.Calls._ID }, CallLog.Calls.NUMBER + " = ?", new String[] { number },
				CallLog.Calls.DATE + " DESC");
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * The call went on to the landline, so the phone logged it as missed: its newest entry
	 * becomes an incoming call of the given duration (seconds).
	 */
	@Override
	public void changeCallLogToAnswered(String number, int duration) {
		String id = findRecentCall(number);
		if (id != null) {
			ContentValues values = new ContentValues();
			values.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
			values.put(CallLog.Calls.DURATION, duration);
			context.getContentResolver().update(CallLog.Calls.CONTENT_URI, values, CallLog.Calls._ID + " = ?", new String[] { id });
		}
	}

	@Override
	public void removeRecentCallFromCallLog(String phoneNumber) {
		String id = findRecentCall(phoneNumber);
		if (id != null) {
			context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, CallLog.Calls._ID + " = ?", new String[] { id });
		}
	}

	@Override
	public void setLastRejectedNumber(String number) {
		getPreferences(PREFERENCES_NAME).edit().putString(KEY_LAST_REJECTED_NUMBER, number).commit();
	}

	@Override
	public String getLastRejectedNumber() {
		String number = getPreferences(PREFERENCES_NAME).getString(KEY_LAST_REJECTED_NUMBER, "");
		return number == null ? "" : number;
	}

	@Override
	public String getLastIncomingNumber() {
		return SharedPreferencesManager.getInstance().restoreRpslIncomingNumber();
	}

	@Override
	public String getLastCall() {
		return lastCall;
	}

	@Override
	public void setLastCall(String lastCall) {
		this.lastCall = lastCall;
	}

	/**
	 * The engine calls it as addCallLogPair(callUdid, callerId): the udid is kept under the
	 * number.
	 */
	@Override
	public void addCallLogPair(String callUdid, String callerId) {
		getPreferences(CALL_LOG_PAIRS).edit().putString(callerId == null ? "" : callerId, callUdid).commit();
	}

	@Override
	public boolean removeCallLogPair(String callerId) {
		SharedPreferences pairs = getPreferences(CALL_LOG_PAIRS);
		String key = callerId == null ? "" : callerId;
		if (!pairs.contains(key)) {
			return false;
		}
		pairs.edit().remove(key).commit();
		return true;
	}

	/**
	 * The udid of the call now ringing from the number (TalralixPhoneStateListener's map), else of
	 * its last stored pair, else "".
	 */
	@Override
	public String getLastCallUdid(String cleanPhone) {
		String key = cleanPhone == null ? "" : cleanPhone;
		String udid = SharedPreferencesManager.getInstance().restoreRpslNumberUdidMap().get(key);
		if (udid == null) {
			udid = getPreferences(CALL_LOG_PAIRS).getString(key, "");
		}
		return udid == null ? "" : udid;
	}

	/**
	 * Drops the call's ringing timestamps, which are kept only while its reports are sent.
	 */
	@Override
	public void onCallCompleted(String udid) {
		Map<String, RingingTimestampsHolder> map = SharedPreferencesManager.getInstance().restoreRingingTimestampsUdidMap();
		if (map.remove(udid) != null) {
			SharedPreferencesManager.getInstance().storeRingingTimestampsUdidMap(map);
		}
	}

	/** No block list exists in the app, so no caller is blocked. */
	@Override
	public boolean isCallerIdBlocked(String callerId) {
		return false;
	}

	@Override
	public String getCallerNameByCallerId(String callerId) {
		if (isEmpty(callerId)) {
			return "";
		}
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(callerId));
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
		if (cursor == null) {
			return "";
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : "";
		} finally {
			cursor.close();
		}
	}

	@Override
	public boolean isPhoneRinging() {
		return getTelephonyManager().getCallState() == TelephonyManager.CALL_STATE_RINGING;
	}

	// ---------------------------------------------------------------- identity and phone state

	/** Made once per installation and kept in the preferences. */
	@Override
	public synchronized String getUUID() {
		SharedPreferences preferences = getPreferences(PREFERENCES_NAME);
		String uuid = preferences.getString(KEY_UUID, null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			preferences.edit().putString(KEY_UUID, uuid).commit();
		}
		return uuid;
	}

	@Override
	public String getImsi() {
		return getTelephonyManager().getSubscriberId();
	}

	@Override
	public String getIMEI() {
		return getTelephonyManager().getDeviceId();
	}

	@Override
	public String getIccid() {
		return getTelephonyManager().getSimSerialNumber();
	}

	@Override
	public String getMsisd() {
		return getTelephonyManager().getLine1Number();
	}

	@Override
	public String getNetworkOperator() {
		return getTelephonyManager().getNetworkOperator();
	}

	@Override
	public String getTimeStamp() {
		return Long.toString(java.lang.System.currentTimeMillis());
	}

	@Override
	public boolean getDataRoaming() {
		return getTelephonyManager().isNetworkRoaming();
	}

	@Override
	public boolean isPhone() {
		return getTelephonyManager().getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	@Override
	public boolean isOutOfCoverage() {
		ServiceState serviceState = getTelephonyManager().getServiceState();
		return serviceState == null || serviceState.getState() != ServiceState.STATE_IN_SERVICE;
	}

	@Override
	public int[] getCellIdAndLac() {
		Object cellLocation = getTelephonyManager().getCellLocation();
		if (cellLocation instanceof GsmCellLocation) {
			GsmCellLocation gsm = (GsmCellLocation) cellLocation;
			return new int[] { gsm.getCid(), gsm.getLac() };
		}
		return new int[] { -1, -1 };
	}

	@Override
	public boolean isInTheAirplaneMode() {
		return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
	}

	/**
	 * The newest last known fix of the enabled providers; without one, the last stored geo
	 * location (0,0,0 if none).
	 */
	@Override
	public Location getLocation() {
		android.location.LocationManager locationManager =
				(android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		android.location.Location best = null;
		for (String provider : locationManager.getProviders(true)) {
			android.location.Location fix = locationManager.getLastKnownLocation(provider);
			if (fix != null && (best == null || fix.getTime() > best.getTime())) {
				best = fix;
			}
		}
		if (best == null) {
			return SharedPreferencesManager.getInstance().restoreLastGeoLocation();
		}
		return new Location(best.getLatitude(), best.getLongitude(), (int) best.getAccuracy());
	}

	/** The Android release, e.g. "15". */
	@Override
	public String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	/** The API level, e.g. "35". */
	@Override
	public String getOs() {
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	@Override
	public String getHardware() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	@Override
	public DeviceType getDeviceType() {
		return DeviceType.ANDROID;
	}

	/** The application's label. */
	@Override
	public String getAppName() {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	@Override
	public String getAppVersion() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	@Override
	public boolean getIsOnVibrate() {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;
	}

	@Override
	public boolean getIsWifiEnabled() {
		return ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
	}

	/**
	 * The last scan's results, without scanning (that blocks); null when no scan was ever made.
	 */
	@Override
	public List<WiFiConnection> getWiFiConnections() {
		List<WiFiConnection> list = TalralixWiFiManagerSingleton.getInstance().getWiFiResults();
		return list != null ? list : SharedPreferencesManager.getInstance().restoreWiFiConnections();
	}

	/**
	 * NONE without a connected network, WIFI for any network that is not mobile, else the
	 * generation of the mobile network.
	 */
	@Override
	public ConnectionType getConnectionType() {
		NetworkInfo info = getConnectivityManager().getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return ConnectionType.NONE;
		}
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return ConnectionType.WIFI;
		}
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
		case TelephonyManager.NETWORK_TYPE_GSM:
			return ConnectionType.MOBILE_2G;
		case TelephonyManager.NETWORK_TYPE_LTE:
		case TelephonyManager.NETWORK_TYPE_NR:
			return ConnectionType.MOBILE_4G;
		default:
			return ConnectionType.MOBILE_3G;
		}
	}

	@Override
	public boolean isNetworkAccessible() {
		NetworkInfo info = getConnectivityManager().getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	@Override
	public boolean isNetworkConnected(int networkType) {
		NetworkInfo info = getConnectivityManager().getNetworkInfo(networkType);
		return info != null && info.isConnected();
	}

	// ---------------------------------------------------------------- notifications

	/**
	 * A notification that opens the launcher activity with the extra screenToOpen = tag.
	 */
	@Override
	public void buildGUINotification(int notificationId, String title, String content, String notificationTag) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (intent != null)
			intent.putExtra(Constants.EXTRA_SCREEN_TO_OPEN, notificationTag);
		postNotification(context, notificationId, title, content, intent);
	}

	/**
	 * Posts a notification with the app's icon that closes when tapped and then opens the given
	 * activity, if there is one. The app's GCMIntentService posts through it too.
	 */
	public static void postNotification(Context context, int notificationId, String title, String content, Intent opens) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL,
					context.getApplicationInfo().loadLabel(context.getPackageManager()).toString(), NotificationManager.IMPORTANCE_DEFAULT));
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(title)
				.setContentText(content)
				.setAutoCancel(true);
		if (opens != null) {
			builder.setContentIntent(PendingIntent.getActivity(context, notificationId, opens,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		manager.notify(notificationId, builder.build());
	}
}
