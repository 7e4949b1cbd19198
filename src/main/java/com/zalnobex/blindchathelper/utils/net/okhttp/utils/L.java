package com.zalnobex.blindchathelper.utils.net.okhttp.utils;

import android.util.Log;

/**
 * Writes debug-level logcat lines tagged OkHttp, but only while debug is true.
 */
public class L
{

    private static boolean debug;

    public static void e(String msg)
    {
        if (debug)
        {
            Log.d("OkHttp", msg);
        }
    }

}
