/*
 * Plays the device's current default notification sound once through the application context, and
 * returns without waiting for playback to finish.
 */
package com.zalnobex.common.utils.system;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

public class RingtoneUtils {

    /**
     * 通知提示音
     */
    public static void playNotification(Context context) {
        Uri notificationRri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(context.getApplicationContext(), notificationRri);
        r.play();
    }

}
