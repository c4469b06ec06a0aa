/*
 * Maps language names or codes to a two-letter code and to layout flags for right-to-left text and
 * for spacing after prepositions. The no-argument forms pass the default locale's display
 * language, as named in the default display locale, into the matching one-argument method.
 */
package com.obrenor.roamshield.engine;

import java.util.Locale;

public class Translate {

	public static String translateLanguageName(String language) {
		// Input is matched case-insensitively; anything unrecognised, such as "French", falls back
		// to "en", and null throws NullPointerException.
		if (language.equalsIgnoreCase("English")) return "en";
		else if (language.equalsIgnoreCase("עברית")) return "he";
		else if (language.equalsIgnoreCase("en")) return "en";
		else if (language.equalsIgnoreCase("he")) return "he";
		return "en";
	}

	public static String regionCodeToLanguage(String regionCode) {
		// Returns "iw", the older Java code for Hebrew, rather than the "he" that
		// translateLanguageName returns.
		if (regionCode.equalsIgnoreCase("IL")) return "iw";
		return "en";
	}

	public static boolean isRightToLeft(String language) {
		boolean result = false;
		if (language.equalsIgnoreCase("English")) result = false;
		else if (language.equalsIgnoreCase("עברית")) result = true;
		else if (language.equalsIgnoreCase("en")) result = false;
		else if (language.equalsIgnoreCase("he")) result = true;
		return result;
	}

	public static boolean isHebrew(String language) {
		boolean result = false;
		if (language.equalsIgnoreCase("English")) result = false;
		else if (language.equalsIgnoreCase("עברית")) result = true;
		else if (language.equalsIgnoreCase("en")) result = false;
		else if (language.equalsIgnoreCase("he")) result = true;
		return result;
	}

	public static boolean isSpaceBetweenPrepositionAndWord(String language) {
		// Unknown languages default to true here, while the two flags above default to false.
		boolean result = true;
		if (language.equalsIgnoreCase("English")) result = true;
		else if (language.equalsIgnoreCase("עברית")) result = false;
		else if (language.equalsIgnoreCase("en")) result = true;
		else if (language.equalsIgnoreCase("he")) result = false;
		return result;
	}

	public static boolean isRightToLeft()
	{
		String language = Locale.getDefault().getDisplayLanguage();
		return isRightToLeft(language);
	}

	public static boolean isHebrew()
	{
		String language = Locale.getDefault().getDisplayLanguage();
		return isHebrew(language);
	}

	public static boolean isSpaceBetweenPrepositionAndWord() {
		String language = Locale.getDefault().getDisplayLanguage();
		return isSpaceBetweenPrepositionAndWord(language);
	}

	public static String getLanguage() {
		String language = Locale.getDefault().getDisplayLanguage();
		return translateLanguageName(language);
	}
}
