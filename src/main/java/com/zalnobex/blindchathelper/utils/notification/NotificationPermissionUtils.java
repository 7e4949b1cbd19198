/*
 * Checks whether the app's notification listener, a named accessibility service and overlay
 * drawing are enabled, and opens settings screens where they can be switched on. The listener and
 * accessibility checks read Settings.Secure values. The overlay check also adds and removes a
 * throwaway window to confirm that the permission actually works. checkListernPermission combines
 * the listener and accessibility checks. Each goto method tries one settings screen, falls back to
 * a second one, and shows an optional toast hint.
 */
package com.zalnobex.blindchathelper.utils.notification;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.zalnobex.common.utils.log.LogUtils;

public class NotificationPermissionUtils
{

    /**
     * 检测监听器权限是否开启
     *
     * @param context
     * @param accessibilityService
     * @return
     */
    public static boolean checkListernPermission(Context context, String accessibilityService)
    {
        boolean enable;
        // 通知监听权限
        if (TextUtils.isEmpty(accessibilityService))
        {
            // The listener check only runs on API 18 and above, so on older devices an empty
            // service name always gives false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && isNotificationListenerEnabled(context))
            {
                enable = true;
            } else
            {
                enable = false;
            }
        } else
        {
            // 可访问权限
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && isNotificationListenerEnabled(context))
                    || isAccessibilityEnabled(context, accessibilityService))
            {
                // Either the notification listener or the named accessibility service being on is
                // enough.
                enable = true;
            } else
            {
                enable = false;
            }
        }
        return enable;
    }

    /**
     * 检测通知权限是否开启(悬浮、应用内)
     *
     * @param context
     * @return
     */
    public static boolean checkNotificationPermission(Context context)
    {
        LogUtils.d("checkNotificationPermission: sdk version:" + Build.VERSION.SDK_INT);
        // Below API 23 there is no runtime overlay permission, so the method returns true without
        // checking.
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            result = Settings.canDrawOverlays(context.getApplicationContext());
            LogUtils.d("canDrawOverlays:" + result);
            // canDrawOverlays alone decides the result when it is false or when no WindowManager
            // is returned.
            if (result)
            {
                try
                {
                    // The probe view is added and then removed immediately. Any exception from
                    // either step is caught below and turns the result into false.
                    WindowManager mgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    // 试着添加并移除一个悬浮窗，确认权限确实可用
                    if (mgr != null)
                    {
                        View viewToAdd = new View(context.getApplicationContext());
                        // From API 26 (O) overlays must use TYPE_APPLICATION_OVERLAY; earlier
                        // versions use TYPE_PHONE.
                        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                                WindowManager.LayoutParams.MATCH_PARENT,
                                WindowManager.LayoutParams.WRAP_CONTENT,
                                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
                        mgr.addView(viewToAdd, params);
                        mgr.removeView(viewToAdd);
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                    result = false;
                }
            }
        }
        LogUtils.d("checkNotificationPermission:" + result);
        return result;
    }

    /**
     * 是否开启无障碍服务
     *
     * @param context
     * @param accessibilityService
     * @return
     */
    public static boolean isAccessibilityEnabled(Context context, String accessibilityService)
    {
        // This stays 0 when the setting is missing, and the check below treats 0 as disabled.
        int accessibilityEnabled = 0;
        try
        {
            accessibilityEnabled = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
            LogUtils.d("ACCESSIBILITY: " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException e)
        {
            LogUtils.d("Error finding setting, default accessibility to not found: "
                    + e.getMessage());
        }
        // ENABLED_ACCESSIBILITY_SERVICES holds colon-separated component names in the form
        // package/class.
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1)
        {
            String settingValue = Settings.Secure.getString(
                    context.getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            LogUtils.d("Setting: " + settingValue);
            if (settingValue != null)
            {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext())
                {
                    String enabledService = mStringColonSplitter.next();

                    LogUtils.d("Setting: " + enabledService);
                    // Each entry must equal the whole argument, ignoring case. For example,
                    // "a/.X:b/.Y" with the argument "B/.y" matches the second entry and returns
                    // true. A null argument never matches, because equalsIgnoreCase(null) is
                    // false.
                    if (enabledService.equalsIgnoreCase(accessibilityService))
                    {
                        LogUtils.d("We've found the correct setting - accessibility is switched on!");
                        return true;
                    }
                }
            }
        } else
        {
            LogUtils.d("ACCESSIBILITY IS DISABLED");
        }
        return false;
    }

    /**
     * 判断通知监听服务是否开启
     *
     * @param context
     * @return
     */
    public static boolean isNotificationListenerEnabled(Context context)
    {
        try
        {
            // Reads the secure setting by its literal name. The value is null when no listener is
            // set.
            final String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
            String pkgName = context.getPackageName();
            LogUtils.d(flat + " | " + pkgName);
            // This is a plain substring test over the whole stored string, so any listed component
            // whose text contains this package name counts as enabled.
            return flat != null && flat.contains(pkgName);
        } catch (NullPointerException e)
        {
            return false;
        }
    }

    /**
     * 前往开启通知监听服务权限
     *
     * @param context
     * @param top_hint
     * @param bottom_hint
     */
    public static void gotoNotifyservice(Context context, String top_hint, String bottom_hint)
    {
        try
        {
            // The top hint is toasted only after the listener settings screen has opened. If no
            // activity handles that action, control moves to the security-settings fallback, which
            // uses the bottom hint instead.
            context.startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
            if (!TextUtils.isEmpty(top_hint))
            {
                Toast.makeText(context, top_hint, Toast.LENGTH_LONG).show();
            }
        } catch (ActivityNotFoundException notFound)
        {
            try
            {
                context.startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
                if (!TextUtils.isEmpty(bottom_hint))
                {
                    Toast.makeText(context, bottom_hint, Toast.LENGTH_LONG).show();
                }
            } catch (ActivityNotFoundException e)
            {
                // When neither screen exists, the exception's own message is shown in the toast.
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 前往开启无障碍服务权限
     *
     * @param context
     * @param top_hint
     * @param bottom_hint
     */
    public static void gotoAccessibility(Context context, String top_hint, String bottom_hint)
    {
        try
        {
            // Works like gotoNotifyservice, but opens the accessibility settings first and falls
            // back to the main Settings screen.
            context.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
            if (!TextUtils.isEmpty(top_hint))
            {
                Toast.makeText(context, top_hint, Toast.LENGTH_LONG).show();
            }
        } catch (ActivityNotFoundException notFound)
        {
            try
            {
                context.startActivity(new Intent(Settings.ACTION_SETTINGS));
                if (!TextUtils.isEmpty(bottom_hint))
                {
                    Toast.makeText(context, bottom_hint, Toast.LENGTH_LONG).show();
                }
            } catch (ActivityNotFoundException e)
            {
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }
}
