/*
 * Reads and writes the secure settings that enable accessibility services.
 * isAccessibilityServiceOn checks the global accessibility switch and then looks for this app's
 * service in the colon-separated list of enabled services. openAccessibilityService appends the
 * service to that list if it is absent and turns the switch on. Both build the entry as the app's
 * package name, a slash and the service's full class name.
 */
package com.zalnobex.common.utils.system;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.zalnobex.common.utils.log.LogUtils;

/**
 * 辅助功能工具类
 */
public class AccessibilityUtils {

    /**
     * 判断某个服务是否开启
     *
     * @param context
     * @param serviceName  服务的全类名
     * @return true：启用，false：禁用
     */
    public static boolean isAccessibilityServiceOn(Context context, String serviceName) {
        // Example: package com.example.app and serviceName com.example.app.MyService give
        // com.example.app/com.example.app.MyService, which is compared to each list entry ignoring
        // case.
        String service = context.getPackageName() + "/" + serviceName;

        //1.获取是否开启辅助功能
        int enabled = 0;
        // If the setting is missing, enabled stays 0 and the method returns false without reading
        // the list.
        try {
            enabled = Settings.Secure.getInt(context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);//获取是否开启辅助功能 0 1
        } catch (Settings.SettingNotFoundException e) {
            LogUtils.e("Error finding setting, default accessibility to not found: "
                    + e.getMessage());
        }
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (enabled == 1) {
            //2、获取开启了的辅助功能的列表
            String settingValue = Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);//获取开启了的辅助功能的列表

            //3、判断列表中是否包含指定的Service
            if (settingValue != null) {
                // The splitter yields the entries between ':' characters, so a/x:b/y is tested as
                // a/x and then b/y.
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String enabledService = mStringColonSplitter.next();
                    if (enabledService != null && enabledService.equalsIgnoreCase(service)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 启动辅助功能
     *
     * @param context
     * @param serviceName 服务的全类名
     */
    public static void openAccessibilityService(Context context,String serviceName) {

        String enabledServicesSetting = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        LogUtils.d("enabledServicesSetting:" + enabledServicesSetting);

        ComponentName toggledService = new ComponentName(context.getPackageName(), serviceName);
        LogUtils.d("ComponentName:" + toggledService);

        String flattenToString = toggledService.flattenToString();
        // A null list becomes just this entry, and so does an empty one, with no leading ':'; the
        // contains check keeps the same entry from being appended twice.
        if (enabledServicesSetting == null) {

            enabledServicesSetting = flattenToString;
        } else if (!enabledServicesSetting.contains(flattenToString)) {
            // 列表项以':'分隔
            enabledServicesSetting = enabledServicesSetting.isEmpty()
                    ? flattenToString : enabledServicesSetting + ":" + flattenToString;
        }
        LogUtils.d("enabledServicesSetting:" + enabledServicesSetting);
        // Writing secure settings throws SecurityException unless the app holds
        // WRITE_SECURE_SETTINGS; the list is written before the switch is set to 1.
        Settings.Secure.putString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, enabledServicesSetting);
        Settings.Secure.putInt(context.getContentResolver(),
                Settings.Secure.ACCESSIBILITY_ENABLED, 1);
    }

}
