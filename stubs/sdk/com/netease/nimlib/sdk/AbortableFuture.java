/* Stand-in for the NIM SDK (a sign-in and video-call service, not served here): the call service runs within the process; no video is sent or decoded. */
package com.netease.nimlib.sdk;

/** A request whose result arrives later on the main looper, through the callback set on it. */
public class AbortableFuture<T> {

    private RequestCallback<T> callback;
    public void setCallback(RequestCallback<T> callback) {
        this.callback = callback;
    }

    void succeed(T result) {
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    void fail(int code) {
        if (callback != null) {
            callback.onFailed(code);
        }
    }
}
