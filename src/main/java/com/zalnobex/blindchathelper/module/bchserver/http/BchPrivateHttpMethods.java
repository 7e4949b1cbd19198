package com.zalnobex.blindchathelper.module.bchserver.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class BchPrivateHttpMethods {

    private static final int DEFAULT_TIMEOUT = 10;

    private final BchPrivateHttpService mBchPrivateHttpService;

    /*************** 单例 ***************/

    private static class InstanceHolder {
        static BchPrivateHttpMethods instance = new BchPrivateHttpMethods();
    }

    public static BchPrivateHttpMethods getInstance() {
        return InstanceHolder.instance;
    }

    private BchPrivateHttpMethods() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .client(client)
                .baseUrl(BchHttpUrl.BCH_PRIVATE_SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        mBchPrivateHttpService = retrofit.create(BchPrivateHttpService.class);
    }

    public BchPrivateHttpService getBchPrivateHttpService() {
        return mBchPrivateHttpService;
    }
}
