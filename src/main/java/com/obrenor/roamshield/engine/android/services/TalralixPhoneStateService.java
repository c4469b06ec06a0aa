/*
 * Handles a phone-state action in a started service. While the phone rings, the service goes to
 * the foreground for package names ending in "bettercalls", and any other call state drops
 * foreground status. Each intent then spawns a thread, and the first thread to claim the static
 * isInProgress flag under the class lock registers a TalralixPhoneStateListener for cell-location
 * and call-state changes. That thread keeps its looper running so the listener receives callbacks.
 * Later intents only pass their incoming-call timestamp to the existing listener.
 */
package com.obrenor.roamshield.engine.android.services;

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

import com.obrenor.roamshield.engine.RLog;
import com.obrenor.roamshield.engine.android.listeners.TalralixPhoneStateListener;
import com.obrenor.roamshield.engine.interfaces.ITalralixApplication;
import com.obrenor.roamshield.engine.interfaces.ITalralixEngine;
import com.obrenor.roamshield.engine.interfaces.ISystem;

public class TalralixPhoneStateService extends Service {

    private static final String TAG = TalralixPhoneStateService.class.getSimpleName();

    /**
     * Passed to startForeground; stopForeground(true) removes this notification along with
     * foreground status.
     */
    private static final int NOTIFICATION_ID = 1234567;

    /**
     * Guarded by the class lock in the listener thread: true from the moment one thread claims it
     * until that thread's looper ends or setup fails.
     */
    public static volatile boolean isInProgress = false;

    /**
     * Created by the first listener thread of this service instance and reused by later ones;
     * other threads only update its timestamp.
     */
    private TalralixPhoneStateListener phoneStateListener = null;

    /**
     * Holds the JVM shutdown hook that calls stopForeground.
     */
    private Thread shutdownHook = null;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * START_NOT_STICKY: if the process is killed, the system does not recreate the service until
     * another start request arrives.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        RLog.da(TAG, "onStartCommand() - action is " + intent.getAction());

        processIntent(intent);

        return START_NOT_STICKY;
    }

    private void processIntent(Intent intent) {
        if (!intent.getAction().equals("com.talralix.roamshield.engine.PROCESS_PHONE_STATE_ACTION")) {
            RLog.da(TAG, "Error. Cannot process intent, because action is " + intent.getAction());
            return;
        }

        if (intent.hasExtra("state")) {
            // Any state other than ringing, including the -1 default, drops foreground status.
            int callState = intent.getIntExtra("state", -1);

            if(callState == TelephonyManager.CALL_STATE_RINGING)
            {
                // Foreground promotion applies only to package names ending in that suffix; the
                // hook below is registered for any package while ringing.
                if (getApplicationInfo().packageName != null && getApplicationInfo().packageName.endsWith("bettercalls")) {
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                            .setSmallIcon(getApplicationInfo().logo)
                            .setContentTitle("iChoose")
                            .setWhen(0);

                    Notification notification = null;

                    // API 16 added Builder.build(); older releases use getNotification() with an
                    // empty content intent.
                    if (Build.VERSION.SDK_INT >= 16) {
                        notification = builder.build();
                    } else {
                        PendingIntent pendingIntent = PendingIntent.getActivity(this,0,new Intent(),0);
                        builder.setContentIntent(pendingIntent);

                        notification = builder.getNotification();
                    }

                    RLog.da(TAG, "startForeground");
                    startForeground(NOTIFICATION_ID, notification);
                }

                // The hook is registered once per service instance.
                if (shutdownHook == null) {
                    shutdownHook = new Thread() {
                        @Override
                        public void run() {
                            RLog.da(TAG, "stopForeground");
                            stopForeground(true);
                        }
                    };
                    Runtime.getRuntime().addShutdownHook(shutdownHook);
                }
            } else {
                RLog.da(TAG, "stopForeground");
                stopForeground(true);
            }
        }

        // 0 when the extra is absent.
        final long timestamp = intent.getLongExtra("timestamp", 0L);
        RLog.da(TAG, "got timestamp from extra: " + timestamp);

        // Each intent starts a thread; only the one that claims isInProgress goes on to register
        // the listener.
        new Thread(new Runnable() {
            @Override
            public void run() {
                RLog.da(TAG, "isInProgress=" + String.valueOf(TalralixPhoneStateService.isInProgress));
                // The lock makes test-and-set atomic across these threads; a losing thread passes
                // its timestamp to the existing listener, or drops it if the winning thread has
                // not yet created one.
                synchronized (TalralixPhoneStateService.class) {
                    if (!TalralixPhoneStateService.isInProgress) {
                        TalralixPhoneStateService.isInProgress = true;
                    } else {
                        if (phoneStateListener != null) {
                            phoneStateListener.setIncomingCallTimestamp(timestamp);
                        }
                        return;
                    }
                }


                Application app = getApplication();
                if (!(app instanceof ITalralixApplication)) {
                    RLog.da(TAG, "Error. Application is not an instance of ITalralixApplication");
                    TalralixPhoneStateService.isInProgress = false;
                    return;
                }

                ITalralixApplication application = (ITalralixApplication) app;
                Context context = getApplicationContext();
                boolean registered = false;

                try {
                    // Gives this new thread a looper, which Looper.loop() in the finally block
                    // runs so the thread stays alive receiving listener callbacks.
                    Looper.prepare();
                    RLog.da(TAG, "Looper prepared");
                    ITalralixEngine engine = application.getTalralixEngine(context);
                    if (engine == null) {
                        RLog.da(TAG, "Error. Engine is null.");
                        TalralixPhoneStateService.isInProgress = false;
                        return;
                    }

                    ISystem system = engine.getSystem();
                    if (system == null) {
                        RLog.da(TAG, "Error. System is null.");
                        TalralixPhoneStateService.isInProgress = false;
                        return;
                    }

                    // Reused across threads of this instance; each run sets the latest timestamp
                    // before listening.
                    if (phoneStateListener == null) {
                        phoneStateListener = new TalralixPhoneStateListener(system);
                    }
                    phoneStateListener.setIncomingCallTimestamp(timestamp);

                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    // Asks for both cell-location and call-state changes with one combined mask.
                    telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CELL_LOCATION
                                    | PhoneStateListener.LISTEN_CALL_STATE);

                    RLog.da(TAG, "registered TalralixPhoneStateListener");
                    registered = true;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Early returns inside try still pass through here. loop() runs only once the
                    // listener is registered, so those returns and errors end the thread.
                    if (registered) {
                        Looper.loop();
                    }
                }

                // Reached after an error or once this looper quits; until then isInProgress stays
                // true and later intents skip this thread and only refresh the timestamp.
                RLog.da(TAG, "Finished processIntent()");
                TalralixPhoneStateService.isInProgress = false;
            }
        }).start();
    }
}
