/*
 * init registers one static observer with the NIM auth service, which then logs each change in
 * this account's online status. The true argument tells observeOnlineStatus to register the
 * observer rather than remove it.
 */
package com.zalnobex.blindchathelper.module.chat.nim.event;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.zalnobex.common.utils.log.LogUtils;

/**
 * 在线状态事件：记录本账号在NIM上的在线状态变化
 */
public class OnlineStateEventManager {

    private static Observer<StatusCode> onlineStateObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode status) {
            LogUtils.d("online state:" + status);
        }
    };

    public static void init() {
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(onlineStateObserver, true);
    }
}
