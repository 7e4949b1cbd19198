/*
 * Callback for an HTTP call: subscription handle, typed result, or failure code and message.
 */
package com.zalnobex.blindchathelper.module.bchserver.http;

import io.reactivex.disposables.Disposable;

public interface BchServerHttpCallback<T> {
    void onSubscribe(Disposable d);

    void onSuccess(T t);

    void onFailed(int code, String msg);

}
