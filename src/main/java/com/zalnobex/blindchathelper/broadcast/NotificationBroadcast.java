/*
 * Sends a broadcast telling receivers to close a notification. Its extras carry everything needed
 * to find and clear that one notification: its stored key, its tag and id, the finish mode and the
 * number of action buttons.
 */
package com.zalnobex.blindchathelper.broadcast;

import android.content.Context;
import android.content.Intent;

/**
 * com.zalnobex.blindchathelper.broadcast
 * <p>
 * NotificationBroadcast是通知的广播发送类。
 * <p>
 * 通过该类可向广播接收器广播发送关闭通知的广播消息。
 */

public class NotificationBroadcast
{

    /**
     * 广播action: 通知消失。
     */
    public static final String ACTION_BCH_NOTIFICATION_FINISH = "com.zalnobex.bch.notification.finish";


    /**
     * 结束通知的模式
     */
    public static final String EXTRA_FINISH_MODE = "finish_mode";

    /**
     * 通知的key、tag以及id，用于清除指定通知
     */
    public static final String EXTRA_NOTIFICATION_KEY = "notification_key";
    public static final String EXTRA_NOTIFICATION_TAG = "notification_tag";
    public static final String EXTRA_NOTIFICATION_ID = "notification_id";

    /**
     * action的按钮数目
     */
    public static final String EXTRA_ACTION_BTN_NUM = "action_btn_num";

    /**
     * 发送通知消失的广播。
     *
     * @param context   发送广播用的context
     * @param finishMode   结束action模式
     * @param notificationKey notification的存储的key值
     * @param notificationTag 通知的tag
     * @param notificationId 通知的id
     * @param actionBtnNum 通知的按钮数目
     */
    public static void broadcastNotificationFinishAction(Context context, String notificationKey, String notificationTag, int notificationId, int finishMode, int actionBtnNum)
    {
        // The parameter order differs from the Javadoc order: callers pass key, tag, id, then
        // finish mode and button count. Receivers read each value back by the matching EXTRA_
        // constant, not by position.
        Intent intent = new Intent(ACTION_BCH_NOTIFICATION_FINISH);
        intent.putExtra(EXTRA_FINISH_MODE, finishMode);
        intent.putExtra(EXTRA_NOTIFICATION_KEY, notificationKey);
        intent.putExtra(EXTRA_NOTIFICATION_TAG, notificationTag);
        intent.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
        // The id, mode and button count go in as int extras and must be read with getIntExtra. Key
        // and tag are strings, and a null passed for either comes back as null.
        intent.putExtra(EXTRA_ACTION_BTN_NUM, actionBtnNum);
        context.sendBroadcast(intent);
    }
}
