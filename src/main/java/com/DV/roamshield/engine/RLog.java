/*
 * Static logging helpers that prefix each message with the calling thread's id and an owner label.
 * Debug output goes either to the Android log under one shared tag or to standard output, and
 * error output always goes to the Android error log.
 */
package com.DV.roamshield.engine;

import android.util.Log;

import java.text.MessageFormat;

public class RLog 
{
	public static final String LOG_TAG = "com.talralix";
	
	public static void d(String owner, String message) 
	{
		d(owner, message, false);
	}
	
	public static void da(String owner, String message) 
	{
		d(owner, message, true);
	}
	
	public static void d(String owner, String message, boolean bHighLevel) 
	{
		// The {0,number,#} pattern prints the thread id without grouping separators, so id 1234
		// reads 1234 rather than 1,234.
		String msg = MessageFormat.format("threadId: {0,number,#} {1} --- {2}", Thread.currentThread().getId(), owner, message);
		if (bHighLevel)
		{
			Log.d(LOG_TAG, msg);
		}
		else
		{
			System.out.println(msg);
		}
	}
	
	public static void ea(String owner, String message, Throwable e) 
	{
		String msg = MessageFormat.format("threadId: {0,number,#} {1} --- {2}", Thread.currentThread().getId(), owner, message);
		Log.e(LOG_TAG, msg, e);
	}
	
	public static void ea(String owner, String message) 
	{
		String msg = MessageFormat.format("threadId: {0,number,#} {1} --- {2}", Thread.currentThread().getId(), owner, message);
		Log.e(LOG_TAG, msg);
	}
}
