/*
 * Saves and reloads the engine's persistent state (identifiers, engine state, message queues,
 * routing flags, location and call data, and UI flags) through Android SharedPreferences. A static
 * shared instance holds the Context and preferences-file name. getInstance hands out copies that
 * each carry an EngineType, whose toString text is glued to the front of every key, so each engine
 * type keeps its own values in the same file. Each public store/restore pair funnels through
 * private typed helpers that open the file, add the prefix and commit synchronously. Queues and
 * holders turn themselves into strings via serialize/deserialize, while lists and maps are joined
 * here with ",", ";" and "=" separators. init must run before any store or restore.
 */
package com.obrenor.roamshield.engine.android.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obrenor.roamshield.engine.RLog;
import com.obrenor.roamshield.engine.enums.EngineState;
import com.obrenor.roamshield.engine.enums.EngineType;
import com.obrenor.roamshield.engine.enums.Forward;
import com.obrenor.roamshield.engine.holders.Destination;
import com.obrenor.roamshield.engine.holders.Fence;
import com.obrenor.roamshield.engine.holders.FetchInMessage;
import com.obrenor.roamshield.engine.holders.Location;
import com.obrenor.roamshield.engine.holders.ReportCallsMessage;
import com.obrenor.roamshield.engine.holders.ReportFenceMessage;
import com.obrenor.roamshield.engine.holders.ReportOutgoingSMSMessage;
import com.obrenor.roamshield.engine.holders.RingingTimestampsHolder;
import com.obrenor.roamshield.engine.holders.RouteIncomingSMSMessage;
import com.obrenor.roamshield.engine.holders.UnForwardOnDeactivateWithoutConnectivityMessage;
import com.obrenor.roamshield.engine.holders.UnforwardInMessage;
import com.obrenor.roamshield.engine.holders.WiFiConnection;
import com.obrenor.roamshield.engine.queues.AcknowledgeMessageQueue;
import com.obrenor.roamshield.engine.queues.ActivateDeactivateQueue;
import com.obrenor.roamshield.engine.queues.ForwardingActiveQueue;
import com.obrenor.roamshield.engine.queues.ForwardingOptionsQueue;
import com.obrenor.roamshield.engine.queues.GeoEventQueue;
import com.obrenor.roamshield.engine.queues.ReportOutgoingSMSQueue;
import com.obrenor.roamshield.engine.queues.SMSReceivedQueue;
import com.obrenor.roamshield.engine.queues.SendSMSQueue;
import com.obrenor.roamshield.engine.queues.SimRemovedOrChangedQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Copies differ only in engineType, which prefixes every key. The static shared instance only
 * supplies the context and file name to the copies.
 */
public class SharedPreferencesManager {
    private final static String TAG = SharedPreferencesManager.class.getSimpleName();
    /**
     * Joins destinations, Wi-Fi connections, forwarding options and location fields. Restores
     * split on it, so a serialized element that contains a comma comes back as several elements.
     */
    private final static String LIST_SEPARATOR = ",";

    private static final String KEY_LAST_GEO_LOCATION = "lastGeoLocation";

    private static final String KEY_FETCH_PERIOD = "key_fetch_period";

    private static final String FORWARD = "forward";
    private static final String DID = "did";
    private static final String HSIM = "hsim";
    private static final String SUDID = "sudid";
    private static final String STATE = "state";
    private static final String KEY_DEASTINATIONS = "destinations";
    private static final String KEY_WIFI_CONNECTIONS = "wifiConnections";
    private static final String KEY_REPORT_CALLS_MESSAGE = "key_report_calls_message";
    private static final String KEY_FENCE_MESSAGE = "fence_message";
    private static final String KEY_ROAMING = "roaming";
    private static final String KEY_CELL_ID = "cellId";
    private static final String KEY_FORCED_LOCATION_TIMESTAMP = "forcedLocationTimestamp";
    private static final String KEY_LAST_VISITED_GEO_FENCE = "lastVisitedGeofence";
    private static final String KEY_LAST_MCC = "lastMCC";
    private static final String KEY_HOME_MCC = "homeMCC";
    private static final String KEY_RPSL_CFI = "rpslCfi";
    private static final String KEY_RPSL_PROCESSED = "rpslProcessed";
    private static final String KEY_RPSL_SEND_IMMIDIATELY = "rpslSendImmidiately";
    private static final String KEY_RPSL_NUMBER_UDID_MAP = "rpslNumberUdidMap";
    private static final String KEY_RPSL_RINGING_TIMESTAMPS_UDID_MAP = "rpslRingingTimestampsUdidMap";
    private static final String KEY_RPSL_INCOMING_NUMBER = "rpslIncomingNumber";
    private static final String KEY_SPEED_CALL_URL = "speedCallUrl";
    private static final String KEY_SPEED_CALL_PORT = "speedCallPort";
    private static final String KEY_SPEED_CALL_BLOB = "speedCallBlob";
    private static final String KEY_SPEED_CALL_KEY = "speedCallKey";
    private static final String KEY_SPEED_CALL_IV = "speedCallIV";
    private static final String KEY_SPEED_CALL = "speedCall";
    private static final String KEY_WIFI_SCAN_RESULTS_AVAILABLE = "isWifiScanResultsAvailable";
    private static final String KEY_FORWARDING_OPTIONS = "forwardingOptions";
    private static final String KEY_SPEED_CALL_LOCAL_PORT = "speedCallLocalPort";

    private static final String KEY_UNFORWARD_ICCID = "key_unforward_iccid";
    private static final String KEY_UNFORWARD_DELAY = "key_unforward_delay";

    private static final String KEY_MESSAGE = "KEY_MESSAGE";
    private static final String KEY_ICCID = "KEY_ICCID";
    private static final String KEY_DEACTIVATE_NO_INTERNET_COMMAND = "deactivate_no_internet_command";

    private static final String KEY_ROUTE_TO_APP = "routeToApp";
    private static final String KEY_ROUTE_TO_DEVICE = "routeToDevice";
    private static final String KEY_ROUTE_TO_RMS = "routeToRMS";

    private static final String KEY_APP_VERSION_CODE = "appVersionCode";

    private static final String KEY_INTERRUPT_USSD_TIMEOUT = "interruptUssdTimeout";

    private static final String KEY_AB_PARAMS = "abParams";

    private static final String KEY_NEXT_RATE_DATE = "nextRateDate";
    private static final String KEY_LONG_CALL_COUNT_FROM_LAST_PROMPT = "longCallsFromLastPrompt";
    private static final String KEY_CALL_TIME_FROM_LAST_PROMPT = "callTimeFromLastPrompt";
    private static final String KEY_REGION_CODE = "regionCode";

    private static final String KEY_CALLER_UDIDS = "callerUdids";

    private final static String CLIENT_SERVER_TIME_DELTA = "clientServerTimeDelta";
    private final static String CLIENT_SERVER_TIME_TO_SEND = "clientServerTimeToSend";

    private final static String VIBRATE_MESSAGE_SENT = "vibrateMessageSent";
    private final static String TUTORIAL_SEEN = "tutorialSeen";
    private final static String ADD_LANDLINE_SCREEN_TO_SHOW = "addLAndlineScreenToShow";
    private final static String SHOW_ADD_SCREEN = "showAddScreen";

    /**
     * Created eagerly when the class loads, with a null context. This gives init, getInstance and
     * isContextExist a non-null object to lock on before init has run.
     */
    private static volatile SharedPreferencesManager instance = new SharedPreferencesManager();

    /**
     * Null until init runs. Every private helper calls getSharedPreferences on it, so any store or
     * restore before init throws a NullPointerException.
     */
    private Context context = null;
    /**
     * Null on the shared instance and set on each copy by getInstance. The helpers call toString
     * on it to build the key prefix.
     */
    private volatile EngineType engineType = null;
    /**
     * Name of the preferences file. init replaces it, and getInstance copies whatever value is
     * current at the time of the call.
     */
    private String preferencesName = "talralix";

    /**
     * Protected, so instances come only from getInstance, this package or subclasses. Subclasses
     * can be installed with setInstance.
     */
    protected SharedPreferencesManager() {
    }

    /**
     * Must run before any store or restore, because they all read context. From here on the
     * preferences file is named after the package instead of "talralix".
     */
    public static void init(Context context) {
        // Locks on the same object that getInstance and isContextExist lock on, so a copy made
        // concurrently sees both fields from a single init call.
        synchronized (instance) {
            instance.context = context;
            instance.preferencesName = instance.context.getPackageName();
        }
    }

    /**
     * Returns a manager with the shared instance's context and preferences name and its own engine
     * type, so a later getInstance call for another type does not change this one's key prefix.
     * The null check only trips after setInstance was given null; whether init ran is not checked.
     */
    public static SharedPreferencesManager getInstance(EngineType engineType) {
        // The shared instance is created at class load, so this check only fails after
        // setInstance(null).
        if (instance == null)
            throw new RuntimeException("You need to run init() method first of all");
        synchronized (instance) {
            SharedPreferencesManager typed = new SharedPreferencesManager();
            typed.context = instance.context;
            typed.preferencesName = instance.preferencesName;
            // A null engineType is accepted here. It only fails later, when a helper calls
            // engineType.toString() while building a key.
            typed.engineType = engineType;
            return typed;
        }
    }

    /**
     * returns instance for regular engine
     */
    public static SharedPreferencesManager getInstance() {
        // REGULAR is the prefix used by callers that do not name an engine type.
        return getInstance(EngineType.REGULAR);
    }

    /**
     * Swaps the shared object without taking a lock. Later getInstance calls copy context and name
     * from the new object, while copies already handed out keep the old ones.
     */
    public static void setInstance(SharedPreferencesManager sharedPreferencesManager) {
        instance = sharedPreferencesManager;
    }

    /**
     * True once init has stored a non-null Context. This reads the shared instance only, not any
     * typed copy.
     */
    public static boolean isContextExist() {
        synchronized (instance) {
            return instance.context != null;
        }
    }

    public void storeSudid(String value) {
        RLog.da(TAG, "storeSudid() - engineType:" + engineType + " value: " + value);
        storeString(SUDID, value);
    }

    public String restoreSudid() {
        RLog.da(TAG, "restoreSudid() - engineType:" + engineType);
        // An empty string means no SUDID has been stored for this engine type.
        return getString(SUDID, "");
    }

    public void storeEngineState(EngineState state) {
        RLog.da(TAG, "storeEngineState() - engineType:" + engineType + " value: " + state);
        // Stored as the constant's text and read back with valueOf, so the stored text must match
        // a constant name exactly.
        storeString(STATE, state.toString());
    }

    public EngineState restoreEngineState() {
        RLog.da(TAG, "restoreEngineState() - engineType:" + engineType);
        // With nothing stored, the engine starts in WAITING_FOR_MSISDN. valueOf throws
        // IllegalArgumentException if the stored text matches no constant.
        String stateString = getString(STATE, EngineState.WAITING_FOR_MSISDN.toString());
        return EngineState.valueOf(stateString);
    }

    public void storeDid(String did) {
        RLog.da(TAG, "storeDid() - engineType:" + engineType + " value: " + did);
        storeString(DID, did);
    }

    public String restoreDid() {
        RLog.da(TAG, "restoreDid() - engineType:" + engineType);
        // An empty string means no DID has been stored for this engine type.
        return getString(DID, "");
    }

    public void storeForwarding(Forward forward) {
        RLog.da(TAG, "storeForwarding() - engineType:" + engineType + " value: " + forward);
        storeString(FORWARD, forward.toString());
    }

    public Forward restoreForwarding() {
        RLog.da(TAG, "restoreForwarding() - engineType:" + engineType);
        // Defaults to KEEP when nothing is stored. Like restoreEngineState, a stored text that
        // matches no constant makes valueOf throw.
        String forwardString = getString(FORWARD, Forward.KEEP.toString());
        return Forward.valueOf(forwardString);
    }

    public void storeHsim(String value) {
        RLog.da(TAG, "storeHsim() - engineType:" + engineType + " value: " + value);
        storeString(HSIM, value);
    }

    public String restoreHsim() {
        RLog.da(TAG, "restoreHsim() - engineType:" + engineType);
        // An empty string means no HSIM value has been stored for this engine type.
        return getString(HSIM, "");
    }

    public void storeActivateDeactivateQueue(ActivateDeactivateQueue activateDeactivateQueue) {
        RLog.da(TAG, "storeActivateDeactivateQueue() - engineType:" + engineType + " value size: " + activateDeactivateQueue.getSize());
        String string = activateDeactivateQueue.serialize();
        // The key is the runtime class's simple name after the prefix, e.g.
        // "<type>ActivateDeactivateQueue". Restore reads ActivateDeactivateQueue.class's name, so
        // the pair matches only when the object passed is exactly that class.
        storeString(activateDeactivateQueue.getClass().getSimpleName(), string);
    }

    public ActivateDeactivateQueue restoreActivateDeactivateQueue() {
        RLog.da(TAG, "restoreActivateDeactivateQueue() - engineType:" + engineType);
        ActivateDeactivateQueue activateDeactivateQueue = new ActivateDeactivateQueue();
        String string = getString(ActivateDeactivateQueue.class.getSimpleName(), "");
        // Skipping deserialize for an empty string means "never stored" and "stored empty" both
        // yield a fresh empty queue.
        if (!string.equals("")) {
            activateDeactivateQueue.deserialize(string);
        }
        return activateDeactivateQueue;
    }

    public void storeForwardingActiveQueue(ForwardingActiveQueue forwardingActiveQueue) {
        RLog.da(TAG, "storeForwardingActiveQueue() - engineType:" + engineType + " value size: " + forwardingActiveQueue.getSize());
        String string = forwardingActiveQueue.serialize();
        // Same scheme as the activate/deactivate queue: the key is the runtime class's simple
        // name, and the text comes from the queue's own serialize.
        storeString(forwardingActiveQueue.getClass().getSimpleName(), string);
    }

    public ForwardingActiveQueue restoreForwardingActiveQueue() {
        RLog.da(TAG, "restoreForwardingActiveQueue() - engineType:" + engineType);
        ForwardingActiveQueue forwardingActiveQueue = new ForwardingActiveQueue();
        String string = getString(ForwardingActiveQueue.class.getSimpleName(), "");
        // With no stored text, the new ForwardingActiveQueue is returned as constructed.
        if (!string.equals("")) {
            forwardingActiveQueue.deserialize(string);
        }
        return forwardingActiveQueue;
    }

    public void storeSendSMSQueue(SendSMSQueue sendSMSQueue) {
        RLog.da(TAG, "storeSendSMSQueue() - engineType:" + engineType + " value size: " + sendSMSQueue.getSize());
        String string = sendSMSQueue.serialize();
        // Same scheme as the other queues. Restore looks up the SendSMSQueue class name, so it
        // finds this value only for that exact class.
        storeString(sendSMSQueue.getClass().getSimpleName(), string);
    }

    public SendSMSQueue restoreSendSMSQueue() {
        RLog.da(TAG, "restoreSendSMSQueue() - engineType:" + engineType);
        SendSMSQueue sendSMSQueue = new SendSMSQueue();
        String string = getString(SendSMSQueue.class.getSimpleName(), "");
        // Returns an empty SendSMSQueue when nothing is stored.
        if (!string.equals("")) {
            sendSMSQueue.deserialize(string);
        }
        return sendSMSQueue;
    }

    public void storeSimStateChangedQueue(SimRemovedOrChangedQueue simRemovedOrChangedQueue) {
        RLog.da(TAG, "storeSimStateChangedQueue() - engineType:" + engineType + " value size: " + simRemovedOrChangedQueue.getSize());
        String string = simRemovedOrChangedQueue.serialize();
        // The key comes from the SimRemovedOrChangedQueue class name, even though these methods
        // are named after SIM state changes.
        storeString(simRemovedOrChangedQueue.getClass().getSimpleName(), string);
    }

    public SimRemovedOrChangedQueue restoreSimStateChangedQueue() {
        RLog.da(TAG, "restoreSimStateChangedQueue() - engineType:" + engineType);
        SimRemovedOrChangedQueue simRemovedOrChangedQueue = new SimRemovedOrChangedQueue();
        String string = getString(SimRemovedOrChangedQueue.class.getSimpleName(), "");
        // An empty string skips deserialize, so the queue comes back as constructed.
        if (!string.equals("")) {
            simRemovedOrChangedQueue.deserialize(string);
        }
        return simRemovedOrChangedQueue;
    }

    public void storeUnForwardOnDeactivateWithoutConnectivity(UnForwardOnDeactivateWithoutConnectivityMessage unForwardOnDeactivateWithoutConnectivityMessage) {
        RLog.da(TAG, "storeUnForwardOnDeactivateWithoutConnectivity() - engineType:" + engineType);

        // Each field is committed on its own, so the three keys are written one after another
        // rather than in a single transaction.
        storeString(KEY_ICCID, unForwardOnDeactivateWithoutConnectivityMessage.getIccid());
        storeString(KEY_MESSAGE, unForwardOnDeactivateWithoutConnectivityMessage.getDisplayIfWrongICCID());
        storeString(KEY_DEACTIVATE_NO_INTERNET_COMMAND, unForwardOnDeactivateWithoutConnectivityMessage.getCommand());
    }

    public UnForwardOnDeactivateWithoutConnectivityMessage restoreUnForwardOnDeactivateWithoutConnectivity() {
        RLog.da(TAG, "restoreUnForwardOnDeactivateWithoutConnectivity() - engineType:" + engineType);

        // The first constructor argument is not persisted and always comes back as an empty
        // string. The three stored fields default to empty strings when absent.
        return new UnForwardOnDeactivateWithoutConnectivityMessage("", getString(KEY_ICCID, ""),
                getString(KEY_MESSAGE, ""),
                getString(KEY_DEACTIVATE_NO_INTERNET_COMMAND, ""));
    }

    public void storeForwardingOptionsQueue(ForwardingOptionsQueue forwardingOptionsQueue) {
        RLog.da(TAG, "storeForwardingOptionsQueue() - engineType:" + engineType + " value size: " + forwardingOptionsQueue.getSize());
        String string = forwardingOptionsQueue.serialize();
        // Same scheme as the other queues: runtime class simple name as key, queue-defined
        // serialized text as value.
        storeString(forwardingOptionsQueue.getClass().getSimpleName(), string);
    }

    public ForwardingOptionsQueue restoreForwardingOptionsQueue() {
        RLog.da(TAG, "restoreForwardingOptionsQueue() - engineType:" + engineType);
        ForwardingOptionsQueue forwardingOptionsQueue = new ForwardingOptionsQueue();
        String string = getString(ForwardingOptionsQueue.class.getSimpleName(), "");
        // Returns the queue as constructed when nothing is stored.
        if (!string.equals("")) {
            forwardingOptionsQueue.deserialize(string);
        }
        return forwardingOptionsQueue;
    }

    public void storeAcknowledgeMessagesQueue(AcknowledgeMessageQueue acknowledgeMessageQueue) {
        RLog.da(TAG, "storeAcknowledgeMessagesQueue() - engineType:" + engineType + " value size: " + acknowledgeMessageQueue.getSize());

        // Serialized inline. The restore side names the stored text jsonArray, but this class only
        // passes the string through.
        storeString(acknowledgeMessageQueue.getClass().getSimpleName(), acknowledgeMessageQueue.serialize());
    }

    public AcknowledgeMessageQueue restoreAcknowledgeMessagesQueue() {
        RLog.da(TAG, "restoreAcknowledgeMessagesQueue() - engineType:" + engineType);

        AcknowledgeMessageQueue acknowledgeMessageQueue = new AcknowledgeMessageQueue();

        String jsonArray = getString(AcknowledgeMessageQueue.class.getSimpleName(), "");
        // An empty value leaves the AcknowledgeMessageQueue empty instead of calling deserialize.
        if (!jsonArray.equals("")) {
            acknowledgeMessageQueue.deserialize(jsonArray);
        }

        return acknowledgeMessageQueue;
    }

    public void storeRouteIncomingSMSMessage(RouteIncomingSMSMessage routeIncomingSMSMessage) {
        RLog.da(TAG, "storeRouteIncomingSMSMessage() - engineType:" + engineType);

        // Each flag gets its own key and commit. Restore passes them to the constructor in a
        // different order (RMS, App, Device) than they are written here.
        storeBoolean(KEY_ROUTE_TO_APP, routeIncomingSMSMessage.isRouteToApp());
        storeBoolean(KEY_ROUTE_TO_DEVICE, routeIncomingSMSMessage.isRouteToDevice());
        storeBoolean(KEY_ROUTE_TO_RMS, routeIncomingSMSMessage.isRouteToRMS());
    }

    public RouteIncomingSMSMessage restoreRouteIncomingSMSMessage() {
        RLog.da(TAG, "restoreRouteIncomingSMSMessage() - engineType:" + engineType);

        // When nothing is stored, only routing to the device is on, with RMS and app both false.
        // The first constructor argument is not stored and comes back empty.
        return new RouteIncomingSMSMessage("", getBoolean(KEY_ROUTE_TO_RMS, false), getBoolean(KEY_ROUTE_TO_APP, false), getBoolean(KEY_ROUTE_TO_DEVICE, true));
    }

    public void storeSMSReceivedQueue(SMSReceivedQueue smsReceivedQueue) {
        RLog.da(TAG, "storeSMSReceivedQueue() - engineType:" + engineType + " value size: " + smsReceivedQueue.getSize());

        String string = smsReceivedQueue.serialize();
        // Same scheme as the other queues, keyed by the runtime class simple name.
        storeString(smsReceivedQueue.getClass().getSimpleName(), string);
    }

    public SMSReceivedQueue restoreSMSReceivedQueue() {
        RLog.da(TAG, "restoreSMSReceivedQueue() - engineType:" + engineType);

        SMSReceivedQueue smsReceivedQueue = new SMSReceivedQueue();
        String string = getString(SMSReceivedQueue.class.getSimpleName(), "");
        // An empty string yields an empty SMSReceivedQueue.
        if (!string.equals("")) {
            smsReceivedQueue.deserialize(string);
        }
        return smsReceivedQueue;
    }

    public void storeUnforwardInMessage(UnforwardInMessage unforwardInMessage) {
        RLog.da(TAG, "storeUnforwardInMessage() - engineType:" + engineType);

        String iccid = unforwardInMessage.getIccid();
        long delay = unforwardInMessage.getDelay();

        // The ICCID and the delay are stored under separate keys with separate commits. The delay
        // uses the long helper, so it keeps its full 64-bit range.
        storeString(KEY_UNFORWARD_ICCID, iccid);
        storeLong(KEY_UNFORWARD_DELAY, delay);
    }

    public UnforwardInMessage restoreUnforwardInMessage() {
        RLog.da(TAG, "restoreUnforwardInMessage() - engineType:" + engineType);

        String iccid = getString(KEY_UNFORWARD_ICCID, "");
        long delay = getLong(KEY_UNFORWARD_DELAY, 0);

        // Defaults are an empty ICCID and a delay of 0. The first constructor argument is not
        // persisted.
        return new UnforwardInMessage("", delay, iccid);
    }

    public void storeFetchInMessage(FetchInMessage fetchInMessage) {
        RLog.da(TAG, "storeFetchInMessage() - engineType:" + engineType);
        // The period is stored as decimal text via String.valueOf, and restore hands that text
        // back to the FetchInMessage constructor.
        storeString(KEY_FETCH_PERIOD, String.valueOf(fetchInMessage.getPeriod()));
    }

    public FetchInMessage restoreFetchInMessage() {
        RLog.da(TAG, "restoreFetchInMessage() - engineType:" + engineType);
        // When nothing is stored, the constructor receives the text "0" as the period.
        return new FetchInMessage("", getString(KEY_FETCH_PERIOD, "0"));
    }

    public void storeReportCallsMessage(ReportCallsMessage reportCallsMessage) {
        RLog.da(TAG, "storeReportCallsMessage() - engineType:" + engineType);
        // The whole message is stored as the text produced by its own serialize.
        storeString(KEY_REPORT_CALLS_MESSAGE, reportCallsMessage.serialize());
    }

    public ReportCallsMessage restoreReportCallsMessage() {
        RLog.da(TAG, "restoreReportCallsMessage() - engineType:" + engineType);

        ReportCallsMessage reportCallsMessage = new ReportCallsMessage();

        String string = getString(KEY_REPORT_CALLS_MESSAGE, "");
        // Unlike the queue restores, deserialize runs even when nothing is stored, in which case
        // it receives an empty string.
        reportCallsMessage.deserialize(string);

        return reportCallsMessage;
    }

    public void storeDestinations(List<Destination> destinations) {
        RLog.da(TAG, "storeDestinations() - engineType:" + engineType + " value size: " + destinations.size());
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < destinations.size(); i++) {
            // Each element is followed by the separator. For elements A and B the stored text is
            // "A,B,", and an empty list stores "".
            sb.append(destinations.get(i).serialize() + LIST_SEPARATOR);
        }
        storeString(KEY_DEASTINATIONS, sb.toString());
    }

    public List<Destination> restoreDestinations() {
        RLog.da(TAG, "restoreDestinations() - engineType:" + engineType);
        List<Destination> destinations = new ArrayList<Destination>();
        String string = getString(KEY_DEASTINATIONS, "");
        // split drops trailing empty strings, so "A,B," gives [A, B], while "" gives a single
        // empty element. The equals check below skips that element.
        String[] serializedDestinations = string.split(LIST_SEPARATOR);
        for (int i = 0; i < serializedDestinations.length; i++) {
            if (!serializedDestinations[i].equals("")) {
                Destination dst = new Destination();
                dst.deserialize(serializedDestinations[i]);
                destinations.add(dst);
            }
        }
        return destinations;
    }

    public void storeWiFiConnections(List<WiFiConnection> wiFiConnections) {
        // A null list only logs and leaves any previously stored value as it is. A later restore
        // therefore returns that older list, not null.
        if (wiFiConnections == null) {
            RLog.da(TAG, "storeWiFiConnections() - wifiConnections = null");
        } else {
            RLog.da(TAG, "storeWiFiConnections() - engineType:" + engineType + " wifiConnections size: " + wiFiConnections.size());
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < wiFiConnections.size(); i++) {
                // Same trailing-separator format as destinations. An empty list is stored as ""
                // and restores as an empty list, not null.
                sb.append(wiFiConnections.get(i).serialize() + LIST_SEPARATOR);
            }
            storeString(KEY_WIFI_CONNECTIONS, sb.toString());
        }
    }

    public List<WiFiConnection> restoreWiFiConnections() {
        RLog.da(TAG, "restoreWiFiConnections() - engineType:" + engineType);
        List<WiFiConnection> wiFiConnections = new ArrayList<WiFiConnection>();
        // The literal "null" marks a key that was never written, so restore can return null in
        // that case. Stored text that equals "null" in any letter case also returns null.
        String string = getString(KEY_WIFI_CONNECTIONS, "null");
        if (string.equalsIgnoreCase("null")) {
            return null;
        } else {
            String[] serializedConnections = string.split(LIST_SEPARATOR);
            for (int i = 0; i < serializedConnections.length; i++) {
                // The empty-string check skips the single empty element that split gives for a
                // stored empty list.
                if (!serializedConnections[i].equals("")) {
                    WiFiConnection wiFiConnection = new WiFiConnection();
                    wiFiConnection.deserialize(serializedConnections[i]);
                    wiFiConnections.add(wiFiConnection);
                }
            }
        }
        return wiFiConnections;
    }

    public void storeReportFenceMessage(ReportFenceMessage fenceMessage) {
        RLog.da(TAG, "storeReportFenceMessage() - engineType:" + engineType);
        // Stored as the message's own serialized text under a fixed key.
        storeString(KEY_FENCE_MESSAGE, fenceMessage.serialize());
    }

    public ReportFenceMessage restoreReportFenceMessage() {
        RLog.da(TAG, "restoreReportFenceMessage() - engineType:" + engineType);

        String string = getString(KEY_FENCE_MESSAGE, "");
        ReportFenceMessage fenceMessage = new ReportFenceMessage();
        // An empty stored string leaves a default ReportFenceMessage.
        if (!string.equals("")) {
            fenceMessage.deserialize(string);
        }
        return fenceMessage;
    }

    public void storeGeoEventQueue(GeoEventQueue geoEventQueue) {
        RLog.da(TAG, "storeGeoEventQueue() - engineType:" + engineType + " value size: " + geoEventQueue.getSize());
        String string = geoEventQueue.serialize();
        // Same queue scheme, keyed by the runtime class simple name.
        storeString(geoEventQueue.getClass().getSimpleName(), string);
    }

    public GeoEventQueue restoreGeoEventQueue() {
        RLog.da(TAG, "restoreGeoEventQueue() - engineType:" + engineType);
        GeoEventQueue geoEventQueue = new GeoEventQueue();
        String string = getString(GeoEventQueue.class.getSimpleName(), "");
        // Returns an empty GeoEventQueue when nothing is stored.
        if (!string.equals("")) {
            geoEventQueue.deserialize(string);
        }
        return geoEventQueue;
    }

    public void storeReportOutgoingSMSMessage(ReportOutgoingSMSMessage reportOutgoingSMSMessage) {
        RLog.da(TAG, "storeReportOutgoingSMSMessage() - engineType:" + engineType);
        // The key comes from the runtime class name, and restore builds a new instance and uses
        // its class name, so both sides agree for this exact class.
        storeString(reportOutgoingSMSMessage.getClass().getSimpleName(), reportOutgoingSMSMessage.serialize());
    }

    public ReportOutgoingSMSMessage restoreReportOutgoingSMSMessage() {
        RLog.da(TAG, "restoreReportOutgoingSMSMessage() - engineType:" + engineType);
        ReportOutgoingSMSMessage reportOutgoingSMSMessage = new ReportOutgoingSMSMessage();
        String string = getString(reportOutgoingSMSMessage.getClass().getSimpleName(), "");
        // TextUtils.isEmpty treats null and "" alike. Either way the default message is returned
        // without calling deserialize.
        if (!TextUtils.isEmpty(string)) {
            reportOutgoingSMSMessage.deserialize(string);
        }
        return reportOutgoingSMSMessage;
    }

    public void storeReportOutgoingSMSQueue(ReportOutgoingSMSQueue reportOutgoingSMSQueue) {
        RLog.da(TAG, "storeReportOutgoingSMSQueue() - engineType:" + engineType + " value size: " + reportOutgoingSMSQueue.getSize());
        String string = reportOutgoingSMSQueue.serialize();
        // Writes under the class literal's name, while restore reads under the new instance's
        // runtime class name. The two are the same for this class.
        storeString(ReportOutgoingSMSQueue.class.getSimpleName(), string);
    }

    public ReportOutgoingSMSQueue restoreReportOutgoingSMSQueue() {
        RLog.da(TAG, "restoreReportOutgoingSMSQueue() - engineType:" + engineType);
        ReportOutgoingSMSQueue reportOutgoingSMSQueue = new ReportOutgoingSMSQueue();
        String string = getString(reportOutgoingSMSQueue.getClass().getSimpleName(), "");
        // An empty string gives an empty ReportOutgoingSMSQueue.
        if (!string.equals("")) {
            reportOutgoingSMSQueue.deserialize(string);
        }
        return reportOutgoingSMSQueue;
    }

    public void storeIsRoaming(boolean isRoaming) {
        RLog.da(TAG, "storeIsRoaming() - engineType:" + engineType + " value: " + isRoaming);
        storeBoolean(KEY_ROAMING, isRoaming);
    }

    public boolean restoreIsRoaming() {
        RLog.da(TAG, "restoreIsRoaming() - engineType:" + engineType);
        // Defaults to not roaming when the key has never been written.
        return getBoolean(KEY_ROAMING, false);
    }

    public void storeLastCellId(int cellId) {
        RLog.da(TAG, "storeLastCellId() - engineType:" + engineType + " value: " + cellId);
        storeInt(KEY_CELL_ID, cellId);
    }

    public int restoreLastCellId() {
        RLog.da(TAG, "restoreLastCellId() - engineType:" + engineType);
        // Returns 0 when no cell ID has been stored.
        return getInt(KEY_CELL_ID, 0);
    }

    public void storeLastForcedLocationUpdateTimestamp(long locationTimestamp) {
        RLog.da(TAG, "storeLastForcedLocationUpdateTimestamp() - engineType:" + engineType + " value: " + locationTimestamp);
        storeLong(KEY_FORCED_LOCATION_TIMESTAMP, locationTimestamp);
    }

    public long restoreLastForcedLocationUpdateTimestamp() {
        RLog.da(TAG, "restoreLastForcedLocationUpdateTimestamp() - engineType:" + engineType);
        // Returns 0 when no forced update has been recorded. The stored value is a long, so
        // nothing is truncated.
        return getLong(KEY_FORCED_LOCATION_TIMESTAMP, 0);
    }

    public void storeLastGeoLocation(Location location) {
        RLog.da(TAG, "storeLastGeoLocation() - engineType:" + engineType);
        StringBuilder sb = new StringBuilder();
        // Written as "latitude,longitude,accuracy", e.g. "32.5,-0.1,15". Restore parses the third
        // field with Integer.valueOf, so it round-trips only when accuracy is written as
        // whole-number text.
        sb.append(String.valueOf(location.getLatitude())).append(LIST_SEPARATOR);
        sb.append(String.valueOf(location.getLongitude())).append(LIST_SEPARATOR);
        sb.append(location.getAccuracy());
        storeString(KEY_LAST_GEO_LOCATION, sb.toString());
    }

    public Location restoreLastGeoLocation() {
        RLog.da(TAG, "restoreLastGeoLocation() - engineType:" + engineType);
        Location location = new Location();
        String string = getString(KEY_LAST_GEO_LOCATION, "");
        // Nothing stored gives [""], which has length 1. The guard below then returns the default
        // Location untouched.
        String[] fields = string.split(LIST_SEPARATOR);
        if (fields.length > 2) {
            location.setLatitude(Double.parseDouble(fields[0]));
            location.setLongitude(Double.parseDouble(fields[1]));
            // The latitude and longitude texts go back through Double.parseDouble, so a stored
            // text that is not a number throws NumberFormatException here.
            location.setAccuracy(Integer.valueOf(fields[2]));
        }
        return location;
    }

    public void storeLastVisitedGeoFence(Fence fence) {
        RLog.da(TAG, "storeLastVisitedGeoFence() - engineType:" + engineType);
        // A null fence removes the key instead of storing anything. A later restore then returns a
        // fresh Fence, never null.
        if (fence != null) {
            storeString(KEY_LAST_VISITED_GEO_FENCE, fence.serialize());
        } else {
            remove(KEY_LAST_VISITED_GEO_FENCE);
        }
    }

    public Fence restoreLastVisitedGeoFence() {
        RLog.da(TAG, "restoreLastVisitedGeoFence() - engineType:" + engineType);
        Fence fence = new Fence();
        String fenceString = getString(KEY_LAST_VISITED_GEO_FENCE, "");
        // Both a missing key and an empty value return a default Fence without deserializing.
        if (!TextUtils.isEmpty(fenceString)) {
            fence.deserialize(fenceString);
        }
        return fence;
    }

    public void storeLastMCC(String mcc) {
        RLog.da(TAG, "storeLastMCC() - engineType:" + engineType + " value: " + mcc);
        storeString(KEY_LAST_MCC, mcc);
    }

    public String restoreLastMCC() {
        RLog.da(TAG, "restoreLastMCC() - engineType:" + engineType);
        // Returns an empty string when no MCC has been seen.
        return getString(KEY_LAST_MCC, "");
    }

    public void storeHomeMCC(String mcc) {
        RLog.da(TAG, "storeHomeMCC() - engineType:" + engineType + " value: " + mcc);
        storeString(KEY_HOME_MCC, mcc);
    }

    public String restoreHomeMCC() {
        RLog.da(TAG, "restoreHomeMCC() - engineType:" + engineType);
        // Returns an empty string when no home MCC has been stored.
        return getString(KEY_HOME_MCC, "");
    }

    public void storeRpslCfi(boolean rpslCfi) {
        RLog.da(TAG, "storeRpslCfi() - engineType:" + engineType + " value: " + rpslCfi);
        storeBoolean(KEY_RPSL_CFI, rpslCfi);
    }

    public boolean restoreRpslCfi() {
        RLog.da(TAG, "restoreRpslCfi() - engineType:" + engineType);
        // Defaults to false when never written.
        return getBoolean(KEY_RPSL_CFI, false);
    }

    public void storeRpslProcessed(boolean rpslProcessed) {
        RLog.da(TAG, "storeRpslProcessed() - engineType:" + engineType + " value: " + rpslProcessed);
        storeBoolean(KEY_RPSL_PROCESSED, rpslProcessed);
    }

    public boolean restoreRpslProcessed() {
        RLog.da(TAG, "restoreRpslProcessed() - engineType:" + engineType);
        // Defaults to false when never written.
        return getBoolean(KEY_RPSL_PROCESSED, false);
    }

    public void storeRpslSendImmidiately(boolean rpslSendImmidiately) {
        RLog.da(TAG, "storeRpslSendImmidiately() - engineType:" + engineType + " value: " + rpslSendImmidiately);
        storeBoolean(KEY_RPSL_SEND_IMMIDIATELY, rpslSendImmidiately);
    }

    public boolean restoreRpslSendImmidiately() {
        RLog.da(TAG, "restoreRpslSendImmidiately() - engineType:" + engineType);
        // This flag alone among the rpsl values defaults to true when nothing is stored.
        return getBoolean(KEY_RPSL_SEND_IMMIDIATELY, true);
    }

    public void storeRpslIncomingNumber(String rpslIncomingNumber) {
        RLog.da(TAG, "storeRpslIncomingNumber() - engineType:" + engineType + " value: " + rpslIncomingNumber);
        storeString(KEY_RPSL_INCOMING_NUMBER, rpslIncomingNumber);
    }

    public String restoreRpslIncomingNumber() {
        RLog.da(TAG, "restoreRpslIncomingNumber() - engineType:" + engineType);
        // Returns an empty string when no number has been stored.
        return getString(KEY_RPSL_INCOMING_NUMBER, "");
    }

    public void storeRpslNumberUdidMap(TreeMap<String, String> numberUdidMap) {
        RLog.da(TAG, "storeRpslNumberUdidMap() - engineType:" + engineType);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : numberUdidMap.entrySet()) {
            // Each entry is written as "key=value;", e.g. {"a":"1","b":"2"} becomes "a=1;b=2;".
            // TreeMap iteration writes the entries in key order.
            sb.append(entry.getKey())
                    .append("=")
                    .append(entry.getValue())
                    .append(";");
        }
        storeString(KEY_RPSL_NUMBER_UDID_MAP, sb.toString());
    }

    public TreeMap<String, String> restoreRpslNumberUdidMap() {
        RLog.da(TAG, "restoreRpslNumberUdidMap() - engineType:" + engineType);
        TreeMap<String, String> numberUdidMap = new TreeMap<String, String>();
        String string = getString(KEY_RPSL_NUMBER_UDID_MAP, "");
        RLog.da(TAG, "restoreRpslNumberUdidMap() - string: " + string);
        if (!TextUtils.isEmpty(string)) {
            // Splitting on ";" drops the trailing empty piece. Keys and values must contain
            // neither "=" nor ";", and a value must be non-empty, because "a=" splits to a single
            // part and parts[1] then throws.
            String[] entries = string.split(";");
            for (String entry : entries) {
                String[] parts = entry.split("=");
                numberUdidMap.put(parts[0], parts[1]);
            }
        }
        return numberUdidMap;
    }

    public void storeRingingTimestampsUdidMap(Map<String, RingingTimestampsHolder> ringingTimestampsUdidMap) {
        RLog.da(TAG, "storeRingingTimestampsUdidMap() - engineType:" + engineType);

        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, RingingTimestampsHolder> entry : ringingTimestampsUdidMap.entrySet()) {
            // Same "key=value;" format as the number/UDID map. The holder's serialized text must
            // not contain ";" or "=", because restore splits on both.
            sb.append(entry.getKey())
                    .append("=")
                    .append(entry.getValue().serialize())
                    .append(";");
        }
        // Logs the full serialized map text before it is committed.
        RLog.da(TAG, "string: " + sb.toString());
        storeString(KEY_RPSL_RINGING_TIMESTAMPS_UDID_MAP, sb.toString());
    }

    public Map<String, RingingTimestampsHolder> restoreRingingTimestampsUdidMap() {
        RLog.da(TAG, "restoreRingingTimestampsUdidMap() - engineType:" + engineType);

        Map<String, RingingTimestampsHolder> ringingTimestampsUdidMap = new HashMap<String, RingingTimestampsHolder>();
        String string = getString(KEY_RPSL_RINGING_TIMESTAMPS_UDID_MAP, "");
        RLog.da(TAG, "restoreRingingTimestampsUdidMap() - string: " + string);
        if (!TextUtils.isEmpty(string)) {
            String[] entries = string.split(";");
            for (String entry : entries) {
                // Only parts[0] and parts[1] are used. Any text after a second "=" in an entry is
                // ignored.
                String[] parts = entry.split("=");
                // A NumberFormatException from deserialize puts an empty holder under the key
                // instead of aborting, so one bad entry does not lose the rest of the map. Other
                // exceptions still propagate.
                try {
                    RingingTimestampsHolder ringingTimestampsHolder = new RingingTimestampsHolder();
                    ringingTimestampsHolder.deserialize(parts[1]);
                    ringingTimestampsUdidMap.put(parts[0], ringingTimestampsHolder);
                } catch (NumberFormatException e) {
                    RLog.da(TAG, "restoreIncCallUdidTimestampMap() - NumberFormatException: " + e.getMessage());
                    ringingTimestampsUdidMap.put(parts[0], new RingingTimestampsHolder());
                }
            }
        }
        return ringingTimestampsUdidMap;
    }

    public String restoreSpeedCallURL() {
        RLog.da(TAG, "restoreSpeedCallURL() - engineType:" + engineType);
        // Null, rather than empty, signals that no URL has been stored.
        return getString(KEY_SPEED_CALL_URL, null);
    }

    public void storeSpeedCallURL(String speedCallURL) {
        RLog.da(TAG, "storeSpeedCallURL() - engineType:" + engineType);
        storeString(KEY_SPEED_CALL_URL, speedCallURL);
    }

    public String restoreSpeedCallPort() {
        RLog.da(TAG, "restoreSpeedCallPort() - engineType:" + engineType);
        // The port is kept as text. Null means it was never stored.
        return getString(KEY_SPEED_CALL_PORT, null);
    }

    public void storeSpeedCallPort(String speedCallPort) {
        RLog.da(TAG, "storeSpeedCallPort() - engineType:" + engineType);
        storeString(KEY_SPEED_CALL_PORT, speedCallPort);
    }

    public String restoreSpeedCallBlob() {
        RLog.da(TAG, "restoreSpeedCallBlob() - engineType:" + engineType);
        // Returns null when no blob has been stored.
        return getString(KEY_SPEED_CALL_BLOB, null);
    }

    public void storeSpeedCallBlob(String speedCallBlob) {
        RLog.da(TAG, "storeSpeedCallBlob() - engineType:" + engineType);
        storeString(KEY_SPEED_CALL_BLOB, speedCallBlob);
    }

    public String restoreSpeedCallKey() {
        RLog.da(TAG, "restoreSpeedCallKey() - engineType:" + engineType);
        // Returns null when no key value has been stored.
        return getString(KEY_SPEED_CALL_KEY, null);
    }

    public void storeSpeedCallKey(String speedCallKey) {
        RLog.da(TAG, "storeSpeedCallKey() - engineType:" + engineType);
        storeString(KEY_SPEED_CALL_KEY, speedCallKey);
    }

    public String restoreSpeedCallIV() {
        RLog.da(TAG, "restoreSpeedCallIV() - engineType:" + engineType);
        // Returns null when no IV has been stored.
        return getString(KEY_SPEED_CALL_IV, null);
    }

    public void storeSpeedCallIV(String speedCallIV) {
        RLog.da(TAG, "storeSpeedCallIV() - engineType:" + engineType);
        storeString(KEY_SPEED_CALL_IV, speedCallIV);
    }

    public String restoreSpeedCallHolder() {
        // Returns the caller-serialized holder text as stored, or null if absent. No parsing
        // happens here.
        String serializedSpeedCall = getString(KEY_SPEED_CALL, null);
        RLog.da(TAG, "restoreSpeedCallHolder() - engineType:" + engineType + " serializedSpeedCall = " + serializedSpeedCall);
        return serializedSpeedCall;
    }

    public void storeSpeedCallHolder(String serializedSpeedCall) {
        RLog.da(TAG, "storeSpeedCallHolder() - engineType:" + engineType + " serializedSpeedCall = " + serializedSpeedCall);
        // Stores the text the caller has already serialized. This class does not interpret it.
        storeString(KEY_SPEED_CALL, serializedSpeedCall);
    }

    public void storeAppVersionCode(int versionCode) {
        RLog.da(TAG, "storeAppVersionCode() - engineType:" + engineType + " versionCode: " + versionCode);
        storeInt(KEY_APP_VERSION_CODE, versionCode);
    }

    public int restoreAppVersionCode() {
        RLog.da(TAG, "restoreAppVersionCode() - engineType:" + engineType);
        // Returns 0 when no version code has been stored.
        return getInt(KEY_APP_VERSION_CODE, 0);
    }

    public void storeWiFiScanResultsAvailable(boolean value) {
        RLog.da(TAG, "storeWiFiScanResultsAvailable() - engineType:" + engineType + " value: " + value);
        storeBoolean(KEY_WIFI_SCAN_RESULTS_AVAILABLE, value);
    }

    public boolean restoreWiFiScanResultsAvailable() {
        RLog.da(TAG, "restoreWiFiScanResultsAvailable() - engineType:" + engineType);
        // Defaults to false when never written.
        return getBoolean(KEY_WIFI_SCAN_RESULTS_AVAILABLE, false);
    }

    public void storeForwardingOptions(List<String> stringOptions) {
        RLog.da(TAG, "storeForwardingOptions() - engineType:" + engineType + " value size: " + stringOptions.size());
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < stringOptions.size(); i++) {
            // Uses the same trailing-separator format as destinations, e.g. ["x","y"] becomes
            // "x,y,". An empty option string leaves ",," and is dropped on restore.
            sb.append(stringOptions.get(i) + LIST_SEPARATOR);
        }
        storeString(KEY_FORWARDING_OPTIONS, sb.toString());
    }

    public List<String> restoreForwardingOptions() {
        RLog.da(TAG, "restoreForwardingOptions() - engineType:" + engineType);
        List<String> stringOptions = new ArrayList<String>();
        String string = getString(KEY_FORWARDING_OPTIONS, "");
        // Options come back in stored order, minus the empty pieces that split produces.
        String[] serializedStringOptions = string.split(LIST_SEPARATOR);
        for (int i = 0; i < serializedStringOptions.length; i++) {
            if (!serializedStringOptions[i].equals("")) {
                stringOptions.add(serializedStringOptions[i]);
            }
        }
        return stringOptions;
    }

    public void storeSpeedCallLocalPort(int value) {
        RLog.da(TAG, "storeSpeedCallLocalPort() - engineType:" + engineType + " value: " + value);
        storeInt(KEY_SPEED_CALL_LOCAL_PORT, value);
    }

    public int restoreSpeedCallLocalPort() {
        RLog.da(TAG, "restoreSpeedCallLocalPort() - engineType:" + engineType);
        // Returns 0 when no local port has been stored.
        return getInt(KEY_SPEED_CALL_LOCAL_PORT, 0);
    }

    public void storeIsVibrateMessageSent(boolean value) {
        RLog.da(TAG, "storeIsVibrateMessageSent() - engineType:" + engineType + " value: " + value);
        storeBoolean(VIBRATE_MESSAGE_SENT, value);
    }

    public boolean restoreIsVibrateMessageSent() {
        RLog.da(TAG, "restoreSpeedCallLocalPort() - engineType:" + engineType);
        // Defaults to false when never written.
        return getBoolean(VIBRATE_MESSAGE_SENT, false);
    }

    public void storeClientServerTimeDelta(long value) {
        RLog.da(TAG, "storeClientServerTimeDelta() - engineType:" + engineType + " value: " + value);
        storeLong(CLIENT_SERVER_TIME_DELTA, value);
    }

    public long restoreClientServerTimeDelta() {
        RLog.da(TAG, "restoreClientServerTimeDelta() - engineType:" + engineType);
        // Returns 1234567890 when nothing has been stored. A stored value equal to that number
        // cannot be told apart from the unset case.
        return getLong(CLIENT_SERVER_TIME_DELTA, 1234567890l);
    }

    public void storeClientServerTimeToSend(long value) {
        RLog.da(TAG, "storeClientServerTimeToSend() - engineType:" + engineType + " value: " + value);
        storeLong(CLIENT_SERVER_TIME_TO_SEND, value);
    }

    public long restoreClientServerTimeToSend() {
        RLog.da(TAG, "restoreClientServerTimeToSend() - engineType:" + engineType);
        // Same default of 1234567890 when unset.
        return getLong(CLIENT_SERVER_TIME_TO_SEND, 1234567890l);
    }

    public void storeInterruptUssdTimeout(boolean value) {
        RLog.da(TAG, "storeInterruptUssdTimeout() - engineType:" + engineType + " value: " + String.valueOf(value));
        storeBoolean(KEY_INTERRUPT_USSD_TIMEOUT, value);
    }

    public boolean restoreInterruptUssdTimeout() {
        RLog.da(TAG, "restoreInterruptUssdTimeout() - engineType:" + engineType);
        // Defaults to false when never written.
        return getBoolean(KEY_INTERRUPT_USSD_TIMEOUT, false);
    }

    public void storeABParams(Map<String, Object> abParams) {
        RLog.da(TAG, "storeABParams() - engineType:" + engineType);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : abParams.entrySet()) {
            // Each entry gets a type tag so restore can rebuild the boxed type. For example, {"x":
            // true, "n": 5} becomes "boolean:x=true;integer:n=5;".
            if (entry.getValue() instanceof Boolean) {
                sb.append("boolean:");
            } else if (entry.getValue() instanceof Integer) {
                sb.append("integer:");
            } else if (entry.getValue() instanceof String) {
                sb.append("string:");
            } else if (entry.getValue() instanceof Long) {
                sb.append("long:");
            } else {
                // Any other type, e.g. Double, is tagged "unknown" and written with
                // String.valueOf. Restore returns these values, and "string" ones, as plain
                // Strings.
                sb.append("unknown:");
            }
            sb.append(entry.getKey())
                    .append("=")
                    .append(String.valueOf(entry.getValue()))
                    .append(";");
        }
        RLog.da(TAG, "string: " + sb.toString());
        storeString(KEY_AB_PARAMS, sb.toString());
    }

    public Map<String, Object> restoreABParams() {
        RLog.da(TAG, "restoreABParams() - engineType:" + engineType);
        Map<String, Object> abParams = new HashMap<String, Object>();
        String string = getString(KEY_AB_PARAMS, "");
        RLog.da(TAG, "restoreABParams() - string: " + string);
        if (!TextUtils.isEmpty(string)) {
            String[] entries = string.split(";");
            for (String entry : entries) {
                // Each entry is split at its first ':' and then its first '=', so keys must not
                // contain '=' and nothing may contain ';'. An empty value restores as "".
                String[] parts = entry.split(":", 2);
                String[] keyValue = parts[1].split("=", 2);
                if (parts[0].equals("boolean")) {
                    // new Boolean(text) gives true only for "true" in any letter case, and false
                    // for any other text.
                    abParams.put(keyValue[0], new Boolean(keyValue[1]));
                } else if (parts[0].equals("integer")) {
                    // new Integer and new Long throw NumberFormatException on text that is not a
                    // number, and that aborts the whole restore.
                    abParams.put(keyValue[0], new Integer(keyValue[1]));
                } else if (parts[0].equals("long")) {
                    abParams.put(keyValue[0], new Long(keyValue[1]));
                } else {
                    abParams.put(keyValue[0], keyValue[1]);
                }
            }
        }
        // Returned as a HashMap, so entry order is not kept.
        return abParams;
    }

    public void storeTutorialSeen(boolean tutorialSeen) {
        RLog.da(TAG, "storeTutorialSeen() - engineType:" + engineType + " value: " + String.valueOf(tutorialSeen));
        storeBoolean(TUTORIAL_SEEN, tutorialSeen);
    }

    public boolean restoreTutorialSeen() {
        RLog.da(TAG, "restoreTutorialSeen() - engineType:" + engineType);
        // Defaults to false when never written.
        return getBoolean(TUTORIAL_SEEN, false);
    }

    public void storeAddLandlineScreenToShow(int addLandlineScreenToShow) {
        RLog.da(TAG, "storeAddLandlineScreenToShow() - engineType:" + engineType + " value: " + String.valueOf(addLandlineScreenToShow));
        storeInt(ADD_LANDLINE_SCREEN_TO_SHOW, addLandlineScreenToShow);
    }

    public int restoreAddLandlineScreenToShow() {
        RLog.da(TAG, "restoreAddLandlineScreenToShow() - engineType:" + engineType);
        // Returns -1 when nothing has been stored.
        return getInt(ADD_LANDLINE_SCREEN_TO_SHOW, -1);
    }

    public void storeShowAddScreen(boolean showAddScreen) {
        RLog.da(TAG, "storeShowAddScreen() - engineType:" + engineType + " value: " + String.valueOf(showAddScreen));
        storeBoolean(SHOW_ADD_SCREEN, showAddScreen);
    }

    public boolean restoreShowAddScreen() {
        RLog.da(TAG, "restoreShowAddScreen() - engineType:" + engineType);
        // Defaults to true when never written.
        return getBoolean(SHOW_ADD_SCREEN, true);
    }

    /**
     * Stores each element under its own key, "<type>callerUdids[i]", plus a length key
     * "<type>callerUdids.length". For example, ["a","b"] writes length 2, [0]=a and [1]=b.
     */
    public void storeCallUdids(List<String> udids) {
        RLog.da(TAG, "storeCallerUdids() - engineType:" + engineType);
        SharedPreferences sharedPreferences = context
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Reading the old length and rewriting the entries happen under one lock, so two stores
        // cannot interleave. Only restoreCallUdids takes this lock too.
        synchronized (SharedPreferencesManager.class) {
            int storedListLength = sharedPreferences.getInt(String.format("%s%s",
                    engineType.toString() + SharedPreferencesManager.KEY_CALLER_UDIDS, ".length"), 0);
            for (int i = 0; i < storedListLength; i++) {
                // Entries of the previous list are removed first, so shrinking from 3 to 2 items
                // drops index 2. Indices reused by the new list are written again below in the
                // same commit.
                editor.remove(String.format("%s[%d]", engineType.toString() + SharedPreferencesManager.KEY_CALLER_UDIDS, i));
            }
            // The length and all entries go out in one commit, so readers of the file never see
            // the new length with old entries.
            editor.putInt(String.format("%s%s", engineType.toString() + SharedPreferencesManager.KEY_CALLER_UDIDS, ".length"), udids.size());
            for (int i = 0; i < udids.size(); i++) {
                editor.putString(String.format("%s[%d]", engineType.toString() + SharedPreferencesManager.KEY_CALLER_UDIDS, i), udids.get(i));
            }
            // The commit result is ignored here, unlike in the typed helpers, which log a failed
            // commit.
            editor.commit();
        }
    }

    public List<String> restoreCallUdids() {
        RLog.da(TAG, "restoreCallerUdids() - engineType:" + engineType);
        SharedPreferences sharedPreferences = context
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        List<String> udids = new ArrayList<String>();
        synchronized (SharedPreferencesManager.class) {
            int storedListLength = sharedPreferences.getInt(String.format("%s%s",
                    engineType.toString() + SharedPreferencesManager.KEY_CALLER_UDIDS, ".length"), 0);
            for (int i = 0; i < storedListLength; i++) {
                // An index with no stored value comes back as an empty string, so the list always
                // has the stored length.
                udids.add(sharedPreferences.getString(String.format("%s[%d]", engineType.toString() + SharedPreferencesManager.KEY_CALLER_UDIDS, i), ""));
            }
            return udids;
        }
    }

    public void storeRegionCode(String regionCode) {
        // The region code and the rate-prompt values below use the same prefixed helpers, but
        // without the per-call logging.
        storeString(KEY_REGION_CODE, regionCode);
    }

    public String restoreRegionCode() {
        // Returns an empty string when no region code has been stored.
        return getString(KEY_REGION_CODE, "");
    }

    public void storeLongCallCountFromLastRatePrompt(int longCallCount) {
        storeInt(KEY_LONG_CALL_COUNT_FROM_LAST_PROMPT, longCallCount);
    }

    public int restoreLongCallCountFromLastRatePrompt() {
        // Returns 0 when nothing has been stored.
        return getInt(KEY_LONG_CALL_COUNT_FROM_LAST_PROMPT, 0);
    }

    public void storeCallTimeFromLastRatePrompt(int callTime) {
        storeInt(KEY_CALL_TIME_FROM_LAST_PROMPT, callTime);
    }

    public int restoreCallTimeFromLastRatePrompt() {
        // Returns 0 when nothing has been stored.
        return getInt(KEY_CALL_TIME_FROM_LAST_PROMPT, 0);
    }

    public void setNextRateDate(long nextRateDate) {
        // Stored as a long under the engine-type prefix, even though the method names use set/get.
        storeLong(KEY_NEXT_RATE_DATE, nextRateDate);
    }

    public long getNextRateDate() {
        // Returns 0 when no date has been stored.
        return getLong(KEY_NEXT_RATE_DATE, 0L);
    }

    /**
     * Stores string settings under the given key prefixed with the engine type
     *
     * @param key
     * @param value
     */
    private void storeString(String key, String value) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The prefix and key are concatenated with no separator between them. A null engineType
        // throws a NullPointerException at this point.
        editor.putString(engineType.toString() + key, value);
        // commit writes synchronously and returns false on failure. That result is only logged
        // here, and the caller is not told.
        boolean putSuccess = editor.commit();
        if (!putSuccess) {
            RLog.da(TAG, "Cannot store STRING value. key: " + key + " value: " + value);
        }
    }

    /**
     * Stores boolean settings with given name
     *
     * @param key
     * @param value
     */
    private void storeBoolean(String key, boolean value) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The same prefixed key must always hold the same value type, because reading it with
        // another type's getter throws ClassCastException.
        editor.putBoolean(engineType.toString() + key, value);
        boolean putSuccess = editor.commit();
        if (!putSuccess) {
            RLog.da(TAG, "Cannot store BOOLEAN value. key: " + key + " value: " + value);
        }
    }

    /**
     * Stores long settings with given name
     *
     * @param key
     * @param value
     */
    private void storeLong(String key, long value) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(engineType.toString() + key, value);
        // Same synchronous commit as the string helper: a failure is logged but not reported to
        // the caller.
        boolean putSuccess = editor.commit();
        if (!putSuccess) {
            RLog.da(TAG, "Cannot store LONG value. key: " + key + " value: " + value);
        }
    }

    /**
     * Returns previously stored string value for given name
     *
     * @param key
     * @param defaultValue
     * @return string value
     */
    private String getString(String key, String defaultValue) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        // The default is returned when the prefixed key is absent. A key holding a non-string
        // value makes getString throw ClassCastException.
        return sharedPreferences.getString(engineType.toString() + key, defaultValue);
    }

    /**
     * Returns previously stored boolean value for given name
     *
     * @param key
     * @param defaultValue
     * @return boolean value
     */
    private boolean getBoolean(String key, boolean defaultValue) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        // The same prefix rule as getString applies. Callers pass their own default for a missing
        // key.
        return sharedPreferences.getBoolean(engineType.toString() + key, defaultValue);
    }

    /**
     * Returns previously stored long value for given name
     *
     * @param key
     * @param defaultValue
     * @return long value
     */
    private long getLong(String key, long defaultValue) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        // Returns defaultValue when the prefixed key is absent.
        return sharedPreferences.getLong(engineType.toString() + key, defaultValue);
    }

    /**
     * Stores int settings with given preferences name
     *
     * @param key
     * @param value
     */
    private void storeInt(String key, int value) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Writes the int under the prefixed key and commits synchronously. A failed commit is
        // logged.
        editor.putInt(engineType.toString() + key, value);
        boolean putSuccess = editor.commit();
        if (!putSuccess) {
            RLog.da(TAG, "Cannot store INT value. key: " + key + " value: " + value);
        }
    }

    /**
     * Returns previously stored int value for given name
     *
     * @param key
     * @param defaultValue
     * @return int value
     */
    private int getInt(String key, int defaultValue) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        // Returns defaultValue when the prefixed key is absent, e.g. 0 for the cell ID and -1 for
        // the landline screen.
        return sharedPreferences.getInt(engineType.toString() + key, defaultValue);
    }

    private void remove(String key) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Removing a key that is not present still commits. Later reads of it return the caller's
        // default.
        editor.remove(engineType.toString() + key);
        boolean putSuccess = editor.commit();
        if (!putSuccess) {
            RLog.da(TAG, "Cannot remove key: " + key);
        }
    }
}
