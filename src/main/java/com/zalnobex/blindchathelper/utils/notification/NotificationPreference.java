/*
 * Names the preference keys for the notification window's font size, opacity, position, display
 * time and compact mode, and defines its position values.
 */
package com.zalnobex.blindchathelper.utils.notification;

public class NotificationPreference
{

    /**
     * 通知窗口字体大小
     */
    public static String KEY_FONT_SIZE = "ntfc_font_size";
    /**
     * 透明度
     */
    public static String KEY_OPACITY = "ntfc_opacity";
    /**
     * 通知窗显示位置
     */
    public static String KEY_POSITION = "ntfc_position";
    /**
     * This has no initializer, so its value is 0.
     */
    public static int KEY_POSITION_VALUE_ABOVE_STATUS;
    public static int KEY_POSITION_VALUE_BOTTOM = 3;
    public static int KEY_POSITION_VALUE_CENTER = 1;
    public static int KEY_POSITION_VALUE_TOP = 2;
    /**
     * 通知窗显示时长
     */
    public static String KEY_DISPALY_TIME = "ntfc_display_time";

    // --------------功能类开关--------------

    public static String KEY_COMPACT_MODE = "ntfc_compact_mode";


}
