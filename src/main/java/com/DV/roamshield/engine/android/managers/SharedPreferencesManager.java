/*
 * Persists an engine's identifiers, state, message queues, routing flags, lists and small maps in
 * one Android SharedPreferences file. init must be given a Context first; it names the file after
 * the package. getInstance then copies that context and file name into a new manager whose engine
 * type prefixes every key it touches. Each public store/restore pair reduces its value to a
 * string, boolean, int or long through the private helpers, which commit synchronously and only
 * log a failed write. Queues and holders serialize themselves, while lists and maps are joined
 * with separators here, and each restore falls back to a fixed default when its key is absent.
 */
package com.DV.roamshield.engine.android.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.DV.roamshield.engine.RLog;
import com.DV.roamshield.engine.enums.EngineState;
import com.DV.roamshield.engine.enums.EngineType;
import com.DV.roamshield.engine.enums.Forward;
import com.DV.roamshield.engine.holders.Destination;
import com.DV.roamshield.engine.holders.FetchInMessage;
import com.DV.roamshield.engine.holders.ReportCallsMessage;
import com.DV.roamshield.engine.holders.ReportOutgoingSMSMessage;
import com.DV.roamshield.engine.holders.RingingTimestampsHolder;
import com.DV.roamshield.engine.holders.RouteIncomingSMSMessage;
import com.DV.roamshield.engine.holders.UnForwardOnDeactivateWithoutConnectivityMessage;
import com.DV.roamshield.engine.holders.UnforwardInMessage;
import com.DV.roamshield.engine.queues.AcknowledgeMessageQueue;
import com.DV.roamshield.engine.queues.ActivateDeactivateQueue;
import com.DV.roamshield.engine.queues.ForwardingActiveQueue;
import com.DV.roamshield.engine.queues.ForwardingOptionsQueue;
import com.DV.roamshield.engine.queues.ReportOutgoingSMSQueue;
import com.DV.roamshield.engine.queues.SMSReceivedQueue;
import com.DV.roamshield.engine.queues.SendSMSQueue;
import com.DV.roamshield.engine.queues.SimRemovedOrChangedQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Managers differ only in engineType: all of them write into the same preferences file, so two
 * managers built for the same type read and write the very same keys and see each other's writes.
 */
public class SharedPreferencesManager {
    private static final String TAG = SharedPreferencesManager.class.getSimpleName();
    /**
     * Created eagerly so that init and getInstance always have a non-null object to lock on;
     * getInstance reads only its context and preferencesName, and its own engineType stays null.
     */
    private static volatile SharedPreferencesManager instance = new SharedPreferencesManager();
    private static final String LIST_SEPARATOR = ",";
    /**
     * These strings are the persisted key names (after the type prefix), so changing any of their
     * values makes earlier stored data unreachable under the new name.
     */
    private static final String SUDID = "sudid";
    private static final String HSIM = "hsim";
    private static final String STATE = "state";
    private static final String FORWARD = "forward";
    private static final String DID = "did";
    private static final String ROAMING = "roaming";
    private static final String KEY_CELL_ID = "cellId";
    /**
     * KEY_MESSAGE, KEY_ICCID and KEY_DEACTIVATE_NO_INTERNET_COMMAND are written and read together
     * as one unforward-on-deactivate record; KEY_ICCID is a different key from
     * KEY_UNFORWARD_ICCID.
     */
    private static final String KEY_MESSAGE = "KEY_MESSAGE";
    private static final String KEY_ICCID = "KEY_ICCID";
    private static final String KEY_FETCH_PERIOD = "key_fetch_period";
    private static final String KEY_DEASTINATIONS = "destinations";
    private static final String KEY_REGION_CODE = "regionCode";
    private static final String KEY_MSISDN = "msisdn";
    private static final String KEY_UNFORWARD_DELAY = "key_unforward_delay";
    private static final String KEY_UNFORWARD_ICCID = "key_unforward_iccid";
    private static final String KEY_LONG_CALL_COUNT_FROM_LAST_PROMPT = "longCallsFromLastPrompt";
    private static final String KEY_NEXT_RATE_DATE = "nextRateDate";
    private static final String KEY_CALL_TIME_FROM_LAST_PROMPT = "callTimeFromLastPrompt";
    private static final String KEY_LAST_MCC = "lastMCC";
    private static final String KEY_HOME_MCC = "homeMCC";
    private static final String KEY_LAST_GEO_LOCATION = "lastGeoLocation";
    private static final String KEY_LAST_VISITED_GEO_FENCE = "lastVisitedGeofence";
    private static final String KEY_FORCED_LOCATION_TIMESTAMP = "forcedLocationTimestamp";
    private static final String KEY_ROUTE_TO_APP = "routeToApp";
    private static final String KEY_ROUTE_TO_DEVICE = "routeToDevice";
    private static final String KEY_ROUTE_TO_RMS = "routeToRMS";
    private static final String KEY_RPSL_CFI = "rpslCfi";
    private static final String KEY_RPSL_PROCESSED = "rpslProcessed";
    private static final String KEY_RPSL_NUMBER_UDID_MAP = "rpslNumberUdidMap";
    private static final String KEY_RPSL_RINGING_TIMESTAMPS_UDID_MAP = "rpslRingingTimestampsUdidMap";
    private static final String KEY_RPSL_SEND_IMMIDIATELY = "rpslSendImmidiately";
    private static final String KEY_RPSL_INCOMING_NUMBER = "rpslIncomingNumber";
    private static final String KEY_SPEED_CALL = "speedCall";
    private static final String KEY_SPEED_CALL_URL = "speedCallUrl";
    private static final String KEY_SPEED_CALL_PORT = "speedCallPort";
    private static final String KEY_SPEED_CALL_BLOB = "speedCallBlob";
    private static final String KEY_SPEED_CALL_KEY = "speedCallKey";
    private static final String KEY_SPEED_CALL_IV = "speedCallIV";
    private static final String KEY_APP_VERSION_CODE = "appVersionCode";
    private static final String KEY_WIFI_SCAN_RESULTS_AVAILABLE = "isWifiScanResultsAvailable";
    private static final String KEY_FORWARDING_OPTIONS = "forwardingOptions";
    private static final String KEY_SPEED_CALL_LOCAL_PORT = "speedCallLocalPort";
    private static final String KEY_CALLER_UDIDS = "callerUdids";
    private static final String KEY_WIFI_CONNECTIONS = "wifiConnections";
    private static final String KEY_DEACTIVATE_NO_INTERNET_COMMAND = "deactivate_no_internet_command";
    private static final String KEY_REPORT_CALLS_MESSAGE = "key_report_calls_message";
    private static final String KEY_FENCE_MESSAGE = "fence_message";
    private static final String KEY_INTERRUPT_USSD_TIMEOUT = "interruptUssdTimeout";
    private static final String KEY_AB_PARAMS = "abParams";
    private static final String CLIENT_SERVER_TIME_TO_SEND = "clientServerTimeToSend";
    private static final String CLIENT_SERVER_TIME_DELTA = "clientServerTimeDelta";
    private static final String VIBRATE_MESSAGE_SENT = "vibrateMessageSent";
    private static final String TUTORIAL_SEEN = "tutorialSeen";
    private static final String ADD_LANDLINE_SCREEN_TO_SHOW = "addLAndlineScreenToShow";
    private static final String SHOW_ADD_SCREEN = "showAddScreen";
    /**
     * Null until init; every helper calls getSharedPreferences on it, so a manager obtained before
     * init keeps this null and cannot store or restore anything.
     */
    private Context context = null;
    /**
     * Prepended to every key by the helpers, which is what separates the engines' key spaces
     * inside the single file.
     */
    private volatile EngineType engineType = null;

    /**
     * Used only until init replaces it with the package name; managers copied before init keep
     * this value.
     */
    private String preferencesName = "talralix";

    /**
     * Leaves every field at its default; getInstance fills context, preferencesName and engineType
     * right after construction.
     */
    protected SharedPreferencesManager() {

    }

    /**
     * Mutates the shared instance in place, so only managers obtained after this call pick up the
     * new context and file name; earlier copies keep what they had.
     */
    public static void init(final Context context) {
        synchronized (instance) {
            instance.context = context;
            instance.preferencesName = instance.context.getPackageName();

        }
    }

    /**
     * Returns a manager with the shared instance's context and preferences name and its own
     * engineType. Since every key is prefixed with the type, a later getInstance call for another
     * type leaves this one's namespace as it is.
     */
    public static SharedPreferencesManager getInstance(final EngineType type) {
        if (instance == null) {
            throw new RuntimeException("You need to run init() method first of all");
        }

        // Copying under the same lock init holds means the context and the file name both come
        // from one completed init call rather than one from each of two.
        synchronized (instance) {
            SharedPreferencesManager typed = new SharedPreferencesManager();
            typed.context = instance.context;
            typed.preferencesName = instance.preferencesName;
            typed.engineType = type;
            return typed;
        }
    }

    /**
     * Returns a manager for the REGULAR type; callers that got one for another type keep theirs.
     */
    public static SharedPreferencesManager getInstance() {
        return getInstance(EngineType.REGULAR);
    }

    /**
     * Replaces the object that later getInstance calls copy from; managers already handed out are
     * unaffected.
     */
    public static void setInstance(final SharedPreferencesManager newInstance) {
        instance = newInstance;
    }

    /**
     * Reports only the shared instance's context, not that of any copy already handed out.
     */
    public static boolean isContextExist(){
        synchronized (instance) {
            return instance.context != null;
        }
    }

    public void storeSudid(final String value) {
        RLog.da(TAG, "storeSudid() - engineType:" + engineType + " value: " + value);
        storeString(SUDID, value);
    }

    public String restoreSudid() {
        RLog.da(TAG, "restoreSudid() - engineType:" + engineType);
        return getString(SUDID, "");
    }

    public void storeEngineState(final EngineState value) {
        RLog.da(TAG, "storeEngineState() - engineType:" + engineType + " value: " + value);
        // The enum is stored by toString and read back by valueOf, so the round trip holds only
        // while toString returns the constant's name.
        storeString(STATE, value.toString());
    }

    public EngineState restoreEngineState() {
        RLog.da(TAG, "restoreEngineState() - engineType:" + engineType);
        // With nothing stored the default WAITING_FOR_MSISDN is returned; a stored text that names
        // no constant makes valueOf throw IllegalArgumentException.
        return EngineState.valueOf(getString(STATE, EngineState.WAITING_FOR_MSISDN.toString()));
    }

    public void storeDid(final String value) {
        RLog.da(TAG, "storeDid() - engineType:" + engineType + " value: " + value);
        storeString(DID, value);
    }

    public String restoreDid() {
        RLog.da(TAG, "restoreDid() - engineType:" + engineType);
        return getString(DID, "");
    }

    public void storeForwarding(final Forward value) {
        RLog.da(TAG, "storeForwarding() - engineType:" + engineType + " value: " + value);
        storeString(FORWARD, value.toString());
    }

    public Forward restoreForwarding() {
        RLog.da(TAG, "restoreForwarding() - engineType:" + engineType);
        // Defaults to KEEP when nothing has been stored for this engine type.
        return Forward.valueOf(getString(FORWARD, Forward.KEEP.toString()));
    }

    public void storeHsim(final String value) {
        RLog.da(TAG, "storeHsim() - engineType:" + engineType + " value: " + value);
        storeString(HSIM, value);
    }

    public String restoreHsim() {
        RLog.da(TAG, "restoreHsim() - engineType:" + engineType);
        return getString(HSIM, "");
    }

    /**
     * The key is the runtime class's simple name, while the restore method reads the declared
     * class's name, so the two meet only when the passed queue is exactly an
     * ActivateDeactivateQueue.
     */
    public void storeActivateDeactivateQueue(final ActivateDeactivateQueue value) {
        RLog.da(TAG, "storeActivateDeactivateQueue() - engineType:" + engineType + " value size: " + value.getSize());
        storeString(value.getClass().getSimpleName(), value.serialize());
    }

    public ActivateDeactivateQueue restoreActivateDeactivateQueue() {
        RLog.da(TAG, "restoreActivateDeactivateQueue() - engineType:" + engineType);
        final ActivateDeactivateQueue value = new ActivateDeactivateQueue();
        final String className = ActivateDeactivateQueue.class.getSimpleName();
        final String serialized = getString(className, "");
        // An absent key and a stored empty string are treated alike: both yield a new,
        // undeserialized queue, so a queue that serializes to "" comes back as a fresh one.
        if (!serialized.equals("")) {
            value.deserialize(serialized);
        }
        return value;
    }

    /**
     * Same scheme as the other queues: stored under its class's simple name, prefixed with the
     * engine type.
     */
    public void storeForwardingActiveQueue(final ForwardingActiveQueue value) {
        RLog.da(TAG, "storeForwardingActiveQueue() - engineType:" + engineType + " value size: " + value.getSize());
        storeString(value.getClass().getSimpleName(), value.serialize());
    }

    public ForwardingActiveQueue restoreForwardingActiveQueue() {
        RLog.da(TAG, "restoreForwardingActiveQueue() - engineType:" + engineType);
        final ForwardingActiveQueue value = new ForwardingActiveQueue();
        final String className = ForwardingActiveQueue.class.getSimpleName();
        final String serialized = getString(className, "");
        if (!serialized.equals("")) {
            value.deserialize(serialized);
        }
        return value;
    }

    /**
     * Each queue class gets its own key from its class name, so the queues never overwrite one
     * another within one engine type.
     */
    public  void storeSendSMSQueue(final SendSMSQueue value) {
        RLog.da(TAG, "storeSendSMSQueue() - engineType:" + engineType + " value size: " + value.getSize());
        storeString(value.getClass().getSimpleName(), value.serialize());
    }

    public SendSMSQueue restoreSendSMSQueue() {
        RLog.da(TAG, "restoreSendSMSQueue() - engineType:" + engineType);
        final SendSMSQueue value = new SendSMSQueue();
        final String className = SendSMSQueue.class.getSimpleName();
        final String serialized = getString(className, "");
        if (!serialized.equals("")) {
            value.deserialize(serialized);
        }
        return value;
    }

    public void storeSimStateChangedQueue(final SimRemovedOrChangedQueue value) {
        RLog.da(TAG, "storeSimStateChangedQueue() - engineType:" + engineType + " value size: " + value.getSize());
        storeString(value.getClass().getSimpleName(), value.serialize());
    }

    /**
     * The key comes from the queue's class name, SimRemovedOrChangedQueue, not from this method's
     * name, so renaming the class moves where the data lives.
     */
    public SimRemovedOrChangedQueue restoreSimStateChangedQueue() {
        RLog.da(TAG, "restoreSimStateChangedQueue() - engineType:" + engineType);
        final SimRemovedOrChangedQueue value = new SimRemovedOrChangedQueue();
        final String className = SimRemovedOrChangedQueue.class.getSimpleName();
        final String serialized = getString(className, "");
        if (!serialized.equals("")) {
            value.deserialize(serialized);
        }
        return value;
    }

    public void storeUnForwardOnDeactivateWithoutConnectivity(final UnForwardOnDeactivateWithoutConnectivityMessage message){
        RLog.da(TAG, "storeUnForwardOnDeactivateWithoutConnectivity() - engineType:" + engineType );
        // Three separate commits, one per field; a failure between them leaves the stored record
        // partly updated.
        storeString(KEY_ICCID,message.getIccid());
        storeString(KEY_MESSAGE,message.getDisplayIfWrongICCID());
        storeString(KEY_DEACTIVATE_NO_INTERNET_COMMAND,message.getCommand());
    }

    public UnForwardOnDeactivateWithoutConnectivityMessage restoreUnForwardOnDeactivateWithoutConnectivity(){
        RLog.da(TAG, "restoreUnForwardOnDeactivateWithoutConnectivity() - engineType:" + engineType );
        // The constructor receives "" first, then the iccid, the message and the command; each
        // missing field comes back as "".
        return new UnForwardOnDeactivateWithoutConnectivityMessage("",getString(KEY_ICCID,""),getString(KEY_MESSAGE,""),getString(KEY_DEACTIVATE_NO_INTERNET_COMMAND,""));
    }

    /**
     * Distinct from storeForwardingOptions, which writes a plain string list under
     * KEY_FORWARDING_OPTIONS; this one writes the queue under its class name.
     */
    public void storeForwardingOptionsQueue(final ForwardingOptionsQueue value) {
        RLog.da(TAG, "storeForwardingOptionsQueue() - engineType:" + engineType + " value size: " + value.getSize());
        storeString(value.getClass().getSimpleName(), value.serialize());
    }

    public ForwardingOptionsQueue restoreForwardingOptionsQueue() {
        RLog.da(TAG, "restoreForwardingOptionsQueue() - engineType:" + engineType);
        final ForwardingOptionsQueue value = new ForwardingOptionsQueue();
        final String className = ForwardingOptionsQueue.class.getSimpleName();
        final String serialized = getString(className, "");
        if (!serialized.equals("")) {
            value.deserialize(serialized);
        }
        return value;
    }

    /**
     * Stored and restored through the class-name key like the other queues.
     */
    public void storeAcknowledgeMessagesQueue(final AcknowledgeMessageQueue value) {
        RLog.da(TAG, "storeAcknowledgeMessagesQueue() - engineType:" + engineType + " value size: " + value.getSize());
        storeString(value.getClass().getSimpleName(), value.serialize());
    }

    public AcknowledgeMessageQueue restoreAcknowledgeMessagesQueue() {
        RLog.da(TAG, "restoreAcknowledgeMessagesQueue() - engineType:" + engineType);
        final AcknowledgeMessageQueue value = new AcknowledgeMessageQueue();
        final String className = AcknowledgeMessageQueue.class.getSimpleName();
        final String serialized = getString(className, "");
        if (!serialized.equals("")) {
            value.deserialize(serialized);
        }
        return value;
    }

    /**
     * Three booleans are written with separate commits, in the order app, device, RMS.
     */
    public void storeRouteIncomingSMSMessage(final RouteIncomingSMSMessage value) {
        RLog.da(TAG, "storeRouteIncomingSMSMessage() - engineType:" + engineType);
        storeBoolean(KEY_ROUTE_TO_APP, value.isRouteToApp());
        storeBoolean(KEY_ROUTE_TO_DEVICE, value.isRouteToDevice());
        storeBoolean(KEY_ROUTE_TO_RMS, value.isRouteToRMS());
    }

    public RouteIncomingSMSMessage restoreRouteIncomingSMSMessage() {
        RLog.da(TAG, "restoreRouteIncomingSMSMessage() - engineType:" + engineType);
        // The constructor takes RMS, app, device in that order; with nothing stored routing to the
        // device defaults to true and the other two to false.
        final RouteIncomingSMSMessage value = new RouteIncomingSMSMessage("", getBoolean(KEY_ROUTE_TO_RMS, false), getBoolean(KEY_ROUTE_TO_APP, false), getBoolean(KEY_ROUTE_TO_DEVICE, true));
        return value;
    }

    /**
     * Written under the key SMSReceivedQueue, prefixed with the engine type.
     */
    public void storeSMSReceivedQueue(final SMSReceivedQueue value) {
        RLog.da(TAG, "storeSMSReceivedQueue() - engineType:" + engineType + " value size: " + value.getSize());
        storeString(value.getClass().getSimpleName(), value.serialize());
    }

    public SMSReceivedQueue restoreSMSReceivedQueue() {
        RLog.da(TAG, "restoreSMSReceivedQueue() - engineType:" + engineType);
        final SMSReceivedQueue value = new SMSReceivedQueue();
        final String className = SMSReceivedQueue.class.getSimpleName();
        final String serialized = getString(className, "");
        if (!serialized.equals("")) {
            value.deserialize(serialized);
        }
        return value;
    }

    public void storeUnforwardInMessage(final UnforwardInMessage value) {
        RLog.da(TAG, "storeUnforwardInMessage() - engineType:" + engineType);
        storeString(KEY_UNFORWARD_ICCID, value.getIccid());
        // The delay is kept as a long under its own key beside the iccid, and the two are written
        // with separate commits.
        storeLong(KEY_UNFORWARD_DELAY, value.getDelay());
    }

    public UnforwardInMessage restoreUnforwardInMessage() {
        RLog.da(TAG, "restoreUnforwardInMessage() - engineType:" + engineType);
        // With nothing stored, this yields a message with delay 0 and an empty iccid.
        final UnforwardInMessage value = new UnforwardInMessage("", getLong(KEY_UNFORWARD_DELAY, 0), getString(KEY_UNFORWARD_ICCID, ""));
        return value;
    }

    public void storeFetchInMessage(final FetchInMessage value) {
        RLog.da(TAG, "storeFetchInMessage() - engineType:" + engineType);
        // The period is stored as its decimal text, and the restore method passes that text
        // straight back to the constructor.
        storeString(KEY_FETCH_PERIOD, String.valueOf(value.getPeriod()));
    }

    public FetchInMessage restoreFetchInMessage() {
        RLog.da(TAG, "restoreFetchInMessage() - engineType:" + engineType);
        // An absent period comes back as the string "0", not as a number.
        final FetchInMessage value = new FetchInMessage("", getString(KEY_FETCH_PERIOD, "0"));
        return value;
    }

    /**
     * Every element is followed by the separator, so two destinations serializing to "a" and "b"
     * are stored as "a,b,", and an empty list is stored as "".
     */
    public void storeDestinations(final List<Destination> value) {
        RLog.da(TAG, "storeDestinations() - engineType:" + engineType + " value size: " + value.size());
        final StringBuilder serialized = new StringBuilder();
        for (int i = 0; i < value.size(); i++) {
            // A destination whose serialized form contains ',' would be cut into several pieces on
            // restore, so the serialized text must not contain the separator.
            serialized.append(value.get(i).serialize() + LIST_SEPARATOR);
        }
        storeString(KEY_DEASTINATIONS, serialized.toString());
    }

    public List<Destination> restoreDestinations() {
        RLog.da(TAG, "restoreDestinations() - engineType:" + engineType);
        final List<Destination> value = new ArrayList<Destination>();
        // For "a,b," the split drops the trailing empty piece and gives ["a","b"]; for "" it gives
        // a single empty piece.
        final String[] serialized = getString(KEY_DEASTINATIONS, "").split(LIST_SEPARATOR);
        for (int i = 0; i < serialized.length; i++) {
            // Empty pieces are skipped, so an empty stored string, or a destination that
            // serializes to "", adds nothing to the list.
            if (!serialized[i].equals("")) {
                final Destination dst = new Destination();
                dst.deserialize(serialized[i]);
                value.add(dst);
            }
        }
        return value;
    }

    public void storeReportCallsMessage(final ReportCallsMessage value) {
        RLog.da(TAG, "storeReportCallsMessage() - engineType:" + engineType);
        // Stored under its own fixed key rather than under a class-name key.
        storeString(KEY_REPORT_CALLS_MESSAGE,value.serialize());
    }

    public ReportCallsMessage restoreReportCallsMessage() {
        RLog.da(TAG, "restoreReportCallsMessage() - engineType:" + engineType);
        final ReportCallsMessage value = new ReportCallsMessage();
        // Unlike the queue restores, deserialize runs even when nothing is stored and then
        // receives "", so the result for a missing key depends on how ReportCallsMessage handles
        // empty input.
        value.deserialize(getString(KEY_REPORT_CALLS_MESSAGE,""));
        return value;
    }

    public void storeReportOutgoingSMSMessage(final ReportOutgoingSMSMessage outgoingSMSMessage) {
        RLog.da(TAG, "storeReportOutgoingSMSMessage() - engineType:" + engineType);
        // Keyed by the runtime class name, which matches the restore only for an exact
        // ReportOutgoingSMSMessage; this key is distinct from the ReportOutgoingSMSQueue key.
        storeString(outgoingSMSMessage.getClass().getSimpleName(), outgoingSMSMessage.serialize());
    }

    public ReportOutgoingSMSMessage restoreReportOutgoingSMSMessage() {
        RLog.da(TAG, "restoreReportOutgoingSMSMessage() - engineType:" + engineType);
        final ReportOutgoingSMSMessage outgoingSMSMessage = new ReportOutgoingSMSMessage();
        final String className = outgoingSMSMessage.getClass().getSimpleName();
        final String serialized = getString(className, "");
        // TextUtils.isEmpty covers both "" and null, so an absent or empty value returns the
        // freshly constructed message.
        if (!TextUtils.isEmpty(serialized)) {
            outgoingSMSMessage.deserialize(serialized);
        }
        return outgoingSMSMessage;
    }

    public void storeReportOutgoingSMSQueue(final ReportOutgoingSMSQueue value) {
        RLog.da(TAG, "storeReportOutgoingSMSQueue() - engineType:" + engineType + " value size: " + value.getSize());
        // Uses the class literal for the key, so the store and the restore name the same key even
        // for a subclass instance.
        storeString(ReportOutgoingSMSQueue.class.getSimpleName(), value.serialize());
    }

    public ReportOutgoingSMSQueue restoreReportOutgoingSMSQueue() {
        RLog.da(TAG, "restoreReportOutgoingSMSQueue() - engineType:" + engineType);
        final ReportOutgoingSMSQueue value = new ReportOutgoingSMSQueue();
        final String className = ReportOutgoingSMSQueue.class.getSimpleName();
        final String serialized = getString(className, "");
        if (!serialized.equals("")) {
            value.deserialize(serialized);
        }
        return value;
    }

    public void storeIsRoaming(final boolean value) {
        RLog.da(TAG, "storeIsRoaming() - engineType:" + engineType + " value: " + value);
        storeBoolean(ROAMING, value);
    }

    public boolean restoreIsRoaming() {
        RLog.da(TAG, "restoreIsRoaming() - engineType:" + engineType);
        // An absent key reads as not roaming.
        return getBoolean(ROAMING, false);
    }

    public void storeLastCellId(final int value) {
        RLog.da(TAG, "storeLastCellId() - engineType:" + engineType + " value: " + value);
        storeInt(KEY_CELL_ID, value);
    }

    public int restoreLastCellId() {
        RLog.da(TAG, "restoreLastCellId() - engineType:" + engineType);
        // 0 is returned when nothing was stored, so a stored 0 cannot be told apart from an unset
        // cell id.
        return getInt(KEY_CELL_ID, 0);
    }

    public void storeLastForcedLocationUpdateTimestamp(final long value) {
        RLog.da(TAG, "storeLastForcedLocationUpdateTimestamp() - engineType:" + engineType + " value: " + value);
        storeLong(KEY_FORCED_LOCATION_TIMESTAMP, value);
    }

    public long restoreLastForcedLocationUpdateTimestamp() {
        RLog.da(TAG, "restoreLastForcedLocationUpdateTimestamp() - engineType:" + engineType);
        // Returns 0 until a timestamp has been stored.
        return getLong(KEY_FORCED_LOCATION_TIMESTAMP, 0);
    }

    public void storeLastMCC(final String value) {
        RLog.da(TAG, "storeLastMCC() - engineType:" + engineType + " value: " + value);
        storeString(KEY_LAST_MCC, value);
    }

    public String restoreLastMCC() {
        RLog.da(TAG, "restoreLastMCC() - engineType:" + engineType);
        return getString(KEY_LAST_MCC, "");
    }

    public void storeHomeMCC(final String value) {
        RLog.da(TAG, "storeHomeMCC() - engineType:" + engineType + " value: " + value);
        storeString(KEY_HOME_MCC, value);
    }

    public String restoreHomeMCC() {
        RLog.da(TAG, "restoreHomeMCC() - engineType:" + engineType);
        return getString(KEY_HOME_MCC, "");
    }

    public void storeRpslCfi(final boolean value) {
        RLog.da(TAG, "storeRpslCfi() - engineType:" + engineType + " value: " + value);
        storeBoolean(KEY_RPSL_CFI, value);
    }

    public boolean restoreRpslCfi() {
        RLog.da(TAG, "restoreRpslCfi() - engineType:" + engineType);
        // These RPSL flags default to false when absent, except the send-immediately flag, which
        // defaults to true.
        return getBoolean(KEY_RPSL_CFI, false);
    }

    public void storeRpslProcessed(final boolean value) {
        RLog.da(TAG, "storeRpslProcessed() - engineType:" + engineType + " value: " + value);
        storeBoolean(KEY_RPSL_PROCESSED, value);
    }

    public boolean restoreRpslProcessed() {
        RLog.da(TAG, "restoreRpslProcessed() - engineType:" + engineType);
        return getBoolean(KEY_RPSL_PROCESSED, false);
    }

    public void storeRpslSendImmidiately(final boolean value) {
        RLog.da(TAG, "storeRpslSendImmidiately() - engineType:" + engineType + " value: " + value);
        storeBoolean(KEY_RPSL_SEND_IMMIDIATELY, value);
    }

    public boolean restoreRpslSendImmidiately() {
        RLog.da(TAG, "restoreRpslSendImmidiately() - engineType:" + engineType);
        // True when nothing is stored, so sending immediately is the behaviour until false is
        // stored.
        return getBoolean(KEY_RPSL_SEND_IMMIDIATELY, true);
    }

    public void storeRpslIncomingNumber(final String value) {
        RLog.da(TAG, "storeRpslIncomingNumber() - engineType:" + engineType + " value: " + value);
        storeString(KEY_RPSL_INCOMING_NUMBER, value);
    }

    public String restoreRpslIncomingNumber() {
        RLog.da(TAG, "restoreRpslIncomingNumber() - engineType:" + engineType);
        return getString(KEY_RPSL_INCOMING_NUMBER, "");
    }

    /**
     * Serialized as "key=value;" per entry in the TreeMap's sorted key order, e.g.
     * {"1"="a","2"="b"} becomes "1=a;2=b;". Keys must contain neither '=' nor ';' and values must
     * not contain ';'; values may contain '=' because the restore splits on the first '=' only.
     */
    public void storeRpslNumberUdidMap(TreeMap<String, String> map) {
        RLog.da(TAG, "storeRpslNumberUdidMap() - engineType:" + engineType);
        StringBuilder str = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            str.append(entry.getKey()).append("=").append(entry.getValue()).append(";");
        }
        storeString(KEY_RPSL_NUMBER_UDID_MAP, str.toString());
    }

    public TreeMap<String, String> restoreRpslNumberUdidMap() {
        RLog.da(TAG, "restoreRpslNumberUdidMap() - engineType:" + engineType);
        TreeMap<String, String> map = new TreeMap<String, String>();
        String str = getString(KEY_RPSL_NUMBER_UDID_MAP, "");
        RLog.da(TAG, "restoreRpslNumberUdidMap() - string: " + str);
        // An empty or absent string yields an empty map without any splitting.
        if (!TextUtils.isEmpty(str)) {
            String[] strings1 = str.split(";");
            for (String s1 : strings1) {
                String[] strings2 = s1.split("=", 2);
                // An entry with an empty value, such as "k=", splits into "k" and "", so it
                // restores as an empty value. The trailing ';' adds no empty piece, because
                // String.split drops trailing empty strings.
                map.put(strings2[0], strings2[1]);
            }
        }
        return map;
    }

    /**
     * Each entry is written as "key=" plus the holder's own serialized text plus ";", in the
     * iteration order of the map passed in. Keys must not contain '=' or ';' and the serialized
     * holder must not contain ';' or '='.
     */
    public void storeRingingTimestampsUdidMap(Map<String, RingingTimestampsHolder> map) {
        RLog.da(TAG, "storeRingingTimestampsUdidMap() - engineType:" + engineType);
        StringBuilder str = new StringBuilder();
        for (Map.Entry<String, RingingTimestampsHolder> entry : map.entrySet()) {
            str.append(entry.getKey()).append("=").append(entry.getValue().serialize()).append(";");
        }
        RLog.da(TAG, "string: " + str.toString());
        storeString(KEY_RPSL_RINGING_TIMESTAMPS_UDID_MAP, str.toString());
    }

    public Map<String, RingingTimestampsHolder> restoreRingingTimestampsUdidMap() {
        RLog.da(TAG, "restoreRingingTimestampsUdidMap() - engineType:" + engineType);
        // A HashMap, so the restored map keeps none of the stored order.
        Map<String, RingingTimestampsHolder> map = new HashMap<String, RingingTimestampsHolder>();
        String str = getString(KEY_RPSL_RINGING_TIMESTAMPS_UDID_MAP, "");
        RLog.da(TAG, "restoreRingingTimestampsUdidMap() - string: " + str);
        if (!TextUtils.isEmpty(str)) {
            String[] strings1 = str.split(";");
            for (String s1 : strings1) {
                // No split limit is given here, so any '=' inside a serialized holder would cut it
                // at the first one.
                String[] strings2 = s1.split("=");
                // Only NumberFormatException from deserialize is caught; such an entry is kept
                // under its key as a new, empty holder instead of being dropped.
                try {
                    RingingTimestampsHolder timestampsHolder = new RingingTimestampsHolder();
                    timestampsHolder.deserialize(strings2[1]);
                    map.put(strings2[0], timestampsHolder);
                } catch (NumberFormatException e) {
                    RLog.da(TAG, "restoreIncCallUdidTimestampMap() - NumberFormatException: " + e.getMessage());
                    map.put(strings2[0], new RingingTimestampsHolder());
                }
            }
        }
        return map;
    }

    public String restoreSpeedCallURL(){
        RLog.da(TAG,  "restoreSpeedCallURL() - engineType:" +  engineType);
        // Unlike most restores here, the speed-call values default to null when absent, so callers
        // must check for null.
        return getString(KEY_SPEED_CALL_URL,null);
    }

    public void storeSpeedCallURL(String speedCallUrl){
        RLog.da(TAG,  "storeSpeedCallURL() - engineType:" +  engineType);
        storeString(KEY_SPEED_CALL_URL,speedCallUrl);
    }


    /**
     * Returns the port as stored text, or null when absent; the separate local port is kept as an
     * int under another key.
     */
    public String restoreSpeedCallPort(){
        RLog.da(TAG,  "restoreSpeedCallPort() - engineType:" +  engineType);
        return getString(KEY_SPEED_CALL_PORT,null);
    }

    public void storeSpeedCallPort(String speedCallPort){
        RLog.da(TAG,  "storeSpeedCallPort() - engineType:" +  engineType);
        storeString(KEY_SPEED_CALL_PORT,speedCallPort);
    }


    /**
     * Each speed-call field has its own key and is written with its own commit, so the fields are
     * not updated together.
     */
    public String restoreSpeedCallBlob(){
        RLog.da(TAG,  "restoreSpeedCallBlob() - engineType:" +  engineType);
        return getString(KEY_SPEED_CALL_BLOB,null);
    }

    public void storeSpeedCallBlob(String speedCallBlob){
        RLog.da(TAG,  "storeSpeedCallBlob() - engineType:" +  engineType);
        storeString(KEY_SPEED_CALL_BLOB,speedCallBlob);
    }

    public String restoreSpeedCallKey(){
        RLog.da(TAG,  "restoreSpeedCallKey() - engineType:" +  engineType);
        return getString(KEY_SPEED_CALL_KEY,null);
    }

    public void storeSpeedCallKey(String speedCallKey){
        RLog.da(TAG,  "storeSpeedCallKey() - engineType:" +  engineType);
        storeString(KEY_SPEED_CALL_KEY,speedCallKey);
    }

    public String restoreSpeedCallIV(){
        RLog.da(TAG,  "restoreSpeedCallIV() - engineType:" +  engineType);
        return getString(KEY_SPEED_CALL_IV,null);
    }

    public void storeSpeedCallIV(String speedCallIV){
        RLog.da(TAG,  "storeSpeedCallIV() - engineType:" +  engineType);
        storeString(KEY_SPEED_CALL_IV,speedCallIV);
    }

    /**
     * Returns the serialized holder as stored text, or null if none; parsing it is left to the
     * caller.
     */
    public String restoreSpeedCallHolder(){
        final String serializedSpeedCall = getString(KEY_SPEED_CALL,null);
        RLog.da(TAG,  "restoreSpeedCallHolder() - engineType:" +  engineType + " serializedSpeedCall = " + serializedSpeedCall );
        return serializedSpeedCall;
    }

    public void storeSpeedCallHolder(String serializedSpeedCall){
        RLog.da(TAG,  "storeSpeedCallHolder() - engineType:" +  engineType + " serializedSpeedCall = " + serializedSpeedCall );
        storeString(KEY_SPEED_CALL,serializedSpeedCall);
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
        return getBoolean(KEY_WIFI_SCAN_RESULTS_AVAILABLE, false);
    }

    /**
     * Joined with ',' after every element, e.g. ["a","b"] becomes "a,b,"; options must not contain
     * ',' or they split apart on restore.
     */
    public void storeForwardingOptions(List<String> value) {
        RLog.da(TAG, "storeForwardingOptions() - engineType:" + engineType + " value size: " + value.size());
        StringBuilder serialized = new StringBuilder();
        for (int i = 0; i < value.size(); i++) {
            serialized.append(value.get(i) + LIST_SEPARATOR);
        }
        storeString(KEY_FORWARDING_OPTIONS, serialized.toString());
    }

    public List<String> restoreForwardingOptions() {
        RLog.da(TAG, "restoreForwardingOptions() - engineType:" + engineType);
        List<String> forwardingOptions = new ArrayList<String>();
        String[] serializedForwardingOptions = getString(KEY_FORWARDING_OPTIONS, "").split(LIST_SEPARATOR);
        for (int i = 0; i < serializedForwardingOptions.length; i++) {
            // Empty options are dropped, so ["a","","b"] round-trips as ["a","b"].
            if (!serializedForwardingOptions[i].equals("")) {
                forwardingOptions.add(serializedForwardingOptions[i]);
            }
        }
        return forwardingOptions;
    }

    public void storeSpeedCallLocalPort(int port) {
        RLog.da(TAG, "storeSpeedCallLocalPort() - engineType:" + engineType + " value: " + port);
        storeInt(KEY_SPEED_CALL_LOCAL_PORT, port);
    }

    public int restoreSpeedCallLocalPort() {
        RLog.da(TAG, "restoreSpeedCallLocalPort() - engineType:" + engineType);
        // 0 when no local port has been stored.
        return getInt(KEY_SPEED_CALL_LOCAL_PORT, 0);
    }

    public void storeIsVibrateMessageSent(final boolean sent){
        RLog.da(TAG, "storeIsVibrateMessageSent() - engineType:" + engineType + " value: " + sent);
        storeBoolean(VIBRATE_MESSAGE_SENT, sent);
    }

    public boolean restoreIsVibrateMessageSent(){
        RLog.da(TAG, "restoreSpeedCallLocalPort() - engineType:" + engineType);
        return getBoolean(VIBRATE_MESSAGE_SENT, false);
    }

    public void storeClientServerTimeDelta(final long delta){
        RLog.da(TAG, "storeClientServerTimeDelta() - engineType:" + engineType + " value: " + delta);
        storeLong(CLIENT_SERVER_TIME_DELTA, delta);
    }

    public long restoreClientServerTimeDelta(){
        RLog.da(TAG, "restoreClientServerTimeDelta() - engineType:" + engineType);
        // When the key is absent this returns 1234567890 rather than 0.
        return getLong(CLIENT_SERVER_TIME_DELTA, 1234567890);
    }

    public void storeClientServerTimeToSend(final long timeToSend){
        RLog.da(TAG, "storeClientServerTimeToSend() - engineType:" + engineType + " value: " + timeToSend);
        storeLong(CLIENT_SERVER_TIME_TO_SEND, timeToSend);
    }

    public long restoreClientServerTimeToSend(){
        RLog.da(TAG, "restoreClientServerTimeToSend() - engineType:" + engineType);
        // Absent keys yield 1234567890 here as well.
        return getLong(CLIENT_SERVER_TIME_TO_SEND, 1234567890);
    }

    public void storeInterruptUssdTimeout(final boolean value) {
        RLog.da(TAG, "storeInterruptUssdTimeout() - engineType:" + engineType + " value: " + String.valueOf(value));
        storeBoolean(KEY_INTERRUPT_USSD_TIMEOUT, value);
    }

    public boolean restoreInterruptUssdTimeout(){
        RLog.da(TAG, "restoreInterruptUssdTimeout() - engineType:" + engineType);
        // Defaults to false when nothing is stored.
        return getBoolean(KEY_INTERRUPT_USSD_TIMEOUT, false);
    }

    /**
     * Each entry is written as "tag:key=value;" with the tag taken from the value's type, e.g.
     * {"x"=true, "n"=5} gives "boolean:x=true;integer:n=5;". Any other type, and a null value, is
     * tagged "unknown", and a null is written as the text "null".
     */
    public void storeABParams(Map<String, Object> map) {
        RLog.da(TAG, "storeABParams() - engineType:" + engineType);
        StringBuilder str = new StringBuilder();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            // The instanceof tests run in the order Boolean, Integer, String, Long, so exactly one
            // tag is chosen per value.
            str.append(entry.getValue() instanceof Boolean ? "boolean:" : entry.getValue() instanceof Integer ? "integer:" : entry.getValue() instanceof String ? "string:" : entry.getValue() instanceof Long ? "long:" : "unknown:");
            str.append(entry.getKey()).append("=").append(String.valueOf(entry.getValue())).append(";");
        }
        RLog.da(TAG, "string: " + str.toString());
        storeString(KEY_AB_PARAMS, str.toString());
    }

    public Map<String, Object> restoreABParams() {
        RLog.da(TAG, "restoreABParams() - engineType:" + engineType);
        Map<String, Object> map = new HashMap<String, Object>();
        String str = getString(KEY_AB_PARAMS, "");
        RLog.da(TAG, "restoreABParams() - string: " + str);
        if (!TextUtils.isEmpty(str)) {
            String[] strings1 = str.split(";");
            for (String s1 : strings1) {
                // Each entry is split at its first ':' and then its first '=', so keys must not
                // contain '=' and nothing may contain ';'. For example, "string:u=a:b;" restores u
                // as "a:b". The "string" and "unknown" tags both fall through to the last branch
                // and come back as String.
                String[] strings2 = s1.split(":", 2);
                String[] strings3 = strings2[1].split("=", 2);
                // The numeric tags are parsed with the wrapper constructors, so a stored value
                // that isn't a valid number throws NumberFormatException out of this method and no
                // map is returned.
                if (strings2[0].equals("boolean")) {
                    map.put(strings3[0], new Boolean(strings3[1]));
                } else if (strings2[0].equals("integer")) {
                    map.put(strings3[0], new Integer(strings3[1]));
                } else if (strings2[0].equals("long")) {
                    map.put(strings3[0], new Long(strings3[1]));
                } else {
                    map.put(strings3[0], strings3[1]);
                }
            }
        }
        return map;
    }

    public void storeTutorialSeen(final boolean value){
        RLog.da(TAG, "storeTutorialSeen() - engineType:" + engineType + " value: " + String.valueOf(value));
        storeBoolean(TUTORIAL_SEEN, value);
    }

    public boolean restoreTutorialSeen(){
        RLog.da(TAG, "restoreTutorialSeen() - engineType:" + engineType);
        return getBoolean(TUTORIAL_SEEN, false);
    }

    public void storeAddLandlineScreenToShow(final int value){
        RLog.da(TAG, "storeAddLandlineScreenToShow() - engineType:" + engineType + " value: " + String.valueOf(value));
        storeInt(ADD_LANDLINE_SCREEN_TO_SHOW, value);
    }

    public int restoreAddLandlineScreenToShow(){
        RLog.da(TAG, "restoreAddLandlineScreenToShow() - engineType:" + engineType);
        // Returns -1 when nothing is stored, so a stored 0 remains distinct from unset.
        return getInt(ADD_LANDLINE_SCREEN_TO_SHOW, -1);
    }

    public void storeShowAddScreen(final boolean value){
        RLog.da(TAG, "storeShowAddScreen() - engineType:" + engineType + " value: " + String.valueOf(value));
        storeBoolean(SHOW_ADD_SCREEN, value);
    }

    public boolean restoreShowAddScreen(){
        RLog.da(TAG, "restoreShowAddScreen() - engineType:" + engineType);
        // Defaults to true, so the add screen is shown until false is stored.
        return getBoolean(SHOW_ADD_SCREEN, true);
    }

    /**
     * Stored as a length key plus one indexed key per element, e.g. with the REGULAR prefix
     * "…callerUdids.length" = 2, "…callerUdids[0]" and "…callerUdids[1]". This bypasses the
     * helpers so that the removals and the new entries go into a single commit.
     */
    public void storeCallUdids(final List<String> callerUdids) {
        RLog.da(TAG, "storeCallerUdids() - engineType:" + engineType);
        SharedPreferences prefs = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        // The lock is the class object, so it is shared by managers of every engine type, not just
        // this one.
        synchronized (SharedPreferencesManager.class) {
            // Drop the previously stored entries before writing the new list
            int oldLastCallUdidSize = prefs.getInt(engineType.toString() + KEY_CALLER_UDIDS + ".length", 0);
            for (int i = 0; i < oldLastCallUdidSize; i++) {
                edit.remove(String.format("%s[%d]", engineType.toString() + KEY_CALLER_UDIDS, i));
            }
            // Removing every old index first means shrinking the list leaves no stale entries: an
            // old length of 3 and a new list of 2 removes [0]..[2], writes [0] and [1], and sets
            // the length to 2.
            edit.putInt(engineType.toString() + KEY_CALLER_UDIDS + ".length", callerUdids.size());

            for (int i = 0; i < callerUdids.size(); i++) {
                edit.putString(String.format("%s[%d]", engineType.toString() + KEY_CALLER_UDIDS, i), callerUdids.get(i));
            }
            // The commit's result is not checked here, unlike in the helpers.
            edit.commit();
        }
    }

    /**
     * Reads the length key and then each indexed key; an indexed key that is missing comes back as
     * "".
     */
    public List<String> restoreCallUdids() {
        RLog.da(TAG, "restoreCallerUdids() - engineType:" + engineType);
        SharedPreferences prefs = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        List<String> lastCallUdids = new ArrayList<String>();
        // This holds the same lock as storeCallUdids, so the length and the indexed entries are
        // not read while a store of this list is in progress.
        synchronized (SharedPreferencesManager.class) {
            // With no length stored, size is 0 and an empty list is returned.
            int size = prefs.getInt(engineType.toString() + KEY_CALLER_UDIDS + ".length", 0);
            for (int i = 0; i < size; i++)
                lastCallUdids.add(prefs.getString(String.format("%s[%d]", engineType.toString() + KEY_CALLER_UDIDS, i), ""));
            return lastCallUdids;
        }
    }

    /**
     * The region code, rate-prompt counters and MSISDN are stored and read without logging,
     * through the same prefixed helpers.
     */
    public void storeRegionCode(String regionCode){
        storeString(KEY_REGION_CODE,regionCode);
    }

    public String restoreRegionCode(){
        return getString(KEY_REGION_CODE,"");
    }

    /**
     * Both rate-prompt counters are ints that default to 0 when never stored.
     */
    public void storeLongCallCountFromLastRatePrompt(int count){
        storeInt(KEY_LONG_CALL_COUNT_FROM_LAST_PROMPT,count);
    }

    public int restoreLongCallCountFromLastRatePrompt(){
        return  getInt(KEY_LONG_CALL_COUNT_FROM_LAST_PROMPT,0);
    }

    public void storeCallTimeFromLastRatePrompt(int count){
        storeInt(KEY_CALL_TIME_FROM_LAST_PROMPT,count);
    }

    public int restoreCallTimeFromLastRatePrompt(){
        return  getInt(KEY_CALL_TIME_FROM_LAST_PROMPT,0);
    }

    /**
     * The date is stored as a raw long and comes back as 0 when never set.
     */
    public void setNextRateDate(long date){
        storeLong(KEY_NEXT_RATE_DATE,date);
    }

    public long getNextRateDate(){
        return getLong(KEY_NEXT_RATE_DATE,0);
    }


    public void storeMSISDN(String msisdn){
        storeString(KEY_MSISDN,msisdn);
    }

    /**
     * Returns "" when no MSISDN has been stored for this engine type.
     */
    public String restoreMSISDN(){
        return getString(KEY_MSISDN,"");
    }

    // Keys are prefixed with the engine type so each engine keeps its own values
    private void storeString(final String key, final String value) {
        // The file is looked up by name on every call, so a manager always uses the name it copied
        // when it was created.
        final SharedPreferences prefs = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(engineType.toString() + key, value);
        // commit writes synchronously on the calling thread and reports success; a false result is
        // only logged, never thrown, so the caller cannot tell the write failed.
        final boolean successfullyCommited = editor.commit();
        if (!successfullyCommited) {
            RLog.da(TAG, "Cannot store STRING value. key: " + key + " value: " + value);
        }
    }

    /**
     * Same prefixing and synchronous commit as storeString, for booleans.
     */
    private void storeBoolean(final String key, final boolean value) {
        final SharedPreferences prefs = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(engineType.toString() + key, value);
        final boolean successfullyCommited = editor.commit();
        if (!successfullyCommited) {
            RLog.da(TAG, "Cannot store BOOLEAN value. key: " + key + " value: " + value);
        }
    }

    /**
     * Same pattern for longs; reading the key back with a different type's getter makes
     * SharedPreferences throw ClassCastException.
     */
    private void storeLong(final String key, final long value) {
        final SharedPreferences prefs = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(engineType.toString() + key, value);
        final boolean successfullyCommited = editor.commit();
        if (!successfullyCommited) {
            RLog.da(TAG, "Cannot store LONG value. key: " + key + " value: " + value);
        }
    }

    /**
     * The default is returned only when the prefixed key is absent; a stored empty string is
     * returned as is.
     */
    private String getString(final String key, final String defaultValue) {
        final SharedPreferences prefs = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        return prefs.getString(engineType.toString() + key, defaultValue);
    }

    private boolean getBoolean(final String key, final boolean defaultValue) {
        final SharedPreferences prefs = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        return prefs.getBoolean(engineType.toString() + key, defaultValue);
    }

    private long getLong(final String key, final long defaultValue) {
        final SharedPreferences prefs = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        return prefs.getLong(engineType.toString() + key, defaultValue);
    }

    /**
     * Int values go under the same prefixed key scheme, so reading one of them with getLong or
     * getString would fail with a type mismatch.
     */
    private void storeInt(final String key, final int value) {
        final SharedPreferences prefs = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(engineType.toString() + key, value);
        final boolean successfullyCommited = editor.commit();
        if (!successfullyCommited) {
            RLog.da(TAG, "Cannot store INT value. key: " + key + " value: " + value);
        }
    }

    /**
     * Returns the caller's default when this engine type has never stored the key.
     */
    private int getInt(final String key, final int defaultValue) {
        final SharedPreferences prefs = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        return prefs.getInt(engineType.toString() + key, defaultValue);
    }

    /**
     * Unlike every other helper, the key is used exactly as given, without the engine-type prefix,
     * so a caller must pass the full stored key.
     */
    private void remove(final String key) {
        final SharedPreferences prefs = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        final boolean successfullyCommited = editor.commit();
        if (!successfullyCommited) {
            RLog.da(TAG, "Cannot remove key: " + key);
        }
    }
}
