/*
 * Lists the states a video call moves through. isVideoMode counts the incoming-call state and the
 * in-call state as video, but not WAITING.
 */
package com.zalnobex.blindchathelper.module.chat.nim.avchat.constant;

/**
 * 视频呼叫经过的状态
 */
public enum CallStateEnum {
    WAITING,                    // 已接听求助，等待盲人的视频呼叫
    INCOMING_VIDEO_CALLING,     // 收到视频呼叫，正在接通
    VIDEO;                      // 视频通话中

    public static boolean isVideoMode(CallStateEnum state) {
        return state == INCOMING_VIDEO_CALLING || state == VIDEO;
    }
}
