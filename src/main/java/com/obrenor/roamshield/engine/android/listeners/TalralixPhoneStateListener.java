/*
 * Tracks incoming calls from telephony call-state callbacks and reports RINGING, ANSWERED and
 * STOPPED_RINGING events to every non-null engine, each on its own thread through
 * CallStateInformer. Each ringing call gets a random UUID, stored per number in ringingMap and in
 * numberUdidMap. numberUdidMap is persisted through SharedPreferencesManager and reloaded on every
 * state change, so IDLE and OFFHOOK can report the UUID that was given when the call rang. A
 * static per-status timestamp map drops a repeat of the same status that comes within two seconds.
 * Forwarding-indicator changes are stored and passed on to the engines, and a cell-location change
 * starts the location intent service.
 */
package com.obrenor.roamshield.engine.android.listeners;

import android.content.Intent;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.obrenor.roamshield.engine.RLog;
import com.obrenor.roamshield.engine.android.managers.SharedPreferencesManager;
import com.obrenor.roamshield.engine.android.media.MuteManager;
import com.obrenor.roamshield.engine.android.services.TalralixLocationIntentService;
import com.obrenor.roamshield.engine.enums.CallStatus;
import com.obrenor.roamshield.engine.enums.EngineType;
import com.obrenor.roamshield.engine.holders.RingingTimestampsHolder;
import com.obrenor.roamshield.engine.interfaces.ITalralixEngine;
import com.obrenor.roamshield.engine.interfaces.ISystem;
import com.obrenor.roamshield.engine.runnable.CallStateInformer;
import com.obrenor.roamshield.engine.runnable.ForwardingChangesInformer;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class TalralixPhoneStateListener extends PhoneStateListener {
    
    private static final String TAG = TalralixPhoneStateListener.class.getSimpleName();
    
    private ISystem system;
    
    /**
     * This is the debounce window in milliseconds: a status is skipped when now minus 2000 is
     * still below its last handled time. For example, RINGING handled at 10000 and seen again at
     * 11500 gives 9500 < 10000, so it is skipped; at 12500 it gives 10500, so it is handled.
     */
    private static final long INTERVAL = 2000;
    
    /**
     * Maps phone number to call UUID. The field is overwritten from preferences on each state
     * change, and each change goes through a helper that writes it back.
     */
    private volatile TreeMap<String, String> numberUdidMap = new TreeMap<String, String>();
    /**
     * Kept only in memory: the numbers that rang since the last IDLE, which OFFHOOK uses to pick
     * the answered call.
     */
    private volatile TreeMap<String, String> ringingMap = new TreeMap<String, String>();
    /**
     * The time the current call started ringing; null or 0 means none is pending. It is reset to
     * null after each engine notification.
     */
    private volatile Long incomingCallTimestamp = null;
    
    // last handled timestamp per call status
    private static volatile Map<String, Long> callStatusMap = new HashMap<String, Long>(){
        
        private static final long serialVersionUID = -6671373381448294998L;
    {
        // The map is static, so all listener instances share these timestamps. Seeding each status
        // with 0 means the first event of each status is never debounced, and get never returns
        // null when it is unboxed in the comparisons below.
        put(CallStatus.RINGING.toString(), 0L);
        put(CallStatus.ANSWERED.toString(), 0L);
        put(CallStatus.STOPPED_RINGING.toString(), 0L);
        put(CallStatus.REJECTED.toString(), 0L);
    }};

    public TalralixPhoneStateListener(ISystem system) {
        this.system = system;
        // The check fails at construction, since every callback reads the system's engine map or
        // context.
        if (this.system == null) {
            throw new RuntimeException("System cannot be null");
        }
    }
    
    @Override
    public void onCallForwardingIndicatorChanged(boolean cfi) {
        // The processed flag and indicator are stored before any informer thread starts, so the
        // threads run with the new value already in preferences.
        SharedPreferencesManager.getInstance().storeRpslProcessed(true);
        SharedPreferencesManager.getInstance().storeRpslCfi(cfi);
        boolean sendImmidiately = SharedPreferencesManager.getInstance().restoreRpslSendImmidiately();
        RLog.da(TAG, "onCallForwardingIndicatorChanged: " 
                    + cfi 
                    + ", timestamp: " 
                    + System.currentTimeMillis());
        Map<String, ITalralixEngine> engineMap = system.getEngineMap();
        for (Map.Entry<String, ITalralixEngine> item : engineMap.entrySet()) {
            ITalralixEngine engine = item.getValue();
            if (engine != null) {
                informEngineAboutForwardingChanges(engine, cfi, sendImmidiately);
            }
        }
    }
    
    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        RLog.da(TAG, "onCallStateChanged() - state: " 
                + state 
                + " incomingNumber: " 
                + incomingNumber
                );
        // if incCallTimestamp is empty or zero - store current time when ringing, otherwise store zero-time
        long currentTimestamp = System.currentTimeMillis();
        // A pending time, for example one given through setIncomingCallTimestamp, is kept. A
        // non-ringing state stores 0, which still counts as empty at the next callback. Example:
        // IDLE stores 0, then RINGING at 5000 stores 5000.
        if (incomingCallTimestamp==null || incomingCallTimestamp.compareTo(0L)==0) {
            incomingCallTimestamp = state == TelephonyManager.CALL_STATE_RINGING ? 
                    currentTimestamp : 0L;
            RLog.da(TAG, "onCallStateChanged() - store current time for incCallTimestamp: " + incomingCallTimestamp);
        } 
        // Mute handling runs for every state. The status passed is RINGING only while ringing and
        // null otherwise.
        MuteManager muteMgr = MuteManager.getInstance(system.getContext(), incomingNumber);
        CallStatus callStatus_ = state == TelephonyManager.CALL_STATE_RINGING ? CallStatus.RINGING : null;
        muteMgr.handleStatus(state, callStatus_);
        Map<String, ITalralixEngine> engineMap;
        engineMap = system.getEngineMap();
        for (Map.Entry<String, ITalralixEngine> item : engineMap.entrySet()) {
            ITalralixEngine engine = item.getValue();
            if (engine != null) {
                RLog.da(TAG, " --- update destinations' overlay");
                // On every state except RINGING, each engine gets a destinations-overlay update
                // with false and null arguments; the log line above is still written while
                // ringing.
                if (state != TelephonyManager.CALL_STATE_RINGING) {
                    engine.performUpdateDestinationsOverlay(false, null, null, null);
                }
            }
        }
        // A null number becomes the empty string, which is then both the stored number and the map
        // key for a ringing call that has no number.
        String incomingNum = incomingNumber==null ? "" : incomingNumber;
        SharedPreferencesManager.getInstance(EngineType.REGULAR).storeRpslIncomingNumber(incomingNum);
        String callStatus;
        String lastCall;
        // Reloading the persisted map makes UUIDs assigned in earlier callbacks available to the
        // IDLE and OFFHOOK branches.
        numberUdidMap = SharedPreferencesManager.getInstance().restoreRpslNumberUdidMap();
        switch (state) {
        // The incoming call has stopped (answered, declined, ignored)
        case TelephonyManager.CALL_STATE_IDLE:
            RLog.da("___call_state", "TelephonyManager.CALL_STATE_IDLE");
            RLog.da(TAG, "onCallStateChanged() " 
                        + "currentTimestamp: " 
                        + currentTimestamp
                        + " " 
                        + "call status: " 
                        + CallStatus.STOPPED_RINGING.toString() 
                        + " lastTimestamp: " 
                        + callStatusMap.get(CallStatus.STOPPED_RINGING.toString())); 
            // This uses the STOPPED_RINGING timestamp, which the OFFHOOK branch for a known last
            // call also updates, so an IDLE soon after that OFFHOOK is skipped.
            if ((currentTimestamp-INTERVAL) < callStatusMap.get(CallStatus.STOPPED_RINGING.toString())) {
                RLog.da(TAG, "skipped " + CallStatus.STOPPED_RINGING.toString() + " state: " + state);
                break;
            }
            // The time is recorded before any engine is told, so a repeat within the window is
            // skipped even when this pass reports nothing.
            callStatusMap.put(CallStatus.STOPPED_RINGING.toString(), currentTimestamp);
            for (Map.Entry<String, String> entry : numberUdidMap.entrySet()) {
                String lastCallCandidate = entry.getKey();
                String udidCandidate = entry.getValue();
                // Entries with an empty number are never reported.
                if (lastCallCandidate==null || lastCallCandidate.equals("")) {
                    continue;
                }
                // A number equal to the system's last rejected number, ignoring '+' signs, is
                // skipped and the rejected number is reset to empty. Because of that reset, at
                // most one entry is consumed per pass. Example: key +4412 matches rejected 4412.
                if (lastCallCandidate.replace("+", "").equals(system.getLastRejectedNumber().replace("+", ""))) {
                    system.setLastRejectedNumber("");
                    continue;
                }
                engineMap = system.getEngineMap();
                for (Map.Entry<String, ITalralixEngine> item : engineMap.entrySet()) {
                    ITalralixEngine engine = item.getValue();
                    // inform all engines
                    if (engine != null) {
                        RLog.da(TAG, "--- before inform engine about call state | CALL_STATE_IDLE");
                        // Each remaining number is reported to every engine as STOPPED_RINGING
                        // with its own UUID.
                        informEngineAboutCallState(engine, lastCallCandidate, CallStatus.STOPPED_RINGING, udidCandidate);
                    }
                }
            }
            // Both maps are emptied once the call ends, and the empty numberUdidMap is persisted;
            // ringingMap is not persisted.
            setNumberUdidMap(new TreeMap<String, String>());
            ringingMap = new TreeMap<String, String>();
            break;
        // A new call arrived and is ringing or waiting. In the latter case, another call is already active.
        case TelephonyManager.CALL_STATE_RINGING:
            RLog.da("___call_state", "TelephonyManager.CALL_STATE_RINGING");
            RLog.da(TAG, "onCallStateChanged() " 
                    + "currentTimestamp: " 
                    + currentTimestamp
                    + " " 
                    + "call status: " 
                    + CallStatus.RINGING.toString() 
                    + " lastTimestamp: " 
                    + callStatusMap.get(CallStatus.RINGING.toString())); 
            // A second RINGING within 2 s, as with a waiting call, gets no UUID and is not
            // reported.
            if ((currentTimestamp-INTERVAL) < callStatusMap.get(CallStatus.RINGING.toString())) {
                RLog.da(TAG, "skipped " + CallStatus.RINGING.toString() + " state: " + state);
                break;
            }
            callStatusMap.put(CallStatus.RINGING.toString(), currentTimestamp);
            lastCall = incomingNum;
            // A fresh UUID per ringing event ties the RINGING report, the ringing timestamp and
            // the later ANSWERED or STOPPED_RINGING report together.
            UUID callUuid = UUID.randomUUID();
            if (callUuid == null) {
                RLog.da(TAG, "uuid is null");
            }
            putIntoNumberUdidMap(lastCall, callUuid.toString());
            ringingMap.put(lastCall, callUuid.toString());
            // incomingCallTimestamp is non-null here: the block at the top set it to now for
            // RINGING if it was empty. This matters because it is unboxed when it is stored.
            putIntoRiningTimestampsUdidMap(callUuid.toString(), incomingCallTimestamp);
            Map<String, ITalralixEngine> engineMap1 = system.getEngineMap();
            for (Map.Entry<String, ITalralixEngine> item1 : engineMap1.entrySet()) {
                ITalralixEngine engine1 = item1.getValue();
                // inform all engines
                if (engine1 != null) {
                    RLog.da(TAG, "--- before inform engine about call state | CALL_STATE_RINGING");
                    informEngineAboutCallState(engine1, lastCall, CallStatus.RINGING, callUuid.toString());
                }
            }
            break;
        // An incoming call was answered
        case TelephonyManager.CALL_STATE_OFFHOOK:
            RLog.da(TAG + " ___call_state", "TelephonyManager.CALL_STATE_OFFHOOK");
            
            String callKey = "";
            String udidKey = "";
            
            // With no last call on the system, OFFHOOK is treated as answering a ringing call.
            // Otherwise it ends the system's last call and is reported as STOPPED_RINGING.
            if ( system.getLastCall() == null ) {
                RLog.da(TAG, "onCallStateChanged() " 
                        + "currentTimestamp: " 
                        + currentTimestamp
                        + " " 
                        + "call status: " 
                        + CallStatus.ANSWERED.toString() 
                        + " lastTimestamp: " 
                        + callStatusMap.get(CallStatus.ANSWERED.toString())); 
                if ((currentTimestamp-INTERVAL) < callStatusMap.get(CallStatus.ANSWERED.toString())) {
                    RLog.da(TAG, "skipped " + CallStatus.ANSWERED.toString() + " state: " + state);
                    break;
                }
                callStatusMap.put(CallStatus.ANSWERED.toString(), currentTimestamp);
                callStatus = CallStatus.ANSWERED.toString();
                // get data from ringing list
                Map.Entry<String, String> ringingItem = ringingMap.pollLastEntry();
                if (ringingItem != null) {
                    callKey = ringingItem.getKey();
                    udidKey = ringingItem.getValue();
                } else {
                    // When nothing is ringing, the number from this callback is reported with an
                    // empty UUID.
                    callKey = incomingNum;
                }
            } else {
                RLog.da(TAG, "onCallStateChanged() " 
                        + "currentTimestamp: " 
                        + currentTimestamp
                        + " " 
                        + "call status: " 
                        + CallStatus.STOPPED_RINGING.toString() 
                        + " lastTimestamp: " 
                        + callStatusMap.get(CallStatus.STOPPED_RINGING.toString())); 
                if ((currentTimestamp-INTERVAL) < callStatusMap.get(CallStatus.STOPPED_RINGING.toString())) {
                    RLog.da(TAG, "skipped " + CallStatus.STOPPED_RINGING.toString() + " state: " + state);
                    break;
                }
                callStatusMap.put(CallStatus.STOPPED_RINGING.toString(), currentTimestamp);
                callStatus = CallStatus.STOPPED_RINGING.toString();
                // Clearing the last call sends a following OFFHOOK down the answered branch.
                callKey = system.getLastCall()==null ? "" : system.getLastCall();
                system.setLastCall(null);
                udidKey = numberUdidMap.get(callKey)==null ? "" : numberUdidMap.get(callKey);
                // Removing the number keeps the next IDLE from reporting this call again as
                // STOPPED_RINGING.
                removeFromNumberUdidMap(callKey);
            }
            Map<String, ITalralixEngine> engineMap2= system.getEngineMap();
            for (Map.Entry<String, ITalralixEngine> item : engineMap2.entrySet()) {
                ITalralixEngine engine = item.getValue();
                // inform all engines
                if (engine != null) {
                    RLog.da(TAG, "--- before inform engine about call state | CALL_STATE_OFFHOOK");
                    // callStatus is always set when control reaches here, because each branch
                    // above either assigns it or breaks out of the switch.
                    informEngineAboutCallState(engine, callKey, callStatus.equals(CallStatus.STOPPED_RINGING.toString()) 
                            ? CallStatus.STOPPED_RINGING : CallStatus.ANSWERED, udidKey);
                }
            }
            break;
        }
        super.onCallStateChanged(state, incomingNumber);
    }
    
    @Override
    public void onCellLocationChanged(CellLocation location) {
        super.onCellLocationChanged(location);
        RLog.da(TAG, "onCellLocationChanged() start service for location updates");
        // Each cell change starts the location intent service for the REGULAR engine type, passed
        // as an extra keyed by the EngineType class's simple name.
        Intent intent = new Intent(
                "com.talralix.roamshield.engine.UPDATE_LOCATION_ACTION", 
                null, 
                system.getContext(), 
                TalralixLocationIntentService.class);
        intent.putExtra(
                EngineType.class.getSimpleName(), 
                EngineType.REGULAR.toString());
        system.getContext().startService(intent);
    }

    private void informEngineAboutForwardingChanges(ITalralixEngine engine, boolean cfi, boolean sendImmidiately) {
        new Thread(new ForwardingChangesInformer(engine, cfi, sendImmidiately)).start();
    }
    
    private void informEngineAboutCallState(ITalralixEngine engine, String incomingNumber, CallStatus callState, String callUdid) {
        RLog.da(TAG, "informEngineAboutCallState() " 
                + "engineType: "
                + engine.getEngineType().toString()
                + " "
                + "inc-timestamp: "
                + incomingCallTimestamp
                + " "
                + "callStatus: "
                + callState.toString()
                );
        new Thread(new CallStateInformer(engine, incomingNumber, callState, callUdid)).start();
        // The reset happens after each thread starts. With several engines, only the first log
        // line shows the ringing time, and the next state change can record a fresh one.
        incomingCallTimestamp = null;
    }
    
    /**
     * Each of the three helpers writes the whole map back to preferences, so the reload at the
     * next state change sees the change.
     */
    private void setNumberUdidMap(TreeMap<String, String> newMap) {
        numberUdidMap = newMap;
        SharedPreferencesManager.getInstance().storeRpslNumberUdidMap(numberUdidMap);
    }
    
    private void putIntoNumberUdidMap(String key, String value) {
        numberUdidMap.put(key, value);
        SharedPreferencesManager.getInstance().storeRpslNumberUdidMap(numberUdidMap);
    }
    
    private void removeFromNumberUdidMap(String key) {
        numberUdidMap.remove(key);
        SharedPreferencesManager.getInstance().storeRpslNumberUdidMap(numberUdidMap);
    }
    
    /**
     * This reads the persisted UUID-to-holder map, modifies it and stores it again; the timestamp
     * must be non-null because it is unboxed.
     */
    private void putIntoRiningTimestampsUdidMap(String key, Long timestamp) {
        RLog.da(TAG, "putIntoRiningTimestampsUdidMap() " 
                + "key: " 
                + key
                + " | "
                + "value: "
                + timestamp
                );
        Map<String, RingingTimestampsHolder> ringingtTimestampsUdidMap = SharedPreferencesManager
                .getInstance()
                    .restoreRingingTimestampsUdidMap();
        RingingTimestampsHolder holder = new RingingTimestampsHolder(key, timestamp.longValue());
        ringingtTimestampsUdidMap.put(key, holder);
        SharedPreferencesManager.getInstance().storeRingingTimestampsUdidMap(ringingtTimestampsUdidMap);
    }

    /**
     * This sets the time only while it is null. An existing value, even 0, is kept and only
     * logged, although the state-change handler later replaces a 0.
     */
    public void setIncomingCallTimestamp(Long timestamp) {
        if (incomingCallTimestamp == null) {
            incomingCallTimestamp = timestamp;
            RLog.da(TAG, "setIncomingCallTimestamp: " 
                    + timestamp);
        } else {
            RLog.da(TAG, "setIncomingCallTimestamp: " 
                    + "already exist " 
                    + incomingCallTimestamp);
        }
    }

}
