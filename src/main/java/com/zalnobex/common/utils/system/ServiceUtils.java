/*
 * Tells whether a service of this app with the given class name is running, by scanning
 * ActivityManager's list of running services.
 */
package com.zalnobex.common.utils.system;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.List;

/**
 * 判断服务工具类
 */
public class ServiceUtils {

    /**
     * <p>
     * 用来判断服务是否运行.
     * </p>
     *
     * @param context   上下文
     * @param className 判断的服务名字
     * @return true 在运行 false 不在运行
     */
    public static boolean isServiceRunning(Context context, String className) {
        // A null or empty name returns false before any system call.
        if (TextUtils.isEmpty(className)) {
            return false;
        }
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList =
                activityManager.getRunningServices(Integer.MAX_VALUE);
        int myUid = android.os.Process.myUid();
        for (int i = 0; i < serviceList.size(); i++) {
            ActivityManager.RunningServiceInfo runningServiceInfo = serviceList.get(i);
            // Services of other uids are skipped, so a service with the same name in another app
            // never counts.
            if (runningServiceInfo.uid != myUid) {
                continue;
            }
            // Exact, case-sensitive match on the fully qualified class name, e.g.
            // com.example.app.MyService.
            if (runningServiceInfo.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }
}
