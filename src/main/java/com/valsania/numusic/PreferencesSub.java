/*
 * Static helpers that read and write typed values in a single private SharedPreferences file,
 * "numusic", passing in the Context for each call. Each getter returns the given default when the
 * key is absent, and each setter stores one key with apply().
 */
package com.valsania.numusic;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesSub {
    /**
     * All helpers share this one file, so a key name must not be reused with two different types.
     */
    private static final String PREF_NAME = "numusic";

    public static int getIntPreference(Context context, String name, int default_value) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return pref.getInt(name, default_value);
    }

    public static void setIntPreference(Context context, String name, int value) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(name, value);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getter called right after sees the new value.
        editor.apply();
    }

    public static long getLongPreference(Context context, String name, long default_value) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return pref.getLong(name, default_value);
    }

    public static void setLongPreference(Context context, String name, long value) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(name, value);
        editor.apply();
    }

    public static Boolean getBooleanPreference(Context context, String name, Boolean default_value) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // getBoolean takes a primitive, so a null default_value is unboxed and throws
        // NullPointerException; setBooleanPreference does the same with a null value.
        return pref.getBoolean(name, default_value);
    }

    public static void setBooleanPreference(Context context, String name, Boolean value) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(name, value);
        editor.apply();
    }

    public static String getStringPreference(Context context, String name, String default_value) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Unlike the numeric getters, this can return null when null is passed as the default and
        // the key is missing.
        return pref.getString(name, default_value);
    }

    public static void setStringPreference(Context context, String name, String value) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(name, value);
        editor.apply();
    }
}
