/*
 * Static accessors for one SharedPreferences file, one getter and one setter per key constant
 * below, used by the app's screens and engine listener to keep registration data and the last
 * engine state. Callers open the file with PREFERENCES_NAME and pass it in. Each setter opens an
 * editor, writes one value and commits it. Each getter returns a fixed default when its key is
 * missing.
 */
package com.talralix.roamshield.helpers;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.obrenor.roamshield.engine.enums.EngineState;

public class PreferencesHelper 
{
	/**
	 * File name for Context.getSharedPreferences; the other constants are the keys inside that
	 * file.
	 */
	public static final String	PREFERENCES_NAME = "roamshield";
	public static final String	COUNTRY_CODE = "countrycode";
	public static final String	PHONE_NUMBER = "phonenumber";
	public static final String	ACCOUNT_CREDIT = "account_credit";
	public static final String	SKYPEID = "skypeid";
	public static final String	REGISTERED = "registered";
	public static final String	ENGINE_STATE = "engine_state";
	
	public static String getCountryCode( SharedPreferences settings ) 
	{
		return settings.getString(COUNTRY_CODE, "");
	}
	
	public static void setCountryCode( SharedPreferences settings, String counrtyCode ) 
	{
		Editor editor = settings.edit();
		editor.putString(COUNTRY_CODE, counrtyCode);
		// commit writes to storage before returning, so a getter called next sees the new value.
		editor.commit();
	}
	
	public static String getPhoneNumber( SharedPreferences settings ) 
	{
		// Returns an empty string until setPhoneNumber has run.
		return settings.getString(PHONE_NUMBER, "");
	}
	
	public static void setPhoneNumber( SharedPreferences settings, String phonenumber ) 
	{
		Editor editor = settings.edit();
		editor.putString(PHONE_NUMBER, phonenumber);
		editor.commit();
	}
	
	public static float getAccountCredit( SharedPreferences settings ) 
	{
		// Returns 0 until a credit has been stored.
		return settings.getFloat(ACCOUNT_CREDIT, 0);
	}
	
	public static void setAccountCredit( SharedPreferences settings, float accountCredit ) 
	{
		Editor editor = settings.edit();
		editor.putFloat(ACCOUNT_CREDIT, accountCredit);
		editor.commit();
	}
	
	public static String getSkypeId( SharedPreferences settings ) 
	{
		return settings.getString(SKYPEID, "");
	}
	
	public static void setSkypeId( SharedPreferences settings, String skypeid ) 
	{
		Editor editor = settings.edit();
		editor.putString(SKYPEID, skypeid);
		editor.commit();
	}
	
	public static void setRegistered( SharedPreferences settings, boolean registered ) 
	{
		Editor editor = settings.edit();
		editor.putBoolean(REGISTERED, registered);
		editor.commit();
	}
	
	public static boolean isRegistered( SharedPreferences settings ) 
	{
		return settings.getBoolean(REGISTERED, false);
	}
	
	public static void storeEngineState( SharedPreferences settings, EngineState newEngineState ) 
	{
		Editor editor = settings.edit();
		// Stores the state as text so that getLastEngineState can rebuild it with valueOf.
		editor.putString(ENGINE_STATE, newEngineState.toString());
		editor.commit();
	}
	
	public static EngineState getLastEngineState( SharedPreferences settings ) 
	{
		// With no stored state this yields WAITING_FOR_MSISDN; a stored string that names no
		// EngineState constant makes valueOf throw IllegalArgumentException.
		return EngineState.valueOf( settings.getString(ENGINE_STATE, EngineState.WAITING_FOR_MSISDN.toString()) );
	}
}
