/*
 * Opens the system details page for this app's own package. NEW_TASK is added because the given
 * context may not be an Activity.
 */
package com.zalnobex.common.utils.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * 跳转到权限设置界面
 */
public class PermissionJump {

    /**
     * 打开本应用的设置页，由用户允许悬浮窗等权限
     */
    public static void gotoAppPermission(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
