/*
 * Base for request wrappers; observe applies the thread switches that each call needs.
 */
package com.zalnobex.blindchathelper.module.bchserver.http;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class HttpInterface {

    /**
     * 请求在io线程运行，结果在主线程中返回
     */
    protected <T> Observable<T> observe(Observable<T> observable) {
        // unsubscribeOn also keeps the work of disposing a subscription, which cancels its call,
        // off the main thread.
        return observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
