/*
 * Reacts to phone-state broadcasts by passing the call state to MuteManager, with the incoming
 * number when ringing and as off-hook otherwise. It then starts TalralixPhoneStateService with the
 * current time and, when a state string is present, its numeric TelephonyManager value.
 */
package com.obrenor.roamshield.engine.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.obrenor.roamshield.engine.RLog;
import com.obrenor.roamshield.engine.android.media.MuteManager;
import com.obrenor.roamshield.engine.android.services.TalralixPhoneStateService;
import com.obrenor.roamshield.engine.enums.CallStatus;

public class IncomingCallReceiver extends BroadcastReceiver {

    private static final String TAG = IncomingCallReceiver.class.getSimpleName();

    /**
     * Extra keys under which the receive time and the numeric call state are put on the service
     * intent.
     */
    public static final String EXTRA_TIMESTAMP = "timestamp";
    public static final String EXTRA_STATE = "state";

    public IncomingCallReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        RLog.da(TAG, "onReceive() - state: " + state);

        if (state != null && state.equals(TelephonyManager.EXTRA_STATE_RINGING)){

            final String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

            MuteManager manager = MuteManager.getInstance(context, incomingNumber);
                manager.handleStatus(callStateToInt(state), CallStatus.RINGING);

        } else {

            // Any state other than ringing, including IDLE or a missing state, is reported to
            // MuteManager as off-hook, with no number.
            MuteManager manager = MuteManager.getInstance(context, null);
            manager.handleStatus(callStateToInt(TelephonyManager.EXTRA_STATE_OFFHOOK), null);
        }

        RLog.da(TAG, "onReceive() - start service TalralixPhoneState Service");
        Intent serviceIntent = new Intent("com.talralix.roamshield.engine.PROCESS_PHONE_STATE_ACTION", null,
                context,
                TalralixPhoneStateService.class);
            serviceIntent.putExtra(EXTRA_TIMESTAMP, System.currentTimeMillis());
            // The service intent always carries the timestamp but carries the state only when the
            // broadcast had one.
            if(state != null)
                serviceIntent.putExtra(EXTRA_STATE, callStateToInt(state));

        context.startService(serviceIntent);
        RLog.da(TAG, "onReceive() - end");
    }

    /**
     * Maps the strings "IDLE", "RINGING" and "OFFHOOK" (case-insensitive, matching the
     * TelephonyManager EXTRA_STATE values) to CALL_STATE constants, and any other string to -1;
     * the argument must be non-null.
     */
    private int callStateToInt(String callState) {
        int state = -1;

        if(callState.equalsIgnoreCase("IDLE"))
            state = TelephonyManager.CALL_STATE_IDLE;
        else if(callState.equalsIgnoreCase("RINGING"))
            state = TelephonyManager.CALL_STATE_RINGING;
        else if(callState.equalsIgnoreCase("OFFHOOK"))
            state = TelephonyManager.CALL_STATE_OFFHOOK;

        return state;
    }
}
