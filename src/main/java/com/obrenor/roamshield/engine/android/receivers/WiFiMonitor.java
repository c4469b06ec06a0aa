/*
 * Broadcast receiver that keeps the Context it receives in a field and takes no other action.
 */
package com.obrenor.roamshield.engine.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WiFiMonitor extends BroadcastReceiver {

    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;



    }
}
