package com.android.internal.DVtelephony;

/**
 * Call-control contract; only endCall reports success.
 */
public interface ITelephony {
	/**
	 * End a call
	 * 	@return true if a call was ended
	 */
	boolean endCall();
	
	/**
	 * Silence the ringer
	 */
	void silenceRinger();
	
	/**
	* Answer a ringing call. Normally used for incoming calls.
	*/
	void answerRingingCall();
}
