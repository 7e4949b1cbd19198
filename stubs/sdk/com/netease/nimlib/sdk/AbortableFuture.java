/* Stand-in for the NIM SDK (a sign-in and video-call service, not served here): the call service runs within the process; no video is sent or decoded. */
package com.netease.nimlib.sdk;

/** A request whose result arrives later on the main looper, through the callback set on it. */
public class AbortableFuture<T> {

    private RequestCallback<T> callback;
    private boolean aborted;

    public void setCallback(RequestCallback<T> callback) {
        this.callback = callback;
    }

    public boolean abort() {
        aborted = true;
        return true;
    }

    void succeed(T result) {
        if (!aborted && callback != null) {
            callback.onSuccess(result);
        }
    }

    void fail(int code) {
        if (!aborted && callback != null) {
            callback.onFailed(code);
        }
    }
}
