/*
 * Declares three POST calls, register, login and password/reset. Each sends a caller-built JSON
 * RequestBody to a path relative to the base URL and returns an RxJava2 Observable of the
 * Gson-parsed response, which makes the request only when subscribed. Only login gives the
 * response a typed HttpLoginRplyBean payload.
 */
package com.zalnobex.blindchathelper.module.bchserver.http;

import com.zalnobex.blindchathelper.module.bchserver.http.bean.HttpLoginRplyBean;
import com.zalnobex.blindchathelper.module.bchserver.http.bean.HttpResponseBody;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface BchPublicHttpService {

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("register")
    Observable<HttpResponseBody> registerCommon(@Body RequestBody body);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("login")
    Observable<HttpResponseBody<HttpLoginRplyBean>> loginCommon(@Body RequestBody body);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("password/reset")
    Observable<HttpResponseBody> resetPassword(@Body RequestBody body);

}
