package com.zalnobex.blindchathelper.utils.crash;

import com.tencent.bugly.crashreport.CrashReport;
import com.zalnobex.common.utils.log.LogUtils;

/**
 * 捕获的异常：记录日志并上报Bugly
 */
public class BchCrashUtils {

    public static void onCrash(Throwable throwable) {
        LogUtils.e("onCrash:" + throwable);
        try {
            CrashReport.postCatchedException(throwable);
        } catch (Throwable e) {
            // Bugly is not initialised yet: the log is all there is.
            LogUtils.e("postCatchedException:" + e);
        }
    }
}
