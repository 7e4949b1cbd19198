/*
 * Builds Retrofit services and holds the one for the public server URL as a lazily created
 * singleton; the private-server class reuses createService through package access.
 */
package com.zalnobex.blindchathelper.module.bchserver.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class BchPublicHttpMethods {

    /**
     * In seconds; used for both the connect timeout and the read timeout.
     */
    private static final int DEFAULT_TIMEOUT = 10;

    private final BchPublicHttpService mBchPublicHttpService;

    /*************** 单例 ***************/

    private static class InstanceHolder {
        static BchPublicHttpMethods instance = new BchPublicHttpMethods();
    }

    public static BchPublicHttpMethods getInstance() {
        return InstanceHolder.instance;
    }

    private BchPublicHttpMethods() {
        mBchPublicHttpService = createService(BchHttpUrl.BCH_PUBLIC_SERVER_URL, BchPublicHttpService.class);
    }

    /**
     * Retrofit的服务：Gson解析，RxJava2返回
     */
    static <T> T createService(String baseUrl, Class<T> service) {
        // Every call builds its own OkHttpClient, so the public and private services do not share
        // a client.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .build();

        // Retrofit rejects a base URL that does not end with a slash, and relative paths such as
        // login are resolved against it.
        Retrofit retrofit = new Retrofit.Builder()
                .client(client)
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        return retrofit.create(service);
    }

    public BchPublicHttpService getBchPublicHttpService() {
        return mBchPublicHttpService;
    }
}
