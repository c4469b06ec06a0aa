package com.DV.roamshield.engine.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.DV.roamshield.engine.RLog;
import com.DV.roamshield.engine.android.services.TalralixPhoneStateService;

/**
 Receives phone state broadcasts and starts TalralixPhoneStateService,
 passing it the call state and the time the broadcast was received.
 */
public class IncomingCallReceiver extends BroadcastReceiver {
    final static private String TAG = IncomingCallReceiver.class.getSimpleName();

    /**
     * key to pass the call state via extra of intent
     */
    public static final String EXTRA_STATE = "state";

    /**
     * key to pass the timestamp via extra of intent
     */
    public static final String EXTRA_TIMESTAMP = "timestamp";

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        RLog.da(TAG, "onReceive() - state: " + state);

        RLog.da(TAG, "onReceive() - start service TalralixPhoneState Service");
        // The explicit component sends this intent only to TalralixPhoneStateService, and the
        // service ignores any action other than this exact string.
        final Intent serviceIntent = new Intent("com.DV.roamshield.engine.PROCESS_PHONE_STATE_ACTION", null, context, TalralixPhoneStateService.class);
        // The time is taken when the broadcast arrives, so a delay in starting the service does
        // not shift it.
        serviceIntent.putExtra(EXTRA_TIMESTAMP, System.currentTimeMillis());
        // With no state in the broadcast, EXTRA_STATE is left out, and the service leaves its
        // foreground mode unchanged.
        if (state != null) {
            serviceIntent.putExtra(EXTRA_STATE, callStateToInt(state));
        }
        context.startService(serviceIntent);
        RLog.da(TAG, "onReceive() - end");
    }

    /**
     * Matches case-insensitively. Any unrecognised string gives -1, which the service handles the
     * same way as a non-ringing state.
     */
    private int callStateToInt(String state) {
        return state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE)
                ? TelephonyManager.CALL_STATE_IDLE :
                state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)
                        ? TelephonyManager.CALL_STATE_RINGING :
                        state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_OFFHOOK)
                                ? TelephonyManager.CALL_STATE_OFFHOOK
                                : -1;
    }
}
