/*
 * Stand-in for the GCM push client's base service (com.google.android.gcm), which no package
 * registry serves. It hands each intent that reaches the app's GCMIntentService to the hook that
 * its extras name: a registration id to onRegistered, an error to onError, a message to onMessage.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String ACTION_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
	public static final String EXTRA_REGISTRATION_ID = "registration_id";
	public static final String EXTRA_UNREGISTERED = "unregistered";
	public static final String EXTRA_ERROR = "error";
	public static final String EXTRA_TOTAL_DELETED = "total_deleted";
	public static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	/** An intent for the app's GCMIntentService, which the manifest's package names. */
	static Intent intent(Context context, String action) {
		return new Intent(action).setClassName(context, context.getPackageName() + ".GCMIntentService");
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		if (ACTION_REGISTRATION.equals(intent.getAction())) {
			String error = intent.getStringExtra(EXTRA_ERROR);
			if (error == null && intent.hasExtra(EXTRA_UNREGISTERED))
				onUnregistered(context, intent.getStringExtra(EXTRA_UNREGISTERED));
			else if (error == null)
				onRegistered(context, intent.getStringExtra(EXTRA_REGISTRATION_ID));
			else if (!ERROR_SERVICE_NOT_AVAILABLE.equals(error) || onRecoverableError(context, error))
				onError(context, error);
		} else if (intent.hasExtra(EXTRA_TOTAL_DELETED)) {
			onDeletedMessages(context, intent.getIntExtra(EXTRA_TOTAL_DELETED, 0));
		} else {
			onMessage(context, intent);
		}
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected void onDeletedMessages(Context context, int total) {
	}

	public abstract void onError(Context context, String errorId);

	/** Returns whether the error is final: true hands it on to onError. */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}
}
