/*
 * Holds the name of the preferences file that stores settings.
 */
package com.zalnobex.blindchathelper.module.setting.prefrences;

/**
 * 设置
 */

public class SettingPrefrences {

    public static final String SETTING_PREFERENCES = "setting_preferences";
}
