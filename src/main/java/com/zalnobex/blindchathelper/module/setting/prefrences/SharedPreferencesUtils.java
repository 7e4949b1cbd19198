/*
 * Wraps SharedPreferences reads and writes with fixed defaults, and opens the two named preference
 * files used by the accessor classes.
 */
package com.zalnobex.blindchathelper.module.setting.prefrences;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {

    /**
     * Unset keys read as true here, so callers that pass no default see a switch as on until it is
     * saved.
     */
    public static boolean getBoolean(SharedPreferences sharedPreferences, String key) {
        return sharedPreferences.getBoolean(key, true);
    }

    public static boolean getBoolean(SharedPreferences sharedPreferences, String key, boolean def) {
        return sharedPreferences.getBoolean(key, def);
    }

    /**
     * apply() updates the in-memory copy at once and writes to disk in the background, reporting
     * no failure to the caller.
     */
    public static void saveBoolean(SharedPreferences sharedPreferences, String key, boolean value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * An unset key returns 0, the same value as a stored 0.
     */
    public static int getInt(SharedPreferences sharedPreferences, String key) {
        return sharedPreferences.getInt(key, 0);
    }

    public static int getInt(SharedPreferences sharedPreferences, String key, int def) {
        return sharedPreferences.getInt(key, def);
    }

    public static void saveInt(SharedPreferences sharedPreferences, String key, int value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void saveString(SharedPreferences sharedPreferences, String key, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * An unset key returns null, so callers must handle null strings.
     */
    public static String getString(SharedPreferences sharedPreferences, String key) {
        return sharedPreferences.getString(key, null);
    }

    /**
     * Returns 0 when the key was never saved.
     */
    public static long getLong(SharedPreferences sharedPreferences, String key) {
        return sharedPreferences.getLong(key, 0);
    }

    public static void saveLong(SharedPreferences sharedPreferences, String key, long value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * Opens the file named by UserInfoSharedPrefrences.BCH_PREFRENCES; Context returns one cached
     * instance per name, so repeated calls share state.
     */
    public static SharedPreferences getUserInfoSharedPreferences(Context context) {
        return context.getSharedPreferences(UserInfoSharedPrefrences.BCH_PREFRENCES, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getSettingPreferences(Context context) {
        return context.getSharedPreferences(SettingPrefrences.SETTING_PREFERENCES, Context.MODE_PRIVATE);
    }
}
