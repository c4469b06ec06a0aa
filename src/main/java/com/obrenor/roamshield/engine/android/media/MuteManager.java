/*
 * On an incoming ringing call with the ringer in normal mode, the manager solos the output stream
 * (STREAM_ALARM unless OUTPUT_STREAM_TYPE is reassigned). After 1.5 seconds on the main thread it
 * then plays the caller's custom contact ringtone, or the system default, on that stream at the
 * captured ring volume. When the call stops ringing, it stops that ringtone, lifts the solos,
 * restores the saved output volume and unregisters a volume-change receiver. handleStatus is the
 * entry point: it picks mute() or unmute(), which flip the shared static state flag and hand the
 * audio work to background threads. A lazily created ReentrantLock keeps the mute setup, the
 * delayed playback and the unmute teardown from interleaving.
 */
package com.obrenor.roamshield.engine.android.media;

import android.content.ContentUris;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.obrenor.roamshield.engine.RLog;
import com.obrenor.roamshield.engine.ab.ABParams;
import com.obrenor.roamshield.engine.android.managers.SharedPreferencesManager;
import com.obrenor.roamshield.engine.android.receivers.MediaButtonEventReceiver;
import com.obrenor.roamshield.engine.enums.CallStatus;
import com.obrenor.roamshield.engine.enums.EngineState;
import com.obrenor.roamshield.engine.holders.ReportCallsMessage;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MuteManager {

    /**
     * Public and non-final, and both runnables read it when they run, so it must not change
     * between a mute and its unmute, or the unmute would unsolo a different stream than the one
     * soloed.
     */
    public static int OUTPUT_STREAM_TYPE = AudioManager.STREAM_ALARM;

    private static final String TAG = MuteManager.class.getSimpleName();

    private static MuteManager instance = null;
    /**
     * Mute flag, 0 for not muted and 1 for mute requested; it is set on the caller's thread and
     * read by MuteRunnable and the delayed playback to notice a newer unmute.
     */
    private static int state = 0;
    /**
     * Ring volume index captured in mute(); becomes the output stream volume during playback,
     * capped at that stream's maximum.
     */
    private int ringStreamVolume;

    /**
     * -1 means no volume is saved; UnmuteRunnable restores only a value >= 0 and then resets it,
     * so a repeated teardown does not restore twice.
     */
    private static int lastOutputStreamVolume = -1;

    private Context context;
    private String incomingNumber;
    private EngineState engineState;
    /**
     * Non-null exactly while the receiver is registered, which prevents a second registration and
     * guards the unregister.
     */
    private static MediaButtonEventReceiver mediaButtonEventReceiver = null;
    private Lock lock = null;
    /**
     * Volatile because the main-thread playback writes it and the unmute thread reads and clears
     * it.
     */
    private static volatile Ringtone ringtone;
    /**
     * One-shot permission, so only one mute happens per call; only an IDLE telephony state sets it
     * back to true.
     */
    private boolean canMute = true;

    private MuteManager() {
    }

    /**
     * The first call creates the singleton and stores context and engine state, initialising
     * SharedPreferencesManager if needed; later calls only replace incomingNumber, so context and
     * engineState keep their first values.
     */
    public static MuteManager getInstance(Context context, String incomingNumber) {
        if (instance == null) {
            synchronized (MuteManager.class) {
                if (instance == null) {
                    instance = new MuteManager();
                }

                instance.context = context;
                instance.incomingNumber = incomingNumber;

                if (!SharedPreferencesManager.isContextExist()) {
                    SharedPreferencesManager.init(context);
                }

                instance.engineState = SharedPreferencesManager.getInstance().restoreEngineState();

            }
        }
        // Refreshed on every call because each call can come from a different caller.
        instance.incomingNumber = incomingNumber;
        return instance;
    }

    /**
     * Outcomes when not skipped: RINGING with state 0 and canMute mutes; RINGING with state 1 does
     * nothing; any other status with state 1 unmutes; any other status with state 0 enters the
     * first branch but its inner test fails, so nothing happens.
     */
    public void handleStatus(int telephonyState, final CallStatus callStatus) {

        if (telephonyState == TelephonyManager.CALL_STATE_IDLE) {
            canMute = true;
        }

        // With the RingSync parameter on, the reject-list result is ignored and every call goes
        // through the mute logic.
        if (shouldSkipByRejectList() && !ABParams.getInstance().getBoolean("RingSync")) {

            RLog.da(TAG, "Skip muting by rejectList. EngineState is: " + engineState.toString() + " and mute state is: " + state);

        }

        else {

            RLog.da(TAG, "callStatus: " + callStatus + " state: " + state);

            // For example, a null callStatus with state 1 fails both tests and reaches unmute(),
            // while RINGING with state 1 enters here and then does nothing.
            if ((callStatus != null && callStatus.equals(CallStatus.RINGING)) || state != 1) {

                if (callStatus != null && callStatus.equals(CallStatus.RINGING) && state == 0) {

                    if (!canMute) {
                        RLog.da(TAG, "Skip mute by flag");
                    } else {
                        mute();
                        // Cleared after muting so further RINGING callbacks in the same call, even
                        // after an unmute, do not mute again.
                        canMute = false;
                    }

                }

            } else {
                unmute();
            }

        }
    }

    @SuppressWarnings("All")
    private boolean shouldSkipByRejectList() {
        boolean retVal;
        ReportCallsMessage reportCallsMessage = SharedPreferencesManager.getInstance().restoreReportCallsMessage();
        List<String> rejectlist = reportCallsMessage.getRejectlist();
        if (!rejectlist.isEmpty()) {
            if (!TextUtils.isEmpty(incomingNumber)) {
                retVal = true;
                for (String number : rejectlist) {

                    if (incomingNumber.endsWith(number)) {
                        // Every string ends with "", so an empty entry would match any caller;
                        // entries that trim to nothing are ignored.
                        if (number.trim().length() > 0) {
                            RLog.da(TAG, "caller id is in the reject list: " + number);
                            RLog.da(TAG, "[3] " + false);
                            return false;
                        }
                    }
                }
                RLog.da(TAG, "[4] " + retVal);
            } else {
                retVal = false;
                RLog.da(TAG, "[2] " + retVal);
            }
        } else {
            retVal = true;
            RLog.da(TAG, "[1] " + retVal);
        }

        return retVal;
    }

    /**
     * The state guard makes repeated calls no-ops; the ring volume is read here, on the caller's
     * thread, before MuteRunnable solos anything.
     */
    private void mute() {

        if (state == 0) {
            state = 1;

            RLog.da(TAG, "mute()");

            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            instance.ringStreamVolume = am.getStreamVolume(AudioManager.STREAM_RING);
            RLog.da(TAG, "[0] ringStreamVolume: " + instance.ringStreamVolume);

            // Audio changes and the contacts query run off the calling thread.
            Thread muteThread = new Thread(new MuteRunnable());
            muteThread.start();
        }
    }

    /**
     * Only acts after a mute. State drops to 0 before the thread starts, so a pending delayed
     * playback that sees 0 returns without playing.
     */
    private void unmute() {

        if (state == 1) {
            state = 0;
            RLog.da(TAG, "unmute()");

            Thread unmuteThread = new Thread(new UnmuteRunnable());
            unmuteThread.start();
        }
    }

    /**
     * Two queries: PhoneLookup by number yields a contact id, then CUSTOM_RINGTONE is read from
     * that contact's URI. Returns null for an empty number, no row, or an empty ringtone string.
     */
    private Uri getContactRingtoneUri(Context ctx, String caller_id_number) {

        Uri retVal = null;

        if (!TextUtils.isEmpty(caller_id_number)) {

            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(caller_id_number));
            Cursor pCur = ctx.getContentResolver().query(
                    uri,
                    new String[]{
                            ContactsContract.PhoneLookup._ID
                    },
                    null,
                    null,
                    null);

            try {
                if (pCur != null && pCur.moveToFirst()) {

                    long contactId = pCur.getLong(
                            pCur.getColumnIndex(ContactsContract.PhoneLookup._ID));

                    // Without a match, uri stays the lookup URI and the second query runs against
                    // it unchanged.
                    uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
                }
            } finally {
                if (pCur != null) {
                    pCur.close();
                }
            }

            pCur = ctx.getContentResolver().query(
                    uri,
                    new String[]{
                            ContactsContract.Contacts.CUSTOM_RINGTONE
                    },
                    null,
                    null,
                    null);

            // The query may return null, so the cursor is closed only when one was returned.
            if (pCur != null) {
                try {
                    if (pCur.moveToFirst()) {
                        String ringtone_uri = pCur.getString(
                                pCur.getColumnIndex(ContactsContract.Contacts.CUSTOM_RINGTONE));
                        RLog.da(TAG, "customRingtone string: " + ringtone_uri);

                        if (!TextUtils.isEmpty(ringtone_uri)) {
                            retVal = Uri.parse(ringtone_uri);
                        }
                    }
                } finally {
                    pCur.close();
                }
            }
        }

        return retVal;
    }

    @SuppressWarnings("deprecation")
    private class MuteRunnable implements Runnable {

        @Override
        public void run() {
            RLog.da(TAG, "MuteRunnable.run()");

            final AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Local to this run and captured by the delayed playback, which plays only if the solo
            // here actually happened.
            final AtomicBoolean isMuted = new AtomicBoolean(false);

            // check ringer mode
            int ringerMode = am.getRingerMode();

            RLog.da(TAG, "RingerMode: " + ringerMode);

            switch (ringerMode) {
                case AudioManager.RINGER_MODE_NORMAL:


                    // Held until the receiver is registered so UnmuteRunnable runs either before
                    // anything is soloed or after everything it must undo is in place.
                    getLock().lock();
                    try {
                    // Rechecks state under the lock, since an unmute may have run between mute()
                    // starting this thread and this point.
                    if (!isMuted.get() && state == 1) {

                        final int outputStreamMaxVolume = am.getStreamMaxVolume(OUTPUT_STREAM_TYPE);
                        RLog.da(TAG, "[2] outputStreamMaxVolume: " + outputStreamMaxVolume);

                        // Saved so UnmuteRunnable can put the output stream back to its previous
                        // volume.
                        lastOutputStreamVolume = am.getStreamVolume(OUTPUT_STREAM_TYPE);
                        RLog.da(TAG, "[2.1] lastOutputStreamVolume: " + lastOutputStreamVolume);

                        // Soloing the output stream silences the other streams, including the ring
                        // stream, so the system ringtone is not heard while this stream plays.
                        am.setStreamSolo(OUTPUT_STREAM_TYPE, true);

                        isMuted.set(true);

                        RLog.da(TAG, "[3] Muted ring stream");

                        // The contacts lookup happens here on the background thread, so the
                        // main-thread playback only uses the result; a null number becomes "",
                        // which yields null.
                        final Uri contactRingtoneUri = getContactRingtoneUri(context, incomingNumber == null ? "" : incomingNumber);
                        RLog.da(TAG, "[4] contact ringtone uri: " + contactRingtoneUri);


                        Looper myLooper = Looper.myLooper();

                        if (null == myLooper) {
                            Looper.prepare();
                        }

                        // Runs on the main looper after 1500 ms and takes the same lock, so it
                        // waits until this setup has registered the receiver and until any running
                        // UnmuteRunnable finishes.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                            @Override
                            public void run() {

                                try {
                                    getLock().lock();
                                    RLog.da(TAG, "Lock in Mute thread");
                                    if (isMuted.get()) {
                                        RLog.da(TAG, "[!!!] In timer");
                                        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                                        Uri ringtoneUri = contactRingtoneUri != null ? contactRingtoneUri : Settings.System.DEFAULT_RINGTONE_URI;
                                        RLog.da(TAG, "[1] ringtoneUri: " + ringtoneUri);
                                        ringtone = RingtoneManager.getRingtone(context, ringtoneUri);
                                        if (ringtone != null) {
                                            // State 0 means an unmute came during the delay;
                                            // returning skips playback and the finally block still
                                            // unlocks.
                                            if (state == 0) {
                                                RLog.da(TAG, "cannot play ringtone because we have already unmuted default");
                                                return;
                                            }

                                            RLog.da(TAG, "[2] ringStreamVolume: " + ringStreamVolume);
                                            // The ring index is copied, not scaled: ring 5 with
                                            // output max 7 sets 5; ring 7 with output max 6 sets
                                            // 6.
                                            if (outputStreamMaxVolume >= ringStreamVolume) {
                                                am.setStreamVolume(OUTPUT_STREAM_TYPE, ringStreamVolume, 0);
                                                RLog.da(TAG, "[3] set output stream volume: " + ringStreamVolume);
                                            } else {
                                                am.setStreamVolume(OUTPUT_STREAM_TYPE, outputStreamMaxVolume, 0);
                                                RLog.da(TAG, "[4] set output stream volume: " + outputStreamMaxVolume);
                                            }

                                            // A ringtone still playing from an earlier mute is
                                            // stopped so two do not overlap.
                                            if (ringtone.isPlaying()) {
                                                RLog.da(TAG, "[5] Stopping current ringtone");
                                                ringtone.stop();
                                            }

                                            RLog.da(TAG, "[6] Ringtone not null. Playing ringtone.");
                                            // Played on the soloed output stream, the only stream
                                            // left audible.
                                            ringtone.setStreamType(OUTPUT_STREAM_TYPE);
                                            ringtone.play();
                                        } else if (state != 0) {
                                            RLog.da(TAG, "[7] ringtone is null. return ring stream");
                                            am.setStreamSolo(OUTPUT_STREAM_TYPE, false);
                                            am.setStreamSolo(AudioManager.STREAM_RING, true);
                                        }
                                    }
                                } finally {
                                    RLog.da(TAG, "UnLock in Mute thread");
                                    getLock().unlock();
                                }

                            }

                        }, 1500);

                        // Registered on the application context, the same context UnmuteRunnable
                        // uses to unregister it.
                        if (mediaButtonEventReceiver == null) {
                            mediaButtonEventReceiver = new MediaButtonEventReceiver();

                            // build the broadcast filter
                            IntentFilter filter = new IntentFilter("android.media.VOLUME_CHANGED_ACTION");
                            // register the receiver
                            context.getApplicationContext().registerReceiver(mediaButtonEventReceiver, filter);

                            RLog.da(TAG, "registered mediaButtonEventReceiver");

                        } else {
                            RLog.da(TAG, "mediaButtonEventReceiver already registered");
                        }
                    }
                    } finally {
                        getLock().unlock();
                    }

                    break;
                default:
                    RLog.da(TAG, "--- RingerMode not NORMAL. Exit.");
                    break;
            }
        }
    }

    @SuppressWarnings("deprecation")
    private class UnmuteRunnable implements Runnable {

        @Override
        public void run() {
            try {
                getLock().lock();
                RLog.da(TAG, "Lock in Unmute thread");
                RLog.da(TAG, "UnmuteRunnable.run()");

                if (ringtone != null) {
                    if (ringtone.isPlaying()) {
                        RLog.da(TAG, "Stopping ringtone");
                        ringtone.stop();
                    }
                }
                // Cleared so a later teardown does not try to stop a ringtone from an earlier
                // call.
                ringtone = null;

                RLog.da(TAG, "resume ringing");

                AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                am.setStreamSolo(OUTPUT_STREAM_TYPE, false);
                // The ring stream is unsoloed too because the delayed playback soloes it when no
                // ringtone can be loaded.
                am.setStreamSolo(AudioManager.STREAM_RING, false);
                if (lastOutputStreamVolume >= 0) {
                    am.setStreamVolume(OUTPUT_STREAM_TYPE, lastOutputStreamVolume, 0);
                    lastOutputStreamVolume = -1;
                    RLog.da(TAG, "unset output stream as solo");
                }

                if (mediaButtonEventReceiver != null) {
                    context.getApplicationContext().unregisterReceiver(mediaButtonEventReceiver);
                    mediaButtonEventReceiver = null;
                    RLog.da(TAG, "unregistered mediaButtonEventReceiver");
                } else {
                    RLog.da(TAG, "mediaButtonEventReceiver was not registered");
                }

            } finally {
                RLog.da(TAG, "UnLock in Unmute thread");
                getLock().unlock();
            }

        }
    }


    /**
     * Synchronized so the mute thread, main thread and unmute thread, whichever calls first, all
     * get the same lock instance.
     */
    private synchronized Lock getLock() {

        if (lock == null) {
            lock = new ReentrantLock();
        }

        return lock;
    }
}
