package com.obrenor.roamshield.engine.holders;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obrenor.roamshield.engine.RLog;
import com.obrenor.roamshield.engine.enums.ServerResponse;

/**
 * An e-mail for the user to send; the name is always the SEND_EMAIL response value.
 */
public class SendEmail extends AbstractMessage {

	private static final String TAG = SendEmail.class.getSimpleName();

	private String address;
	private String title;
	private String body;

	public SendEmail(String id, String address, String title, String body) {
		this.id = id;
		this.name = ServerResponse.SEND_EMAIL.getValue();
		this.address = address;
		this.title = title;
		this.body = body;
	}

	public String getAddress() {
		return address;
	}

	public String getTitle() {
		return title;
	}

	public String getBody() {
		return body;
	}

	/**
	 * Opens the e-mail app with the address, subject and text filled in. The context may be a
	 * service's, so the activity starts in a new task.
	 */
	public void sendEmail(Context context) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null));
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// No e-mail app is installed; the other messages of the batch are still processed.
			RLog.ea(TAG, "no activity for the email intent", e);
		}
	}
}
