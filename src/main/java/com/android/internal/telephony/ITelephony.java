/*
 * Declares three no-argument operations; only endCall returns a value, a boolean.
 */
package com.android.internal.telephony;

public interface ITelephony {

	boolean endCall();

	void answerRingingCall();

	void silenceRinger();
}
