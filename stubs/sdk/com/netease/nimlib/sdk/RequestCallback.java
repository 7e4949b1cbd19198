/* Stand-in for the NIM SDK (a sign-in and video-call service, not served here): the call service runs within the process; no video is sent or decoded. */
package com.netease.nimlib.sdk;

public interface RequestCallback<T> {
    void onSuccess(T param);

    void onFailed(int code);

    void onException(Throwable exception);
}
