/*
 * Handles the phone-state intents that IncomingCallReceiver sends, first adjusting foreground mode
 * and then handing the call timestamp to a worker thread. On a ringing state the service may go to
 * the foreground with a notification and adds one JVM shutdown hook; any other known state leaves
 * the foreground. Each valid intent starts a thread. The thread that wins tryStart prepares a
 * Looper, gets the engine's ISystem, registers a TalralixPhoneStateListener for call-state events
 * and then blocks in Looper.loop until onDestroy quits that looper. While that worker runs, later
 * intents only pass a new timestamp to the existing listener.
 */
package com.DV.roamshield.engine.android.services;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.DV.roamshield.engine.RLog;
import com.DV.roamshield.engine.android.listeners.TalralixPhoneStateListener;
import com.DV.roamshield.engine.android.receivers.IncomingCallReceiver;
import com.DV.roamshield.engine.interfaces.ITalralixApplication;
import com.DV.roamshield.engine.interfaces.ITalralixEngine;
import com.DV.roamshield.engine.interfaces.ISystem;

public class TalralixPhoneStateService extends Service {

    final static private String TAG = TalralixPhoneStateService.class.getSimpleName();

    private static final int NOTIFICATION_ID = 1234567;

    /**
     * Static, so it is shared by every instance and thread in the process. tryStart sets it, and
     * the worker clears it when it fails or when its loop ends.
     */
    public static volatile boolean isInProgress = false;

    /**
     * Volatile because the worker thread writes it and the main thread reads it in onDestroy.
     */
    private volatile TalralixPhoneStateListener phoneStateListener = null;

    private Thread shutdownHook = null;

    /**
     * Set to the worker thread's looper. Quitting it in onDestroy makes Looper.loop return, which
     * lets the worker thread finish.
     */
    private volatile Looper workerLooper = null;

    /**
     * The synchronized check-and-set means that when two worker threads race, only one gets true
     * and registers the listener.
     */
    private static synchronized boolean tryStart() {
        if (isInProgress) {
            return false;
        }
        isInProgress = true;
        return true;
    }

    /**
     * Unregistering the listener before quitting the looper means no more call-state callbacks are
     * queued to a thread that is ending.
     */
    @Override public void onDestroy() {
        if (phoneStateListener != null) {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        if (workerLooper != null) {
            workerLooper.quit();
        }
        if (shutdownHook != null) {
            Runtime.getRuntime().removeShutdownHook(shutdownHook);
        }
        super.onDestroy();
    }

    @Override public IBinder onBind(Intent intent) {
        return null;
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        RLog.da(TAG, "onStartCommand() - action is " + intent.getAction());
        processIntent(intent);

        // Not sticky: if the process is killed, the system does not recreate the service to
        // redeliver the intent.
        return START_NOT_STICKY;
    }

    private void processIntent(final Intent intent) {
        // Intents with any other action are dropped before any foreground or worker-thread work is
        // done.
        if (!intent.getAction().equals("com.DV.roamshield.engine.PROCESS_PHONE_STATE_ACTION")) {
            RLog.da(TAG, "Error. Cannot process intent, because action is " + intent.getAction());
            return;
        }

        if (intent.hasExtra(IncomingCallReceiver.EXTRA_STATE)) {
            int state = intent.getIntExtra(IncomingCallReceiver.EXTRA_STATE, -1);
            // any state other than ringing (including unknown, -1) leaves foreground mode
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                // Only a package name ending in "bettercalls" gets the foreground notification.
                // For other packages, a ringing state still adds the shutdown hook.
                if (getApplicationInfo().packageName != null && getApplicationInfo().packageName.endsWith("bettercalls")) {
                    // create notification
                    NotificationCompat.Builder b = new NotificationCompat.Builder(TalralixPhoneStateService.this)
                            .setSmallIcon(getApplicationInfo().logo)
                            .setContentTitle("iChoose")
                            .setWhen(0);

                    Notification notification;
                    // From API 16 the builder's build() is used. Older releases use
                    // getNotification() and first set a content intent that wraps an empty Intent.
                    if (Build.VERSION.SDK_INT >= 16) {
                        notification = b.build();
                    } else {
                        Intent emptyIntent = new Intent();
                        PendingIntent pi = PendingIntent.getActivity(TalralixPhoneStateService.this, 0, emptyIntent, 0);
                        b.setContentIntent(pi);
                        notification = b.getNotification();
                    }
                    // display notification
                    RLog.da(TAG, "startForeground");
                    startForeground(NOTIFICATION_ID, notification);
                }

                // One hook is added for the life of the service and removed at destroy.
                if (shutdownHook == null) {
                    // On JVM shutdown the hook takes the service out of the foreground and removes
                    // its notification.
                    shutdownHook = new Thread() {
                        @Override
                        public void run() {
                            RLog.da(TAG, "stopForeground");
                            TalralixPhoneStateService.this.stopForeground(true);
                        }
                    };
                    Runtime.getRuntime().addShutdownHook(shutdownHook);
                }

            } else {
                RLog.da(TAG, "stopForeground");
                stopForeground(true);
            }
        }

        // Defaults to 0 if the extra is missing, but IncomingCallReceiver always puts the receive
        // time in it.
        final long timestamp = intent.getLongExtra(IncomingCallReceiver.EXTRA_TIMESTAMP, 0);
        RLog.da(TAG, "got timestamp from extra: " + timestamp);

        // This runs on a separate thread because Looper.loop blocks its thread for as long as the
        // listener stays registered.
        new Thread(new Runnable() {
            @Override
            public void run() {
                RLog.da(TAG, "isInProgress=" + String.valueOf(isInProgress));
                if (tryStart()) {
                    final Application app = getApplication();
                    if (app instanceof ITalralixApplication) {
                        final Context context = getApplicationContext();
                        boolean registered = false;
                        try {
                            Looper.prepare();
                            RLog.da(TAG, "Looper prepared");
                            workerLooper = Looper.myLooper();

                            ITalralixApplication talralixApplication = (ITalralixApplication) app;
                            ITalralixEngine engine = talralixApplication.getTalralixEngine(context);
                            // Returning inside the try still runs the finally block. Since
                            // registered is still false, the loop is skipped, and the flag has
                            // already been cleared here so a later intent can retry.
                            if (engine == null) {
                                RLog.da(TAG, "Error. Engine is null.");
                                isInProgress = false;
                                return;
                            } else {
                                ISystem system = engine.getSystem();
                                if (system == null) {
                                    RLog.da(TAG, "Error. System is null.");
                                    isInProgress = false;
                                    return;
                                } else {
                                    if (phoneStateListener == null) {
                                        phoneStateListener = new TalralixPhoneStateListener(system);
                                    }
                                    // The timestamp is set before listen, so it is already in
                                    // place for the first callback.
                                    phoneStateListener.setIncomingCallTimestamp(timestamp);
                                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                                    int events = PhoneStateListener.LISTEN_CALL_STATE;
                                    tm.listen(phoneStateListener, events);
                                    RLog.da(TAG, "registered TalralixPhoneStateListener");
                                    registered = true;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // loop() blocks this thread, dispatching listener callbacks until its
                            // looper quits. It runs only once the listener has been registered.
                            if (registered) {
                                Looper.loop();
                            }
                        }
                        // Reached once the looper has been quit by onDestroy, or once a failure
                        // has been caught.
                        RLog.da(TAG, "Finished processIntent()");
                        isInProgress = false;
                    } else {
                        RLog.da(TAG, "Error. Application is not an instance of ITalralixApplication");
                        isInProgress = false;
                    }
                } else if (phoneStateListener != null) {
                    // The registered listener keeps running; only the timestamp is new.
                    phoneStateListener.setIncomingCallTimestamp(timestamp);
                }
            }
        }).start();

    }
}
