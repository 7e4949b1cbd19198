/*
 * Immutable event that carries one integer chat state, fixed when it is constructed.
 */
package com.zalnobex.blindchathelper.utils.event.type;

public class ChatStateEvent {

    private final int chatState;

    public ChatStateEvent(int chatState) {
        this.chatState = chatState;
    }

    public int getChatState() {
        return chatState;
    }
}
