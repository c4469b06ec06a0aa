/*
 * Turns telephony call-state callbacks into CallStatus events (RINGING, ANSWERED, STOPPED_RINGING)
 * and reports each one to every engine in the system on its own thread. Each ringing call gets a
 * random UUID; its number-to-id link is saved through SharedPreferencesManager and reloaded at the
 * start of every callback, while ringingMap keeps the numbers rung since the last idle state in
 * memory only. A static table of last-accepted times per status drops a repeated status that
 * arrives within two seconds of the previous one. incomingCallTimestamp is captured on a ringing
 * callback or via setIncomingCallTimestamp and cleared after each engine is informed.
 * Forwarding-indicator changes are saved and passed on as in the call-state path, on a new thread
 * per engine.
 */
package com.DV.roamshield.engine.android.listeners;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.DV.roamshield.engine.RLog;
import com.DV.roamshield.engine.android.managers.SharedPreferencesManager;
import com.DV.roamshield.engine.enums.CallStatus;
import com.DV.roamshield.engine.enums.EngineType;
import com.DV.roamshield.engine.holders.RingingTimestampsHolder;
import com.DV.roamshield.engine.interfaces.ITalralixEngine;
import com.DV.roamshield.engine.interfaces.ISystem;
import com.DV.roamshield.engine.runnable.CallStateInformer;
import com.DV.roamshield.engine.runnable.ForwardingChangesInformer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class TalralixPhoneStateListener extends PhoneStateListener {

    ///////////////////////////////////////////////
    // Variables
    ///////////////////////////////////////////////

    /** Tag for logs */
    private static final String TAG = TalralixPhoneStateListener.class.getSimpleName();

    /**
     * Debounce window in milliseconds. Example: RINGING accepted at t=10000; another RINGING at
     * 11500 gives 9500 < 10000 and is skipped, while one at 12500 gives 10500, not below 10000,
     * and is accepted.
     */
    private static final long INTERVAL = 2000L;

    /** The system. */
    private ISystem system;

    /**
     * Static, so the last-accepted times are shared by every instance of this listener. Starting
     * each at 0 lets the first event of each status pass, since the current time minus 2000 is far
     * above 0. STOPPED_RINGING is one slot shared by the idle path and the off-hook path that has
     * a last call.
     */
    private static volatile Map<String, Long> callStatusMap = new
            HashMap<String, Long>() {
                private static final long serialVersionUID = -6671373381448294998L;

                {
                    put(CallStatus.RINGING.toString(), 0L);
                    put(CallStatus.ANSWERED.toString(), 0L);
                    put(CallStatus.STOPPED_RINGING.toString(), 0L);
                    put(CallStatus.REJECTED.toString(), 0L);
                }
            };

    /**
     * Phone number to call UUID; replaced by the persisted copy on each callback, so any change
     * must be saved at once through the helper methods below to survive.
     */
    private volatile TreeMap<String, String> numberUdidMap = new TreeMap<String, String>();
    /**
     * Numbers rung since the last idle state, sorted by number; pollLastEntry in the off-hook path
     * takes the entry with the highest number in string order.
     */
    private volatile TreeMap<String, String> ringingMap = new TreeMap<String, String>();
    /**
     * Null and 0 both mean no timestamp captured yet; onCallStateChanged treats them alike, while
     * setIncomingCallTimestamp treats only null as empty.
     */
    private volatile Long incomingCallTimestamp = null;

    ///////////////////////////////////////////////
    // Constructors
    ///////////////////////////////////////////////

    /**
     * Constructor. Create and initialize Talralix phone state listener.
     * @param system the system.
     */
    public TalralixPhoneStateListener(ISystem system) {
        this.system = system;
        if (this.system == null) {
            throw new RuntimeException("System cannot be null");
        }
    }

    ///////////////////////////////////////////////
    // Methods
    ///////////////////////////////////////////////

    @Override
    public void onCallForwardingIndicatorChanged(boolean cfi) {
        // Same save-then-inform order as the forwarding listener: processed flag and indicator are
        // stored before any engine thread starts.
        SharedPreferencesManager.getInstance().storeRpslProcessed(true);
        SharedPreferencesManager.getInstance().storeRpslCfi(cfi);

        boolean sendImmediately = SharedPreferencesManager.getInstance().restoreRpslSendImmidiately();
        RLog.da(TAG, "onCallForwardingIndicatorChanged: " + cfi + ", timestamp: " + System.currentTimeMillis());

        Iterator<Map.Entry<String, ITalralixEngine>> iterator = system.getEngineMap().entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ITalralixEngine> item = iterator.next();
            ITalralixEngine engine = item.getValue();
            if (engine != null) {
                informEngineAboutForwardingChanges(engine, cfi, sendImmediately);
            }
        }
    }


    /**
     * 	0	 CALL_STATE_IDLE
     * 	1	 CALL_STATE_RINGING - someone calls to us - ringing !!
     * 	2	 CALL_STATE_OFFHOOK If we are receive - answer the incoming call or initiate an outgoing call.
     */
    @Override
    public void onCallStateChanged(int currentCallState, String incomingNumber) {

        RLog.da(TAG, "onCallStateChanged() - state: " + currentCallState + " incomingNumber: " + incomingNumber);
        long currentTimestamp = System.currentTimeMillis();

        // keep an already set timestamp; otherwise record it only for a ringing call
        if (incomingCallTimestamp == null || incomingCallTimestamp.compareTo(0L) == 0) {
            // Example: a first RINGING callback at t=5000 with the field null stores 5000; a first
            // OFFHOOK callback stores 0 instead, which the next callback again treats as unset.
            incomingCallTimestamp = currentCallState == TelephonyManager.CALL_STATE_RINGING ? currentTimestamp : 0L;
            RLog.da(TAG, "onCallStateChanged() - store current time for incCallTimestamp: " + incomingCallTimestamp);
        }

        // A hidden caller gives a null number; using "" keeps it usable as a TreeMap key, which
        // with natural ordering does not accept null.
        String incNum = incomingNumber == null ? "" : incomingNumber;
        SharedPreferencesManager.getInstance(EngineType.REGULAR).storeRpslIncomingNumber(incNum);
        // Reloads the saved map, discarding whatever this instance held in memory.
        numberUdidMap = SharedPreferencesManager.getInstance().restoreRpslNumberUdidMap();

        switch (currentCallState) {

            // call ended - report stopped ringing for the remembered numbers
            case TelephonyManager.CALL_STATE_IDLE:

                RLog.da("___call_state", "TelephonyManager.CALL_STATE_IDLE");

                RLog.da(TAG, "onCallStateChanged() currentTimestamp: " + currentTimestamp +
                        " call status: " + CallStatus.STOPPED_RINGING.toString() +
                        " lastTimestamp: " + callStatusMap.get(CallStatus.STOPPED_RINGING.toString()));

                // Uses the STOPPED_RINGING slot that the off-hook path also sets, so an off-hook
                // STOPPED_RINGING at 10000 makes an idle callback at 11000 skip; it then breaks
                // before clearing the maps, and the entries remain for the next idle.
                if ((currentTimestamp - INTERVAL) <
                        callStatusMap.get(CallStatus.STOPPED_RINGING.toString())) {
                    RLog.da(TAG, "skipped " + CallStatus.STOPPED_RINGING.toString() +
                            " state: " + currentCallState);
                    break;
                }

                callStatusMap.put(CallStatus.STOPPED_RINGING.toString(), currentTimestamp);

                Iterator<Map.Entry<String, String>> nuIterator = numberUdidMap.entrySet().iterator();
                while (nuIterator.hasNext()) {
                    Map.Entry<String, String> item = nuIterator.next();
                    String number = item.getKey();
                    String udid = item.getValue();
                    // Entries with an empty number, such as hidden callers stored as "" when
                    // ringing, never get a STOPPED_RINGING report.
                    if (number == null || number.equals(""))
                        continue;

                    // A number matching the last rejected one, compared with any '+' removed, gets
                    // no STOPPED_RINGING; the stored rejected number is then cleared so it
                    // suppresses only one entry. getLastRejectedNumber is dereferenced directly,
                    // so it must not return null.
                    if (number.replace("+", "").equals(system.getLastRejectedNumber().replace("+",""))) {
                        system.setLastRejectedNumber("");
                        continue;
                    }

                    Iterator<Map.Entry<String, ITalralixEngine>> neIterator = system.getEngineMap().entrySet().iterator();
                    while (neIterator.hasNext()) {
                        Map.Entry<String, ITalralixEngine> ne = neIterator.next();
                        ITalralixEngine engine = ne.getValue();
                        if (engine != null) {
                            RLog.da(TAG, "--- before inform engine about call state | CALL_STATE_IDLE");
                            informEngineAboutCallState(engine, number, CallStatus.STOPPED_RINGING, udid);
                        }
                    }
                }
                // After reporting, both maps are emptied and the empty number map is saved, so the
                // next call starts with no remembered numbers.
                setNumberUdidMap(new TreeMap<String, String>());
                ringingMap = new TreeMap<String, String>();

                break;

            // someone is calling to us
            case TelephonyManager.CALL_STATE_RINGING:

                RLog.da("___call_state", "TelephonyManager.CALL_STATE_RINGING");

                RLog.da(TAG, "onCallStateChanged() currentTimestamp: " + currentTimestamp +
                        " call status: " + CallStatus.RINGING.toString() +
                        " lastTimestamp: " + callStatusMap.get(CallStatus.RINGING.toString()));

                // Debounced against the RINGING slot only, so a ringing event just after an idle
                // or answer still passes.
                if ((currentTimestamp - INTERVAL) < callStatusMap.get(CallStatus.RINGING.toString())) {
                    RLog.da(TAG, "skipped " + CallStatus.RINGING.toString() +
                            " state: " + currentCallState);
                    break;
                }

                callStatusMap.put(CallStatus.RINGING.toString(), currentTimestamp);

                UUID uuid = UUID.randomUUID();
                if( uuid == null ){
                    RLog.da( TAG, "uuid is null");
                }

                // One UUID ties the call together: the same id goes into the saved number map, the
                // in-memory ringing map, the saved ringing-timestamps map and the RINGING report.
                // A second ring from the same number replaces that number's id in both maps.
                putIntoNumberUdidMap(incNum, uuid.toString());
                ringingMap.put(incNum, uuid.toString());
                // The timestamp is non-null here: either it was set just above to this callback's
                // time or it already held an earlier nonzero value, such as one given to
                // setIncomingCallTimestamp. It is read before the engine loop, because informing
                // the first engine resets it to null.
                putIntoRiningTimestampsUdidMap(uuid.toString(), incomingCallTimestamp);


                Iterator<Map.Entry<String, ITalralixEngine>> iterator = system.getEngineMap().entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, ITalralixEngine> i = iterator.next();
                    ITalralixEngine engine = i.getValue();
                    if (engine != null) {
                        RLog.da(TAG, "--- before inform engine about call state | CALL_STATE_RINGING");
                        informEngineAboutCallState(engine, incNum, CallStatus.RINGING, uuid.toString());
                    }
                }
                break;

            // the incoming call was answered or an outgoing call started
            case TelephonyManager.CALL_STATE_OFFHOOK:

                RLog.da(TAG + " ___call_state", "TelephonyManager.CALL_STATE_OFFHOOK");

                CallStatus callStatus;
                String number;
                String udid;

                // With no last call recorded the off-hook state is reported as ANSWERED; otherwise
                // it is reported as STOPPED_RINGING for that last call.
                if (system.getLastCall() == null) {
                    RLog.da(TAG, "onCallStateChanged() currentTimestamp: " + currentTimestamp +
                            " call status: " + CallStatus.ANSWERED.toString() +
                            " lastTimestamp: " + callStatusMap.get(CallStatus.ANSWERED.toString()));

                    if ((currentTimestamp - INTERVAL) <
                            callStatusMap.get(CallStatus.ANSWERED.toString())) {
                        RLog.da(TAG, "skipped " + CallStatus.ANSWERED.toString() +
                                " state: " + currentCallState);
                        break;
                    }

                    callStatusMap.put(CallStatus.ANSWERED.toString(), currentTimestamp);
                    callStatus = CallStatus.ANSWERED;
                    // Takes and removes one rung number; with nothing rung since the last idle,
                    // the current incoming number is reported with an empty id.
                    Map.Entry<String, String> item = ringingMap.pollLastEntry();
                    number = item == null ? incNum : item.getKey();
                    udid = item == null ? "" : item.getValue();
                } else {
                    RLog.da(TAG, "onCallStateChanged() currentTimestamp: " + currentTimestamp +
                            " call status: " + CallStatus.STOPPED_RINGING.toString() +
                            " lastTimestamp: " + callStatusMap.get(CallStatus.STOPPED_RINGING.toString()));

                    if ((currentTimestamp - INTERVAL) <
                            callStatusMap.get(CallStatus.STOPPED_RINGING.toString())) {
                        RLog.da(TAG, "skipped " + CallStatus.STOPPED_RINGING.toString() +
                                " state: " + currentCallState);
                        break;
                    }

                    callStatusMap.put(CallStatus.STOPPED_RINGING.toString(), currentTimestamp);
                    callStatus = CallStatus.STOPPED_RINGING;
                    number = system.getLastCall() == null ? "" : system.getLastCall();
                    // The last call is cleared and its number removed from the saved map, so the
                    // same call is not reported again at the next idle.
                    system.setLastCall(null);
                    // A number with no saved id is reported with an empty id rather than null.
                    udid = numberUdidMap.get(number) == null ? "" : numberUdidMap.get(number);
                    removeFromNumberUdidMap(number);

                }

                Iterator<Map.Entry<String, ITalralixEngine>> it = system.getEngineMap().entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, ITalralixEngine> i = it.next();
                    ITalralixEngine engine = i.getValue();
                    if (engine != null) {
                        RLog.da(TAG, "--- before inform engine about call state | CALL_STATE_OFFHOOK");
                        informEngineAboutCallState(engine, number, callStatus, udid);
                    }
                }
                break;
            default:
                break;
        }

        super.onCallStateChanged(currentCallState, incomingNumber);
    }

    /**
     * Call this method when we need to inform engine about forwarding changes.
     * @param engine the engine.
     * @param forwardingActive current status.
     * @param sendImmediately whether the change should be sent immediately.
     */
    private void informEngineAboutForwardingChanges(ITalralixEngine engine, boolean forwardingActive, boolean sendImmediately) {
        // One thread per engine, started without waiting, as in the call-state reports.
        new Thread(new ForwardingChangesInformer(engine, forwardingActive, sendImmediately)).start();
    }

    /**
     * Call this method when we need to inform engine about call state.
     * @param engine the engine.
     * @param callNumber incoming number.
     * @param callStatus current status.
     */
    private void informEngineAboutCallState(ITalralixEngine engine, String callNumber,
                                            CallStatus callStatus, String callUdid) {
        RLog.da(TAG, "informEngineAboutCallState() engineType: " + engine.getEngineType().toString() +
                " inc-timestamp: " + incomingCallTimestamp + " callStatus: " + callStatus.toString());
        // The informer thread is given number, status and id only; incomingCallTimestamp appears
        // in the log above but is not passed on.
        new Thread(new CallStateInformer(engine, callNumber, callStatus, callUdid)).start();

        // Cleared after each engine, so when several engines exist only the first log line shows
        // the captured time, and the next callback captures a new one.
        incomingCallTimestamp = null;
    }

    /**
     * Save number and his udid in memory
     * @param map
     */
    private void setNumberUdidMap(TreeMap<String, String> map) {
        numberUdidMap = map;
        // Replaces the field and saves it in one step, keeping the saved copy that each callback
        // reloads equal to memory.
        SharedPreferencesManager.getInstance().storeRpslNumberUdidMap(numberUdidMap);
    }

    /**
     * Method to put number and his udid into number-udid map
     * @param phone
     * @param udid
     */
    private void putIntoNumberUdidMap(String phone, String udid) {
        numberUdidMap.put(phone,udid);
        // Saved immediately because the next callback overwrites the field with the saved copy.
        SharedPreferencesManager.getInstance().storeRpslNumberUdidMap(numberUdidMap);
    }

    /**
     * Method to remove number and his udid from number-udid map
     * @param phone
     */
    private void removeFromNumberUdidMap(String phone) {
        numberUdidMap.remove(phone);
        // Removing a number that is not present still writes the map to storage.
        SharedPreferencesManager.getInstance().storeRpslNumberUdidMap(numberUdidMap);
    }

    public void setIncomingCallTimestamp(Long v) {
        // Only a null field is filled; a field holding 0 counts as set here and ignores the call,
        // though onCallStateChanged later replaces that 0 on a ringing callback.
        if (incomingCallTimestamp == null) {
            incomingCallTimestamp = v;
            RLog.da(TAG, "setIncomingCallTimestamp: " + v);
        } else {
            RLog.da(TAG, "setIncomingCallTimestamp: already exist " + incomingCallTimestamp);
        }
    }

    private void putIntoRiningTimestampsUdidMap(String udid, Long timestamp) {
        RLog.da(TAG, "putIntoRiningTimestampsUdidMap() key: " + udid + " | value: " + timestamp);
        // Read, add and write back the whole saved map; each ringing call adds one entry under its
        // UUID, and no code in this class removes entries.
        Map<String, RingingTimestampsHolder> map = SharedPreferencesManager.getInstance().restoreRingingTimestampsUdidMap();
        map.put(udid, new RingingTimestampsHolder(udid, timestamp));
        SharedPreferencesManager.getInstance().storeRingingTimestampsUdidMap(map);
    }
}
