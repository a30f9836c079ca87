/*
 * Stores and reads single typed values in one private SharedPreferences file used app-wide,
 * through static helpers that each take a Context. Every setter opens a fresh editor, writes one
 * key and calls apply, which updates the in-memory copy at once and writes to disk in the
 * background, so a get right after a set already sees the new value. Getters without a default
 * fall back to false, 0, 0L or an empty string when the key is absent.
 */
package com.jallatro.common;

import android.content.Context;
import android.content.SharedPreferences;

public class CNamePairDB {


    /**
     * Every helper opens this same file name in MODE_PRIVATE, so all keys share one namespace;
     * changing the name makes values stored earlier unreachable.
     */
    private static String PREFS_NAME = "com.enabilon.jallatro";

    private static SharedPreferences getSharedPreferences(final Context oContext) {
        SharedPreferences settings = oContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings;
    }

    private static SharedPreferences.Editor getSharedPreferencesEditor(final Context oContext) {
        return getSharedPreferences(oContext).edit();
    }

    public static void setBoolToSharedPref(final Context oContext, final String strKey, boolean b) {
        getSharedPreferencesEditor(oContext).putBoolean(strKey, b).apply();
    }

    public static boolean getBoolFromSharedPref(final Context oContext, final String strKey) {
        return getBoolFromSharedPref(oContext, strKey, false);
    }

    public static boolean getBoolFromSharedPref(final Context oContext, final String strKey, boolean defaultValue) {
        // As with the other getters, a key stored under a different type makes this read throw
        // ClassCastException.
        return getSharedPreferences(oContext).getBoolean(strKey, defaultValue);
    }

    public static void setIntToSharedPref(final Context oContext, final String strKey, int i) {
        getSharedPreferencesEditor(oContext).putInt(strKey, i).apply();
    }

    public static int getIntFromSharedPref(final Context oContext, final String strKey) {
        return getIntFromSharedPref(oContext, strKey, 0);
    }

    public static int getIntFromSharedPref(final Context oContext, final String strKey, int defValue) {
        return getSharedPreferences(oContext).getInt(strKey, defValue);
    }

    public static void setLongToSharedPref(final Context oContext, final String strKey, long l) {
        getSharedPreferencesEditor(oContext).putLong(strKey, l).apply();
    }

    public static float getFloatFromSharedPref(final Context oContext, final String strKey) {
        return getFloatFromSharedPref(oContext, strKey, 0);
    }

    public static float getFloatFromSharedPref(final Context oContext, final String strKey, float defValue) {
        return getSharedPreferences(oContext).getFloat(strKey, defValue);
    }

    public static void setFloatToSharedPref(final Context oContext, final String strKey, float l) {
        getSharedPreferencesEditor(oContext).putFloat(strKey, l).apply();
    }


    public static Long getLongFromSharedPref(final Context oContext, final String strKey) {
        return getLongFromSharedPref(oContext, strKey, 0L);
    }

    /**
     * defValue is unboxed to a primitive long for SharedPreferences.getLong, so passing null
     * throws NullPointerException even when the key exists.
     */
    public static Long getLongFromSharedPref(final Context oContext, final String strKey, Long defValue) {
        return getSharedPreferences(oContext).getLong(strKey, defValue);
    }

    public static void setStringToSharedPref(final Context oContext, String strKey, String str) {
        getSharedPreferencesEditor(oContext).putString(strKey, str).apply();
    }

    public static String getStringFromSharedPref(final Context oContext, String strKey) {
        return getStringFromSharedPref(oContext, strKey, "");
    }

    public static String getStringFromSharedPref(final Context oContext, String strKey, String defValue) {
        return getSharedPreferences(oContext).getString(strKey, defValue);
    }

    /**
     * Removing a key that is not stored changes nothing; later getters simply return their
     * defaults.
     */
    public static void removeKey(final Context oContext, final String strKey) {
        getSharedPreferencesEditor(oContext).remove(strKey).apply();
    }
}
