/*
 * Reacts to changes in the call-forwarding indicator. It first stores in shared preferences that
 * the indicator was processed and what its new value is, and reads the stored send-immediately
 * flag. It then passes the value to every non-null engine in the system's engine map, each on its
 * own new thread through ForwardingChangesInformer. The system must be given at construction,
 * because every callback reads its engine map.
 */
package com.obrenor.roamshield.engine.android.listeners;

import android.telephony.PhoneStateListener;

import com.obrenor.roamshield.engine.RLog;
import com.obrenor.roamshield.engine.android.managers.SharedPreferencesManager;
import com.obrenor.roamshield.engine.interfaces.ITalralixEngine;
import com.obrenor.roamshield.engine.interfaces.ISystem;
import com.obrenor.roamshield.engine.runnable.ForwardingChangesInformer;

import java.util.Map;

public class TalralixCallForwardingPhoneStateListener extends PhoneStateListener {
    
    private static final String TAG = TalralixCallForwardingPhoneStateListener.class.getSimpleName();
    
    private ISystem system;

    public TalralixCallForwardingPhoneStateListener(
            ISystem system) {
        this.system = system;
        // The check fails at construction, so a missing system shows up there and not later as a
        // null dereference in the first callback.
        if (this.system == null) {
            throw new RuntimeException("System cannot be null");
        }
    }
    
    @Override
    public void onCallForwardingIndicatorChanged(boolean cfi) {
        // Both values are written before any informer thread starts, so the preferences already
        // hold the new indicator when those threads run.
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

    private void informEngineAboutForwardingChanges(ITalralixEngine engine, boolean cfi, boolean sendImmidiately) {
        // Each engine gets its own unjoined thread, so the callback returns without waiting, and
        // the order in which engines see the change is not fixed.
        new Thread(new ForwardingChangesInformer(engine, cfi, sendImmidiately)).start();
    }

}
