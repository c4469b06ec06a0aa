package com.obrenor.roamshield.engine.holders;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obrenor.roamshield.engine.enums.ServerResponse;

/**
 * A number the phone dials; the name is always the CALL_NUMBER response value.
 */
public class CallNumber extends AbstractMessage {

	private String number;

	public CallNumber(String id, String number) {
		this.id = id;
		this.name = ServerResponse.CALL_NUMBER.getValue();
		this.number = number;
	}

	public String getNumber() {
		return number;
	}

	/**
	 * Dials the number at once (needs the CALL_PHONE permission). The context may be a service's,
	 * so the activity starts in a new task.
	 */
	public void callNumber(Context context) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
