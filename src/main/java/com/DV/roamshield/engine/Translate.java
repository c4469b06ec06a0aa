/*
 * Maps language names or codes to a few answers used for localisation, where only English and
 * Hebrew are recognised and anything else is treated as English. The one-argument methods match on
 * the name or code given; the no-argument versions pass in the display language name of the JVM's
 * default locale. Each argument is compared with equalsIgnoreCase, so a null argument throws
 * NullPointerException.
 */
package com.DV.roamshield.engine;

import java.util.Locale;

public class Translate {
    public Translate() {
    }

    public static String translateLanguageName(String language) {
        String res = "en";
        // Accepts both the display name of a language and its code, e.g. the Hebrew display name
        // or "he" give "he", while "French" falls to the default "en".
        if(language.equalsIgnoreCase("English"))  {
            res = "en";
        } else if(language.equalsIgnoreCase("עברית")) {
            res = "he";
        } else if (language.equalsIgnoreCase("en")) {
            res = "en";
        } else if (language.equalsIgnoreCase("he")) {
            res = "he";
        } else {
            res = "en";
        }

        return res;
    }

    public static String regionCodeToLanguage(String regionCode) {
        String res = "en";

        if (regionCode.equalsIgnoreCase("IL")) {
            // This returns "iw", not the "he" that translateLanguageName gives for Hebrew, so
            // results of the two methods cannot be compared directly.
            res = "iw";
        }

        return res;
    }

    public static boolean isRightToLeft(String language) {
        boolean res = false;

        if (language.equalsIgnoreCase("English"))  {
            res = false;
        } else if (language.equalsIgnoreCase("עברית")) {
            res = true;
        } else if (language.equalsIgnoreCase("en")) {
            res = false;
        } else if (language.equalsIgnoreCase("he")) {
            res = true;
        } else {
            res = false;
        }

        return res;
    }

    public static boolean isHebrew(String language) {
        boolean res = false;

        if (language.equalsIgnoreCase("English"))  {
            res = false;
        } else if (language.equalsIgnoreCase("עברית")) {
            res = true;
        } else if (language.equalsIgnoreCase("en")) {
            res = false;
        } else if (language.equalsIgnoreCase("he")) {
            res = true;
        } else {
            res = false;
        }

        return res;
    }

    public static boolean isSpaceBetweenPrepositionAndWord(String language) {
        boolean res = true;

        // Hebrew, by name or code, gives false; any unrecognised language keeps the default true.
        if (language.equalsIgnoreCase("English"))  {
            res = true;
        } else if (language.equalsIgnoreCase("עברית")) {
            res = false;
        } else if (language.equalsIgnoreCase("en")) {
            res = true;
        } else if (language.equalsIgnoreCase("he")) {
            res = false;
        } else {
            res = true;
        }

        return res;
    }

    public static boolean isRightToLeft() {
        // getDisplayLanguage names the language in the default display locale, e.g. "English"
        // under an English locale or the Hebrew name under a Hebrew one, which is why the
        // one-argument methods match display names alongside codes.
        String language = Locale.getDefault().getDisplayLanguage();
        return isRightToLeft(language);
    }

    public static boolean isHebrew() {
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
