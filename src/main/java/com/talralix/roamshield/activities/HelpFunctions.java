package com.talralix.roamshield.activities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Helpers shared by the activities.
 */
public class HelpFunctions {
	
	/**
	 * The phone's network facts for the number, one "name: value" line each, as AcSmsVerification
	 * uploads them. Only facts that need no permission are read.
	 */
	public static StringBuilder createLog(Context context, String msisdn) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		StringBuilder log = new StringBuilder();
		log.append("msisdn: ").append(msisdn).append('\n');
		log.append("networkOperator: ").append(telephonyManager.getNetworkOperator()).append('\n');
		log.append("networkOperatorName: ").append(telephonyManager.getNetworkOperatorName()).append('\n');
		log.append("networkCountryIso: ").append(telephonyManager.getNetworkCountryIso()).append('\n');
		log.append("networkRoaming: ").append(telephonyManager.isNetworkRoaming()).append('\n');
		log.append("phoneType: ").append(telephonyManager.getPhoneType()).append('\n');
		log.append("simState: ").append(telephonyManager.getSimState()).append('\n');
		log.append("simOperator: ").append(telephonyManager.getSimOperator()).append('\n');
		log.append("simOperatorName: ").append(telephonyManager.getSimOperatorName()).append('\n');
		log.append("simCountryIso: ").append(telephonyManager.getSimCountryIso()).append('\n');
		
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			log.append("activeNetwork: ").append(networkInfo.getTypeName()).append(' ').append(networkInfo.getSubtypeName()).append('\n');
			log.append("activeNetworkConnected: ").append(networkInfo.isConnected()).append('\n');
			log.append("activeNetworkRoaming: ").append(networkInfo.isRoaming()).append('\n');
		}
		else {
			log.append("activeNetwork: none").append('\n');
		}
		return log;
	}
}
