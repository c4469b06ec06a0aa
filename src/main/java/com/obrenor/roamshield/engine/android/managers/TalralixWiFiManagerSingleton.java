/*
 * Runs a blocking WiFi scan and caches the access points found, both in this process-wide
 * singleton and in SharedPreferencesManager. performWiFiScan reuses the last list when the
 * previous successful scan ended under a minute ago, and otherwise scans, turning WiFi on for the
 * duration if it was off. It registers WiFiScanningFinishedReceiver, starts the scan, and polls
 * the results-available flag in SharedPreferencesManager until it is set or 30 s pass. Results are
 * converted by getWiFiResults(List) and read later through getWiFiResults(). The fields
 * isInProgress and lastScanningStartTime hold the state that gates repeated calls.
 */
package com.obrenor.roamshield.engine.android.managers;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.obrenor.roamshield.engine.RLog;
import com.obrenor.roamshield.engine.android.receivers.WiFiScanningFinishedReceiver;
import com.obrenor.roamshield.engine.holders.WiFiConnection;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("UnusedDeclaration")
public class TalralixWiFiManagerSingleton {

    private static final String TAG = TalralixWiFiManagerSingleton.class.getSimpleName();
    private static final String WIFI_LOCK = "TalralixWiFiManagerSingleton.WIFI_LOCK";

    /**
     * Volatile so the double-checked lookup in getInstance sees a fully constructed instance.
     */
    private static volatile TalralixWiFiManagerSingleton instance = null;

    private WiFiScanningFinishedReceiver receiver = null;
    /**
     * Cached result: null before the first scan, after tethering is detected, or when the system
     * returned no scan list at all.
     */
    private List<WiFiConnection> list = null;
    private boolean isInProgress = false;
    /**
     * Set only at the end of a successful scan, so the one-minute window counts from when results
     * were stored, not from when scanning began.
     */
    private long lastScanningStartTime = 0;

    private TalralixWiFiManagerSingleton() {
    }

    public static TalralixWiFiManagerSingleton getInstance() {
        if (instance == null) {
            synchronized (TalralixWiFiManagerSingleton.class) {
                if (instance == null) {
                    instance = new TalralixWiFiManagerSingleton();
                }
            }
        }
        return instance;
    }

    /**
     * Blocks the calling thread, in the worst case about 5 s waiting for WiFi to turn on, 30 s for
     * the flag and 3.5 s for the list.
     */
    public void performWiFiScan(Context context) {
        RLog.da(TAG, "performWiFiScan()");

        long currentTimeMillis = System.currentTimeMillis();

        // The cached list and the result flag below both come from the preferences manager, so it
        // is initialised from this context when not yet set up.
        if (!SharedPreferencesManager.isContextExist()) {
            SharedPreferencesManager.init(context);
        }

        // Example: with lastScanningStartTime 10,000 and now 50,000 the cached list is reused;
        // with the initial value 0 the window has long passed, and a stored time ahead of the
        // clock also falls through to a fresh scan.
        if (lastScanningStartTime + 1000 * 60 > currentTimeMillis &&
            lastScanningStartTime < currentTimeMillis) {

            RLog.da(TAG, "Last scan was performed less than 1 minute ago lastScanningStartTime = " +
                lastScanningStartTime + ", currentTimeMillis = " + currentTimeMillis);

            if (list == null || list.size() == 0) {
                list = SharedPreferencesManager.getInstance().restoreWiFiConnections();
            }
        } else if (isInProgress) {
            RLog.da(TAG, "Scanning in progress");
        } else {
            isInProgress = true;

            WifiManager mainWifi = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);

            WifiManager.WifiLock wifiLock =
                mainWifi.createWifiLock(WifiManager.WIFI_MODE_SCAN_ONLY, WIFI_LOCK);

            // While the device is a hotspot no scan is attempted and the cached list is cleared.
            if (checkIfTethering(mainWifi)) {
                list = null;
                isInProgress = false;
            } else {
                // The finally block releases the lock and clears isInProgress on every exit from
                // here, including the early return when WiFi cannot be enabled.
                try {
                    if (!wifiLock.isHeld()) {
                        wifiLock.acquire();
                    }

                    boolean canScanWiFi = canScanWiFi(mainWifi);
                    RLog.da(TAG, "canScanWiFi = " + canScanWiFi);

                    if (!canScanWiFi) {
                        boolean wifiEnabledByApp = false;

                        RLog.da(TAG, "Set WiFi enabled");
                        mainWifi.setWifiEnabled(true);

                        // i counts milliseconds slept, checked after each 100 ms sleep, so the
                        // loop gives up at i = 5000 after 51 sleeps, about 5.1 s.
                        for (int i = 0; ; i += 100) {
                            if (mainWifi.isWifiEnabled()) {
                                wifiEnabledByApp = true;
                                RLog.da(TAG, "WiFi enabled by app");
                                break;
                            }

                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            if (i >= 5000) {
                                wifiEnabledByApp = false;
                                RLog.da(TAG, "WiFi enable failed");
                                break;
                            }
                        }

                        // Turns WiFi back off so a failed attempt leaves the radio off as it was
                        // found.
                        if (!wifiEnabledByApp) {
                            mainWifi.setWifiEnabled(false);
                            return;
                        }
                    }

                    if (receiver == null) {
                        IntentFilter intent_filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
                        receiver = new WiFiScanningFinishedReceiver();
                        context.registerReceiver(receiver, intent_filter);
                        RLog.da(TAG, "registered WiFiScanningFinishedReceiver");
                    }

                    RLog.da(TAG, "Start scanning");
                    mainWifi.startScan();

                    //ждем результатов сканирования
                    int timeoutForWaitingForScanResultsInHalfSeconds = 60;

                    // Polls the preferences flag every 500 ms, at most 60 times (30 s). The flag
                    // is read once more afterwards to tell results from a timeout.
                    while (!SharedPreferencesManager.getInstance().restoreWiFiScanResultsAvailable() &&
                        timeoutForWaitingForScanResultsInHalfSeconds > 0) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        --timeoutForWaitingForScanResultsInHalfSeconds;
                    }

                    boolean scanResultsAvailable =
                        SharedPreferencesManager.getInstance().restoreWiFiScanResultsAvailable();

                    if (!scanResultsAvailable) {
                        RLog.da(TAG, "finished waiting WiFi scan results by timeout");
                    } else {
                        RLog.da(TAG, "finished waiting WiFi scan results");
                    }

                    if (receiver != null) {
                        try {
                            context.unregisterReceiver(receiver);
                        } catch (IllegalArgumentException e) {
                            RLog.da(TAG, e.getMessage());
                        }

                        receiver = null;
                        RLog.da(TAG, "unregistered WiFiScanningFinishedReceiver");
                    }

                    // Clearing the flag here means the next scan only proceeds on a flag set after
                    // this point, not on this scan's leftover value.
                    SharedPreferencesManager.getInstance().storeWiFiScanResultsAvailable(false);

                    // On timeout the previous list and timestamp stay unchanged, so the next call
                    // scans again.
                    if (scanResultsAvailable) {
                        List<ScanResult> scan_results = mainWifi.getScanResults();
                        int timeoutForWaitingForWifiFromNetInHalfSeconds = 0;

                        // The counter passes 6 on the seventh retry, so this waits at most about
                        // 3.5 s; on giving up, the empty or null list still goes to the
                        // conversion.
                        while (scan_results == null || scan_results.size() == 0) {
                            try {
                                Thread.sleep(500);
                                scan_results = mainWifi.getScanResults();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            timeoutForWaitingForWifiFromNetInHalfSeconds++;

                            if (timeoutForWaitingForWifiFromNetInHalfSeconds > 6 &&
                                (scan_results == null || scan_results.size() == 0)) {
                                RLog.da(TAG, "didn't get WiFi list");
                                break;
                            }
                        }

                        list = getWiFiResults(scan_results);
                        lastScanningStartTime = System.currentTimeMillis();
                        SharedPreferencesManager.getInstance().storeWiFiConnections(list);
                        RLog.da(TAG, "List size from scan: " + (list != null ? list.size() : "null"));
                    }

                    // Only disables WiFi that this call enabled; a radio that was already on stays
                    // on.
                    if (!canScanWiFi) {
                        RLog.da(TAG, "Set WiFi disabled");
                        mainWifi.setWifiEnabled(false);
                    }
                } finally {
                    wifiLock.release();
                    isInProgress = false;
                }
            }
        }
    }

    public List<WiFiConnection> getWiFiResults() {
        RLog.da(TAG, "getWiFiResults()");
        return list;
    }

    /**
     * Returns null for null input and an empty list when no access points were found, so callers
     * can tell the two apart; each entry keeps SSID, BSSID and level.
     */
    public List<WiFiConnection> getWiFiResults(List<ScanResult> scan_results) {
        RLog.da(TAG, "getWiFiResults(scan_results)");
        List<WiFiConnection> wifi_connections_list = new ArrayList<>();

        if (scan_results != null) {
            RLog.da(TAG, "Got WiFi list. Size: " + scan_results.size());

            //есть точки доступа
            if (!scan_results.isEmpty()) {
                for (ScanResult wifi : scan_results) {
                    String name = wifi.SSID;
                    String BSSID = wifi.BSSID;
                    int signal_strength = wifi.level;

                    WiFiConnection wifiConnection = new WiFiConnection(name, BSSID, signal_strength);
                    wifi_connections_list.add(wifiConnection);
                }
            }
        } else {
            RLog.da(TAG, "WiFi list is null");
            wifi_connections_list = null;
        }

        return wifi_connections_list;
    }

    private boolean canScanWiFi(WifiManager wifiManager) {
        return wifiManager.isWifiEnabled();
    }

    /**
     * Calls the hidden isWifiApEnabled by reflection; if the method is missing or the call throws,
     * the result is false and scanning proceeds.
     */
    public static boolean checkIfTethering(WifiManager wifiManager) {

        boolean tethering = false;

        try {
            Method method = wifiManager.getClass().getDeclaredMethod("isWifiApEnabled");
            method.setAccessible(true);
            tethering = ((Boolean) method.invoke(wifiManager));
        } catch (Exception ignored) {
        }

        return tethering;
    }
}
