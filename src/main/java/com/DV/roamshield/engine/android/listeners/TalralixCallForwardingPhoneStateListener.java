/*
 * Reacts to the telephony call-forwarding indicator by saving the new state and whether it has
 * been processed, then passing it to every engine the system holds. The send-immediately flag is
 * read from saved preferences on each callback. Each engine is informed on its own new thread, so
 * the callback returns without waiting for any engine.
 */
package com.DV.roamshield.engine.android.listeners;

import android.telephony.PhoneStateListener;

import com.DV.roamshield.engine.RLog;
import com.DV.roamshield.engine.android.managers.SharedPreferencesManager;
import com.DV.roamshield.engine.interfaces.ITalralixEngine;
import com.DV.roamshield.engine.interfaces.ISystem;
import com.DV.roamshield.engine.runnable.ForwardingChangesInformer;

import java.util.Iterator;
import java.util.Map;

public class TalralixCallForwardingPhoneStateListener extends PhoneStateListener {

    ///////////////////////////////////////////////
    // Variables
    ///////////////////////////////////////////////

    /** Tag for logs */
    private static final String TAG = TalralixCallForwardingPhoneStateListener.class.getSimpleName();

    /** The system. */
    private ISystem system;

    ///////////////////////////////////////////////
    // Constructors
    ///////////////////////////////////////////////

    /**
     * Constructor. Create and initialize Talralix phone state listener.
     * @param system the system.
     */
    public TalralixCallForwardingPhoneStateListener(ISystem system) {
        this.system = system;
        // A null system is rejected here because the forwarding callback dereferences it for the
        // engine map.
        if (this.system == null) {
            throw new RuntimeException("System cannot be null");
        }
    }

    ///////////////////////////////////////////////
    // Methods
    ///////////////////////////////////////////////

    @Override
    public void onCallForwardingIndicatorChanged(boolean cfi) {
        // Both the processed flag and the indicator value are saved before any engine is told, so
        // the stored state already matches what the informer threads receive.
        SharedPreferencesManager.getInstance().storeRpslProcessed(true);
        SharedPreferencesManager.getInstance().storeRpslCfi(cfi);

        // Read fresh on every callback rather than cached, so a change to the saved flag applies
        // to the next indicator change.
        boolean sendImmediately = SharedPreferencesManager.getInstance().restoreRpslSendImmidiately();
        RLog.da(TAG, "onCallForwardingIndicatorChanged: " + cfi + ", timestamp: " + System.currentTimeMillis());

        Iterator<Map.Entry<String, ITalralixEngine>> iterator = system.getEngineMap().entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ITalralixEngine> item = iterator.next();
            ITalralixEngine engine = item.getValue();
            // Null entries in the engine map are skipped; every other engine gets its own
            // informer.
            if (engine != null) {
                informEngineAboutForwardingChanges(engine, cfi, sendImmediately);
            }
        }
    }

    /**
     * Call this method when we need to inform engine about forwarding changes.
     * @param engine the engine.
     * @param forwardingActive current status.
     */
    private void informEngineAboutForwardingChanges(ITalralixEngine engine, boolean forwardingActive, boolean sendImmediately) {
        // Starts a separate thread per engine and does not wait, so a slow engine delays no other
        // engine and does not hold up the telephony callback.
        new Thread(new ForwardingChangesInformer(engine, forwardingActive, sendImmediately)).start();
    }

}
