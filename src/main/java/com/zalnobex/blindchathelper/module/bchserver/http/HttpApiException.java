package com.zalnobex.blindchathelper.module.bchserver.http;

/**
 * The error every request ends with: a code (a server status or one of HttpError's) and a message
 * that can be shown to the user.
 */
public class HttpApiException extends Exception {

    private final int code;
    private String displayMessage;

    public HttpApiException(Throwable throwable, int code) {
        super(throwable);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getDisplayMessage() {
        return displayMessage;
    }

    public void setDisplayMessage(String displayMessage) {
        this.displayMessage = displayMessage;
    }
}
