/*
 * Packages an incoming audio or video call request into a broadcast Intent, so that any receiver
 * registered for the incoming-call action gets the call data under one fixed extra key.
 */
package com.zalnobex.blindchathelper.broadcast;

import android.content.Context;
import android.content.Intent;

import com.netease.nimlib.sdk.avchat.model.AVChatData;

/**
 * com.zalnobex.blindchathelper.broadcast
 * <p>
 * AvChatBroadcast是音视频聊天的广播发送类。
 * <p>
 * 通过该类可向广播接收器广播发送音视频聊天的广播消息。
 */

public class AvChatBroadcast
{
    /**
     * 广播action: 收到音视频呼入请求。
     */
    public static final String ACTION_BCH_AVCHAT_INCOMING = "com.zalnobex.bch.avchat.incoming";

    /**
     * 音视频聊天请求信息。
     */
    public static final String EXTRA_AV_DATA = "avchat_data";

    /**
     * 发送收到音视频呼叫的广播。
     *
     * @param context   发送广播用的context
     * @param avChatData 音视频聊天请求数据信息。
     */
    public static void broadcastAvChatIncomingAction(Context context, AVChatData avChatData)
    {
        Intent intent = new Intent(ACTION_BCH_AVCHAT_INCOMING);
        // Receivers read the call data back with EXTRA_AV_DATA. The action string is the only
        // filter, so they must register for exactly this value.
        intent.putExtra(EXTRA_AV_DATA, avChatData);
        context.sendBroadcast(intent);
    }
}
