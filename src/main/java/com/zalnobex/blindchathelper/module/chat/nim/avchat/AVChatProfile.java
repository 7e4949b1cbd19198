/*
 * Process-wide store for the state of the current video call, reached through one lazily created
 * instance. AvChatActivity stores the call data after a successful accept and clears all three
 * fields when a chat ends.
 */
package com.zalnobex.blindchathelper.module.chat.nim.avchat;

import com.netease.nimlib.sdk.avchat.model.AVChatData;

/**
 * 视频聊天的状态：是否在等待盲人的呼叫、是否正在通话，以及当前呼叫的数据
 */
public class AVChatProfile {

    private boolean isWaitingAvChat = false;
    private boolean isAVChatting = false;
    /**
     * AvChatActivity sets this to the accepted call's data, and its endChat sets it back to null.
     */
    private AVChatData mAVChatData;

    /*************** 单例 ***************/

    private static class InstanceHolder {
        static AVChatProfile instance = new AVChatProfile();
    }

    public static AVChatProfile getInstance() {
        return InstanceHolder.instance;
    }

    private AVChatProfile() {
    }

    public boolean isWaitingAvChat() {
        return isWaitingAvChat;
    }

    public void setWaitingAvChat(boolean waitingAvChat) {
        isWaitingAvChat = waitingAvChat;
    }

    public boolean isAVChatting() {
        return isAVChatting;
    }

    public void setAVChatting(boolean chatting) {
        isAVChatting = chatting;
    }

    public AVChatData getAVChatData() {
        return mAVChatData;
    }

    public void setAVChatData(AVChatData avChatData) {
        mAVChatData = avChatData;
    }
}
