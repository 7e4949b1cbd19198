/*
 * Reads and writes the notification switches kept in the setting_preferences file. Instance
 * methods use the SharedPreferences opened in the constructor, while static methods fetch that
 * same file on each call, so both forms see the same keys and values. Writes go through
 * SharedPreferencesUtils.saveBoolean. An unset key yields its default: true for sound, vibration
 * and the volunteer switch, and false for the family switch.
 */
package com.zalnobex.blindchathelper.module.setting.prefrences;

import android.content.Context;
import android.content.SharedPreferences;

public class NotificationSharedPrefrences {

    public static final String KEY_FAMILY_SW = "bch_notification_family_sw";

    public static final String KEY_VOLUNTEER_SW = "bch_notification_volunteer_sw";

    public static final String KEY_SOUND = "bch_notification_sound";

    public static final String KEY_VIBRATION = "bch_notification_vibration";

    private Context context;
    /**
     * Opened once from the file name in SettingPrefrences, the same file getSettingPreferences
     * returns.
     */
    private SharedPreferences sharedPreferences;

    public NotificationSharedPrefrences(Context context) {
        this.context = context;
        this.sharedPreferences = this.context.getSharedPreferences(SettingPrefrences.SETTING_PREFERENCES, Context.MODE_PRIVATE);
    }

    public void saveSoundState(boolean b) {
        SharedPreferencesUtils.saveBoolean(sharedPreferences, KEY_SOUND, b);
    }

    /**
     * Uses the two-argument getBoolean, so a sound flag that was never saved reads as true.
     */
    public boolean getSoundState() {
        return SharedPreferencesUtils.getBoolean(sharedPreferences, KEY_SOUND);
    }

    public void saveVibrationState(boolean b) {
        SharedPreferencesUtils.saveBoolean(sharedPreferences, KEY_VIBRATION, b);
    }

    public boolean getVibrationState() {
        return SharedPreferencesUtils.getBoolean(sharedPreferences, KEY_VIBRATION);
    }

    public static void saveVolunteerSwState(Context context, boolean b) {
        SharedPreferencesUtils.saveBoolean(SharedPreferencesUtils.getSettingPreferences(context), KEY_VOLUNTEER_SW, b);
    }

    public static boolean getVolunteerSwState(Context context) {
        // Passes true explicitly, while the family getter passes false, so before any save the
        // volunteer switch reads on and the family switch reads off.
        return SharedPreferencesUtils.getBoolean(SharedPreferencesUtils.getSettingPreferences(context), KEY_VOLUNTEER_SW, true);
    }

    public static void saveFamilySwState(Context context, boolean b) {
        SharedPreferencesUtils.saveBoolean(SharedPreferencesUtils.getSettingPreferences(context), KEY_FAMILY_SW, b);
    }

    public static boolean getFamilySwState(Context context) {
        return SharedPreferencesUtils.getBoolean(SharedPreferencesUtils.getSettingPreferences(context), KEY_FAMILY_SW, false);
    }

    /**
     * Writes the same KEY_SOUND entry as the instance saveSoundState, so a value saved here is
     * what getSoundState() on any instance returns.
     */
    public static void saveSoundState(Context context, boolean b) {
        SharedPreferencesUtils.saveBoolean(SharedPreferencesUtils.getSettingPreferences(context), KEY_SOUND, b);
    }

    public static boolean getSoundState(Context context) {
        return SharedPreferencesUtils.getBoolean(SharedPreferencesUtils.getSettingPreferences(context), KEY_SOUND);
    }

    public static void saveVibrationState(Context context, boolean b) {
        SharedPreferencesUtils.saveBoolean(SharedPreferencesUtils.getSettingPreferences(context), KEY_VIBRATION, b);
    }

    public static boolean getVibrationState(Context context) {
        return SharedPreferencesUtils.getBoolean(SharedPreferencesUtils.getSettingPreferences(context), KEY_VIBRATION);
    }
}
