/*
 * Keeps one STOMP-over-WebSocket session open in order to receive family help requests addressed
 * to the current user and to send answers back. start stores the credentials and callback, builds
 * a client, then calls connect before topicBlindRequest; that order matters because connect
 * replaces the CompositeDisposable, and the topic subscription must land in the new container.
 * When the lifecycle reports ERROR or CLOSED while started, reconnect drops the client and posts
 * mReconnectRunnable, which repeats the same build, connect and subscribe steps five seconds
 * later. stop clears the started flag, any pending reconnect, the client and the callback; destroy
 * also disposes the subscriptions and releases the handler.
 */
package com.zalnobex.blindchathelper.module.bchserver.stomp;

import android.annotation.SuppressLint;
import android.os.Handler;

import com.alibaba.fastjson.JSONObject;
import com.zalnobex.common.utils.log.LogUtils;

import io.reactivex.CompletableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import ua.naiksoftware.stomp.Stomp;
import ua.naiksoftware.stomp.StompClient;
import ua.naiksoftware.stomp.dto.StompHeader;

public class FamilyStompUtils {

    /**
     * Client for the current connection; start and every reconnect replace it with a new instance,
     * and stop and reconnect set it to null.
     */
    private StompClient mStompClient = null;
    /**
     * Holds the lifecycle, topic and send subscriptions; resetSubscriptions disposes it and swaps
     * in a new one on each connect and on CLOSED.
     */
    private CompositeDisposable compositeDisposable;
    private String mUsername;
    private String mToken;
    private String mNickName;
    /**
     * Written only by lifecycle events; sendHelpAnswer sends only while this is true.
     */
    private boolean isStompConnected = false;
    /**
     * True from start until stop; ERROR and CLOSED events schedule a reconnect only while it is
     * set.
     */
    private boolean isStart = false;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * the reconnect runnable runs on that thread.
     */
    private Handler mReconnectHandler = new Handler();

    private FamilyStompCallback mFamilyStompCallback = null;

    /**
     * Runs stop first, which cancels the reconnect while the handler still exists, then disposes
     * the remaining subscriptions and clears the stored credentials.
     */
    public void destroy() {

        stop();

        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
        mUsername = null;
        mToken = null;
        mNickName = null;
        mReconnectHandler = null;
    }

    @SuppressLint("CheckResult")
    public void start(String username, String token, String nickname, FamilyStompCallback familyStompCallback) {
        isStart = true;
        mUsername = username;
        mToken = token;
        mNickName = nickname;
        mFamilyStompCallback = familyStompCallback;

        mStompClient = Stomp.over(Stomp.ConnectionProvider.JWS, StompUrl.SERVER_SOCKET_URI);
        connect();
        topicBlindRequest();
    }

    public void stop() {
        isStart = false;
        // drop any pending reconnect so a stopped client stays stopped
        if (mReconnectHandler != null) {
            mReconnectHandler.removeCallbacks(mReconnectRunnable);
        }
        if (mStompClient != null) {
            mStompClient.disconnect();
            mStompClient = null;
        }
        isStompConnected = false;
        mFamilyStompCallback = null;
    }

    /**
     * Runs the upstream subscription on the io scheduler, delivers completion and errors on the
     * main thread, and does the unsubscribe on a new thread.
     */
    private CompletableTransformer applySchedulers() {
        return upstream -> upstream
                .unsubscribeOn(Schedulers.newThread())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @SuppressLint("CheckResult")
    private void connect() {
        List<StompHeader> headers = new ArrayList<>();
        headers.add(new StompHeader("username", mUsername));
        headers.add(new StompHeader("mToken", mToken));
        // Requests client and server heartbeats of 5000 ms each, so a silent link ends in a
        // lifecycle event instead of hanging.
        mStompClient.withClientHeartbeat(5000)
                .withServerHeartbeat(5000);

        // Disposes the previous client's subscriptions before subscribing to this client, so
        // events from a replaced client no longer reach these handlers.
        resetSubscriptions();

        Disposable dispLifecycle = mStompClient.lifecycle()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lifecycleEvent -> {
                    switch (lifecycleEvent.getType()) {
                        case OPENED:
                            LogUtils.d("Stomp connection opened");
                            isStompConnected = true;
                            if (mFamilyStompCallback != null) {
                                mFamilyStompCallback.onConnect();
                            }
                            break;
                        // ERROR marks the session as disconnected and, while started, schedules a
                        // reconnect, but it does not call onDisconnect.
                        case ERROR:
                            isStompConnected = false;
                            if (isStart) {
                                reconnect();
                            }
                            break;
                        // CLOSED also disposes every subscription, including the topic, because
                        // the reconnect runnable subscribes again on a fresh client.
                        case CLOSED:
                            LogUtils.d("Stomp connection closed");
                            isStompConnected = false;
                            resetSubscriptions();
                            if (isStart) {
                                reconnect();
                            }

                            if (mFamilyStompCallback != null) {
                                mFamilyStompCallback.onDisconnect();
                            }
                            break;
                    }
                });

        compositeDisposable.add(dispLifecycle);
        // The username and token travel as CONNECT headers; the lifecycle stream is subscribed
        // above first, so the OPENED event is not missed.
        mStompClient.connect(headers);
    }

    @SuppressLint("CheckResult")
    private void topicBlindRequest() {
        // Both this stream and the lifecycle stream are observed on the main thread, so each
        // FamilyStompCallback method runs there.
        Disposable dispTopic = mStompClient.topic(StompUrl.FAMILY_REQUEST_TOPIC_URI)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(topicMessage -> {
                    LogUtils.d("Received:" + topicMessage.getPayload());
                    try {
                        JSONObject jsonObject = JSONObject.parseObject(topicMessage.getPayload());
                        // Example: with mUsername "u1", the payload
                        // {"to":"u1","type":"FAMILY_REQUEST","extra":{"username":"u2","nickname":"N2"}}
                        // produces onFamilyRequest("", "u2", "N2"); if any key is missing, or "to"
                        // names another user, the message is dropped without notice.
                        if (jsonObject.containsKey("to") && jsonObject.containsKey("type") && jsonObject.containsKey("extra")) {
                            String to = jsonObject.getString("to");
                            String type = jsonObject.getString("type");
                            if (to.equals(mUsername) && type.equals("FAMILY_REQUEST")) {
                                JSONObject jsonExtra = jsonObject.getJSONObject("extra");
                                if (jsonExtra.containsKey("username") && jsonExtra.containsKey("nickname")) {
                                    String username = jsonExtra.getString("username");
                                    String nickname = jsonExtra.getString("nickname");
                                    // When extra has no accid key, the callback receives an empty
                                    // string rather than null.
                                    String accid = "";
                                    if(jsonExtra.containsKey("accid")){
                                        accid = jsonExtra.getString("accid");
                                    }
                                    if (mFamilyStompCallback != null) {
                                        mFamilyStompCallback.onFamilyRequest(accid,username, nickname);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.e("Exception:" + e.getMessage());
                    }
                }, throwable -> LogUtils.e("topic:" + throwable.toString()));

        compositeDisposable.add(dispTopic);
    }

    @SuppressLint("CheckResult")
    public void sendHelpAnswer(String to) {
        LogUtils.d("sendHelpAnswer:" + to);
        try {
            if (mStompClient != null && isStompConnected) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("from", mUsername);
                jsonObject.put("to", to);
                jsonObject.put("nickname", mNickName);
                jsonObject.put("type", "FAMILY_ANSWER");
                Disposable dispLifecycle = mStompClient.send(StompUrl.FAMILY_SEND_HELP_ANSWER_URI, jsonObject.toString())
                        .compose(applySchedulers())
                        .subscribe(() -> {
                            LogUtils.d("sendHelpRequest successfully");
                        }, throwable -> {
                            LogUtils.e("sendHelpRequest:" + throwable.toString());
                        });

                // Kept in the container, so a reset on CLOSED or a reconnect disposes a send that
                // has not finished yet.
                compositeDisposable.add(dispLifecycle);
            }
        } catch (Exception e) {
            LogUtils.e("Exception:" + e.toString());
        }

    }

    /**
     * Removes any pending runnable first, so repeated ERROR and CLOSED events leave at most one
     * reconnect scheduled, with a delay of 5 * 1000 = 5000 ms.
     */
    private void reconnect() {
        mReconnectHandler.removeCallbacks(mReconnectRunnable);
        if (mStompClient != null) {
            mStompClient.disconnect();
            mStompClient = null;
        }
        mReconnectHandler.postDelayed(mReconnectRunnable, 5 * 1000);
    }

    /**
     * Reuses the stored username, token and callback from start; the client must be built before
     * connect, which dereferences it.
     */
    private Runnable mReconnectRunnable = new Runnable() {
        @Override
        public void run() {
            mStompClient = Stomp.over(Stomp.ConnectionProvider.JWS, StompUrl.SERVER_SOCKET_URI);
            connect();
            topicBlindRequest();
        }
    };


    /**
     * Disposing a CompositeDisposable makes it reject later additions, so a new instance is needed
     * before any further subscriptions are added.
     */
    private void resetSubscriptions() {
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
        compositeDisposable = new CompositeDisposable();
    }


    /**
     * onConnect follows OPENED, onFamilyRequest follows each matching topic message, and
     * onDisconnect follows CLOSED.
     */
    public interface FamilyStompCallback {
        void onConnect();

        void onFamilyRequest(String accid,String username, String nickname);

        void onDisconnect();
    }

}
