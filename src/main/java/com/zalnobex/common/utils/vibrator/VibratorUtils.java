/*
 * init must run first to fetch the system vibrator through the application context. Until then,
 * vibrate and cancel do nothing. vibrate also ignores a null pattern.
 */
package com.zalnobex.common.utils.vibrator;

import android.content.Context;
import android.os.Vibrator;

/**
 * 振动的开始与取消
 */
public class VibratorUtils {

    private Vibrator mVibrator;

    public void init(Context context) {
        mVibrator = (Vibrator) context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * @param pattern 静止和振动交替的时长(ms)
     * @param repeat  从pattern的哪一项开始重复，-1为不重复
     */
    public void vibrate(long[] pattern, int repeat) {
        if (mVibrator != null && pattern != null) {
            mVibrator.vibrate(pattern, repeat);
        }
    }

    public void cancel() {
        if (mVibrator != null) {
            mVibrator.cancel();
        }
    }
}
