/*
 * Schedules and cancels a repeating alarm that starts TalralixLocationIntentService with the
 * REGULAR engine type as an extra. The static isRegistered flag and stored PendingIntent make
 * register do nothing while its alarm is active and let unregister cancel that same intent; both
 * exist only in process memory.
 */
package com.obrenor.roamshield.engine.android.managers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.obrenor.roamshield.engine.RLog;
import com.obrenor.roamshield.engine.android.services.TalralixLocationIntentService;
import com.obrenor.roamshield.engine.enums.EngineType;

import java.util.Calendar;

@SuppressWarnings("UnusedDeclaration")
public class TalralixAlarmManager {

    private static final String TAG = TalralixAlarmManager.class.getSimpleName();

    /**
     * 1000 * 60 * 30 = 1,800,000 ms, one alarm every 30 minutes; being inexact, the system may
     * shift each delivery.
     */
    private static int REPEATING_INTERVAL = 1000 * 60 * 30;

    private static boolean isRegistered = false;

    private static PendingIntent pendingIntent = null;

    public static void register(Context context) {
        if (!isRegistered) {
            Calendar calendar = Calendar.getInstance();

            AlarmManager alarmManager = (AlarmManager)
                context.getSystemService(Context.ALARM_SERVICE);

            Intent intent = new Intent("com.talralix.roamshield.engine.UPDATE_LOCATION_ACTION",
                null, context, TalralixLocationIntentService.class);

            intent.putExtra(EngineType.class.getSimpleName(), EngineType.REGULAR.toString());

            pendingIntent = PendingIntent.getService(context, 999, intent, 0);

            // RTC with the current time as the start fires the first alarm right away and does not
            // wake a sleeping device.
            alarmManager.setInexactRepeating(AlarmManager.RTC, calendar.getTimeInMillis(),
                REPEATING_INTERVAL, pendingIntent);

            isRegistered = true;

            RLog.da(TAG, "registered");
        }
    }

    public static void unregister(Context context) {
        if (isRegistered && pendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager)
                    context.getSystemService(Context.ALARM_SERVICE);

            alarmManager.cancel(pendingIntent);

            pendingIntent = null;
            isRegistered = false;

            RLog.da(TAG, "unregistered");
        }
    }
}
