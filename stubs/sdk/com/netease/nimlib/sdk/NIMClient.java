/* Stand-in for the NIM SDK (a sign-in and video-call service, not served here): the call service runs within the process; no video is sent or decoded. */
package com.netease.nimlib.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.auth.OnlineClient;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.BroadcastMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class NIMClient {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final List<Observer<StatusCode>> STATUS_OBSERVERS = new CopyOnWriteArrayList<>();
    private static final List<Observer<List<OnlineClient>>> CLIENT_OBSERVERS = new CopyOnWriteArrayList<>();
    private static final List<Observer<BroadcastMessage>> BROADCAST_OBSERVERS = new CopyOnWriteArrayList<>();
    private static volatile StatusCode status = StatusCode.UNLOGIN;
    private static volatile String account;

    private NIMClient() {
    }

    /** Starts the SDK afresh: logged out, no observers, no calls. */
    public static void init(Context context) {
        status = StatusCode.UNLOGIN;
        account = null;
        STATUS_OBSERVERS.clear();
        CLIENT_OBSERVERS.clear();
        BROADCAST_OBSERVERS.clear();
        AVChatManager.reset();
    }

    public static StatusCode getStatus() {
        return status;
    }

    /** The account logged in, or null. */
    public static String getAccount() {
        return status == StatusCode.LOGINED ? account : null;
    }

    /** The SDK's own notifications: this stand-in shows none. */
    public static void toggleNotification(boolean on) {
    }

    /** The NIM server's side: tells the observers which other clients are online with this account. */
    public static void reportOtherClients(final List<OnlineClient> clients) {
        MAIN.post(() -> tell(CLIENT_OBSERVERS, clients));
    }

    /** The NIM server's side: a broadcast message to every client. */
    public static void broadcast(final String content) {
        MAIN.post(() -> tell(BROADCAST_OBSERVERS, new BroadcastMessage(content)));
    }

    private static <T> void tell(List<Observer<T>> observers, T event) {
        for (Observer<T> observer : observers) {
            observer.onEvent(event);
        }
    }

    private static <T> void observe(List<Observer<T>> observers, Observer<T> observer, boolean register) {
        if (register) {
            observers.add(observer);
        } else {
            observers.remove(observer);
        }
    }

    private static final AuthService AUTH = new AuthService() {
        @Override
        public AbortableFuture<LoginInfo> login(final LoginInfo info) {
            final AbortableFuture<LoginInfo> future = new AbortableFuture<>();
            status = StatusCode.LOGINING;
            MAIN.post(() -> {
                // Only emptiness is checked here, so any non-empty token logs in; the real SDK has
                // its server verify the token.
                if (TextUtils.isEmpty(info.getAccount()) || TextUtils.isEmpty(info.getToken())) {
                    status = StatusCode.UNLOGIN;
                    future.fail(302);
                    return;
                }
                account = info.getAccount();
                status = StatusCode.LOGINED;
                tell(STATUS_OBSERVERS, status);
                future.succeed(info);
            });
            return future;
        }

        @Override
        public void logout() {
            status = StatusCode.UNLOGIN;
            account = null;
        }

        @Override
        public void kickOtherClient(OnlineClient client) {
            client.kick();
        }
    };

    private static final AuthServiceObserver AUTH_OBSERVER = new AuthServiceObserver() {
        @Override
        public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
            observe(STATUS_OBSERVERS, observer, register);
        }

        @Override
        public void observeOtherClients(Observer<List<OnlineClient>> observer, boolean register) {
            observe(CLIENT_OBSERVERS, observer, register);
        }
    };

    private static final MsgServiceObserve MSG_OBSERVER = (observer, register) -> observe(BROADCAST_OBSERVERS, observer, register);

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> clazz) {
        if (clazz == AuthService.class) {
            return (T) AUTH;
        }
        if (clazz == AuthServiceObserver.class) {
            return (T) AUTH_OBSERVER;
        }
        if (clazz == MsgServiceObserve.class) {
            return (T) MSG_OBSERVER;
        }
        throw new IllegalArgumentException("no such service: " + clazz.getName());
    }
}
