/*
 * Opens system settings screens for a package, falling back to a broader screen when the device
 * has no activity for the requested one.
 */
package com.zalnobex.common.utils.system;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * 设置界面工具类
 */
public class SettingUtils {

    /**
     * 跳转悬浮框设置
     */
    public static void openOverlaySettings(Context context, String packageName) {
        try {
            // The data Uri is package:<name>, e.g. package:com.example.app.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + packageName));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            openAppSettings(context, packageName);
        }
    }

    /**
     * 跳转app详情设置
     */
    public static void openAppSettings(Context context, String packageName) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The last fallback, the app list, has no package Uri; if it too is missing,
            // ActivityNotFoundException reaches the caller.
            context.startActivity(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
        }
    }

}
