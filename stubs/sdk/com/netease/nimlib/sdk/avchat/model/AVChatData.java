/* Stand-in for the NIM SDK (a sign-in and video-call service, not served here): the call service runs within the process; no video is sent or decoded. */
package com.netease.nimlib.sdk.avchat.model;

import java.io.Serializable;

/** An incoming call: its id, the caller's account, the caller's extra text and the call type. */
public class AVChatData implements Serializable {

    private final long chatId;
    private final String account;
    private final String extra;
    private final int chatType;

    public AVChatData(long chatId, String account, String extra, int chatType) {
        this.chatId = chatId;
        this.account = account;
        this.extra = extra;
        this.chatType = chatType;
    }

    public long getChatId() {
        return chatId;
    }

    public String getAccount() {
        return account;
    }

    public String getExtra() {
        return extra;
    }

    public int getChatType() {
        return chatType;
    }
}
