/* Stand-in for the NIM SDK (a sign-in and video-call service, not served here): the call service runs within the process; no video is sent or decoded. */
package com.netease.nimlib.sdk.avchat.model;

/** What one side of a call hears from the other: the callee accepted, a hang-up, or a control command. */
public class AVChatCommonEvent {

    public static final int ACCEPTED = 1;
    public static final int HANG_UP = 2;
    public static final int CONTROL = 3;

    private final long chatId;
    private final int type;
    private final byte command;

    public AVChatCommonEvent(long chatId, int type, byte command) {
        this.chatId = chatId;
        this.type = type;
        this.command = command;
    }

    public long getChatId() {
        return chatId;
    }

    public int getType() {
        return type;
    }

    public byte getCommand() {
        return command;
    }
}
