/*
 * On a Wi-Fi scan-results broadcast, logs how many networks the scan returned and records in the
 * default SharedPreferencesManager instance that scan results are available.
 */
package com.obrenor.roamshield.engine.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.obrenor.roamshield.engine.RLog;
import com.obrenor.roamshield.engine.android.managers.SharedPreferencesManager;

import java.util.List;

public class WiFiScanningFinishedReceiver extends BroadcastReceiver {

    private static final String TAG = WiFiScanningFinishedReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        RLog.da(TAG, "received intent with action: " + intent.getAction());
        // The action is compared case-insensitively, and the intent must carry an action, since it
        // is dereferenced directly.
        if (intent.getAction().equalsIgnoreCase(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            List<ScanResult> results = wifiManager.getScanResults();

            RLog.da(TAG, String.format("found %d networks", results.size()));

            // Must run before getInstance so the manager has a context to write with.
            SharedPreferencesManager.init(context);
            SharedPreferencesManager.getInstance().storeWiFiScanResultsAvailable(true);
        }
    }
}
