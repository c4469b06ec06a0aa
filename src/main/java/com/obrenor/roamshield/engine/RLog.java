/*
 * Formats log lines as a thread id, an owner tag and a message; the two-argument d prints them to
 * standard output, while da and both ea overloads send them to the Android log under one shared
 * tag.
 */
package com.obrenor.roamshield.engine;

import android.util.Log;

import java.text.MessageFormat;

public class RLog {

	public final static String LOG_TAG = "com.talralix";

	public static void d(final String owner, final String message){
        d(owner, message, false);
    }

    public static void da(final String owner, final String message){
        d(owner, message, true);
    }

    public static void d(final String owner, final String message, boolean isAndroid) {
		// The # number pattern prints the id without grouping separators, so thread 12345 shows as
		// 12345, not 12,345.
		String msg = MessageFormat.format("threadId: {0,number,#} {1} --- {2}",Thread.currentThread().getId(), owner, message);
        if (isAndroid) Log.d(LOG_TAG, msg);
        else java.lang.System.out.println(msg);
	}

    public static void ea(final String owner, final String message, Throwable e) {
        String msg = MessageFormat.format("threadId: {0,number,#} {1} --- {2}",Thread.currentThread().getId(), owner, message);
        Log.e(LOG_TAG, msg, e);
    }

    public static void ea(final String owner, final String message) {
        String msg = MessageFormat.format("threadId: {0,number,#} {1} --- {2}",Thread.currentThread().getId(), owner, message);
        Log.e(LOG_TAG, msg);
    }

}
