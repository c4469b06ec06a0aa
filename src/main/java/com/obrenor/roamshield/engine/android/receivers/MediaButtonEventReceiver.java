package com.obrenor.roamshield.engine.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.obrenor.roamshield.engine.RLog;
import com.obrenor.roamshield.engine.android.media.MuteManager;

/**
 * Registered by MuteManager for "android.media.VOLUME_CHANGED_ACTION" while the substitute
 * ringtone plays. A volume key pressed during the call silences the ring, so it unmutes, which
 * stops the ringtone and unregisters this receiver.
 */
public class MediaButtonEventReceiver extends BroadcastReceiver {

	private static final String TAG = MediaButtonEventReceiver.class.getSimpleName();

	/**
	 * The stream whose volume changed, as AudioManager puts it in the broadcast.
	 */
	private static final String EXTRA_VOLUME_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE";

	public MediaButtonEventReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int streamType = intent.getIntExtra(EXTRA_VOLUME_STREAM_TYPE, -1);
		RLog.da(TAG, "onReceive() - stream type: " + streamType);

		// MuteManager itself sets the volume of its output stream when the ringtone starts and
		// stops; only a change on another stream comes from the user.
		if (streamType == MuteManager.OUTPUT_STREAM_TYPE) {
			return;
		}

		// A null status while muted unmutes; the number is passed as null, as IncomingCallReceiver
		// does for every state but RINGING.
		MuteManager.getInstance(context, null).handleStatus(TelephonyManager.CALL_STATE_RINGING, null);
	}
}
