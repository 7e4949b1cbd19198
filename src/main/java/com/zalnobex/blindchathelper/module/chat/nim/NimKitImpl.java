/*
 * A static wrapper over the NIM AuthService. login starts the SDK login, relays success, failure
 * codes and exceptions one-to-one to the caller's callback, and returns the future so the caller
 * can abort the request. init only stores the context, and logout forwards directly.
 */
package com.zalnobex.blindchathelper.module.chat.nim;

import android.content.Context;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

public class NimKitImpl {

    private static Context context;

    public static void init(final Context context) {
        NimKitImpl.context = context;
    }


    public static AbortableFuture<LoginInfo> login(LoginInfo loginInfo, final RequestCallback<LoginInfo> callback) {
        AbortableFuture<LoginInfo> loginRequest = NIMClient.getService(AuthService.class).login(loginInfo);
        // The callback is dereferenced in all three outcomes, so the caller must pass a non-null
        // one.
        loginRequest.setCallback(new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                callback.onSuccess(param);
            }

            @Override
            public void onFailed(int code) {
                callback.onFailed(code);
            }

            @Override
            public void onException(Throwable exception) {
                callback.onException(exception);
            }
        });
        return loginRequest;
    }

    public static void logout() {
        NIMClient.getService(AuthService.class).logout();
    }
}
