/*
 * Keeps one STOMP-over-WebSocket session open for the signed-in user, turns topic messages from
 * the server into BchStompCallback calls, and sends help answers back. A start method builds the
 * client, connect registers a lifecycle listener and opens the link with username and token
 * headers, and topicRequest subscribes to topics chosen by the category bits. Every subscription
 * and send is held in one CompositeDisposable, which is replaced whenever the connection is torn
 * down. An error or close while isStart is set goes through reconnect, which drops the client and
 * posts mReconnectRunnable to rebuild it five seconds later. stop clears isStart before
 * disconnecting, so a close event seen afterwards does not call reconnect.
 */
package com.zalnobex.blindchathelper.module.bchserver.stomp;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.zalnobex.blindchathelper.utils.crash.BchCrashUtils;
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

public class BchStompUtils {

    /**
     * The username, token and nickname are sent with each connection or answer. The five-argument
     * start sets them and destroy clears them.
     */
    private String mUsername;
    private String mToken;
    private String mNickName;
    /**
     * Bit flags read by topicRequest: the value 2 adds the family request topic and 4 adds the
     * volunteer request topic.
     */
    private int mCategory;
    private StompClient mStompClient = null;
    /**
     * Becomes true only on the OPENED lifecycle event. It is cleared on error, on close, by stop
     * and by a fresh start. Both send methods do nothing while it is false.
     */
    private boolean isStompConnected = false;
    /**
     * Holds the lifecycle listener, the topic subscriptions and any pending sends of the current
     * client. resetSubscriptions disposes it and puts a new container in its place.
     */
    private CompositeDisposable compositeDisposable = null;
    /**
     * True from a successful start until stop. Lifecycle handlers read it to decide whether a lost
     * link is retried, and both start methods read it to skip duplicate starts.
     */
    private boolean isStart = false;
    /**
     * Set by the two send-answer methods and attached to every location update. It stays empty
     * until an answer has been sent.
     */
    private String mBlindUsername = "";
    /**
     * Built with the no-argument Handler constructor, so it posts to the Looper of the thread that
     * creates this object. destroy sets it to null.
     */
    private Handler mReconnectHandler = new Handler();
    private BchStompCallback mBchStompCallback = null;

    /**
     * Stops the session and clears the credentials, so the next five-argument start counts as a
     * new user. It then cancels any queued reconnect before dropping the handler.
     */
    public void destroy() {
        stop();
        mUsername = null;
        mToken = null;
        mNickName = null;
        if(null != mReconnectHandler) {
            mReconnectHandler.removeCallbacks(mReconnectRunnable);
            mReconnectHandler = null;
        }
    }

    /**
     * Receives decoded topic events and connection changes. Every call arrives on the Android main
     * thread, because each subscription observes on AndroidSchedulers.mainThread().
     */
    public interface BchStompCallback {

        void onBlindLocation(double latitude, double longitude, double direction, String username);

        void onBlindBusy(String username);

        void onBlindRequestToFamily(String accid, String username, String nickname);

        void onBlindRequestToVolunteer(String accid, String username, String nickname);

        void onConnect();

        void onDisconnect();
    }

    /**
     * Starts the session or switches it to another user; an empty username, token or nickname
     * returns with nothing changed. Worked through: with mUsername null and username "u1", restart
     * is true; calling again with "u1" while running returns early; calling with "u2" stores the
     * new values and, because a session is already running, goes through reconnect, so the new
     * headers are used after the five-second delay.
     */
    @SuppressLint("CheckResult")
    public void start(int category, String username, String token, String nickname, BchStompCallback bchStompCallback) {

        LogUtils.d("start:" + username);

        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(token) || TextUtils.isEmpty(nickname)) {
            return;
        }

        boolean restart = (TextUtils.isEmpty(mUsername) && !TextUtils.isEmpty(username)) || (!TextUtils.isEmpty(mUsername) && !mUsername.equals(username));
        if (!restart) {
            // 用户未变且已在启动当中，则忽略重新启动操作
            if (isStart) {
                return;
            }
        }

        mCategory = category;

        mUsername = username;
        mToken = token;
        mNickName = nickname;

        mBchStompCallback = bchStompCallback;

        // When no session is running, the client is built at once instead of after the reconnect
        // delay. This also covers the same user calling start again after stop.
        if (isStart) {
            reconnect();
        } else {

            LogUtils.d("restart:" + username);

            isStart = true;
            isStompConnected = false;

            // The same endpoint is used in all three places that build a client, so they have to
            // change together.
            mStompClient = Stomp.over(Stomp.ConnectionProvider.JWS,
                    "ws://bch.example:9092/travelhelper/im/webServer/websocket");

            connect();

            // connect must run first, because it creates the compositeDisposable that each topic
            // method adds to.
            topicRequest();
        }
    }

    /**
     * Resumes a session using the credentials and category kept from an earlier five-argument
     * start, for example after stop. It returns without acting if the username or token is empty,
     * or if a session is already running.
     */
    public void start(BchStompCallback bchStompCallback) {

        LogUtils.d("start:" + mUsername);

        if (TextUtils.isEmpty(mUsername) || TextUtils.isEmpty(mToken)) {
            return;
        }

        // 已在启动当中，则忽略重新启动操作
        if (isStart) {
            return;
        }

        isStart = true;

        mBchStompCallback = bchStompCallback;

        mStompClient = Stomp.over(Stomp.ConnectionProvider.JWS,
                "ws://bch.example:9092/travelhelper/im/webServer/websocket");

        connect();

        topicRequest();

    }

    /**
     * Ends the session but keeps the credentials, so start(callback) can resume it later.
     */
    public void stop() {

        LogUtils.d("stop:");

        isStart = false;

        // A reconnect still pending would start the client again after the stop
        if (null != mReconnectHandler) {
            mReconnectHandler.removeCallbacks(mReconnectRunnable);
        }

        if (mStompClient != null) {
            mStompClient.disconnect();
            mStompClient = null;
        }

        // The disposed container stays in the field. The next resetSubscriptions disposes it
        // again, which has no effect, and then replaces it.
        if (null != compositeDisposable) {
            compositeDisposable.dispose();
        }

        isStompConnected = false;
        // With the callback gone, the handlers' null checks skip every callback call.
        mBchStompCallback = null;
    }

    /**
     * The old container is disposed before it is replaced, so subscriptions bound to a previous
     * client stop delivering events.
     */
    private void resetSubscriptions() {
        if (null != compositeDisposable) {
            compositeDisposable.dispose();
        }
        compositeDisposable = new CompositeDisposable();
    }

    /**
     * Used for sends: the work subscribes on the io scheduler, completion and errors are observed
     * on the main thread, and disposal runs on a new thread.
     */
    private CompletableTransformer applySchedulers() {
        return upstream -> upstream.unsubscribeOn(Schedulers.newThread())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    // 连接socket
    @SuppressLint("CheckResult")
    private void connect() {

        // Needs mStompClient to be set beforehand; each caller builds the client just before this
        // call. The username and token travel as STOMP CONNECT headers named username and mToken.
        LogUtils.d("connect:" + mUsername);

        List<StompHeader> headerList = new ArrayList<>();
        headerList.add(new StompHeader("username", mUsername));
        headerList.add(new StompHeader("mToken", mToken));

        try {
            mStompClient.withClientHeartbeat(5000);
            mStompClient.withServerHeartbeat(5000);

            // The container is renewed before the lifecycle listener is added, so the listener is
            // not disposed along with the previous client's subscriptions.
            resetSubscriptions();

            // Lifecycle events are observed on the main thread, so the flag changes and the
            // onConnect and onDisconnect calls happen there.
            Disposable dispLifecycle = mStompClient.lifecycle()
                    .subscribeOn(Schedulers.io())// 请求指定在 io线程运行
                    .observeOn(AndroidSchedulers.mainThread())// 请求结果指定在主线程中返回
                    .subscribe(lifecycleEvent -> {
                        switch (lifecycleEvent.getType()) {

                            case OPENED:
                                // 连接成功
                                LogUtils.d("Stomp connection opened");
                                // This is the only place the flag becomes true, which is what
                                // enables both send methods.
                                isStompConnected = true;
                                if (null != mBchStompCallback) {
                                    mBchStompCallback.onConnect();
                                }

                                break;

                            case ERROR:
                                // 连接出错，仍在运行时重连
                                isStompConnected = false;
                                // A retry is scheduled only while a session is running, so errors
                                // that arrive after stop are not retried.
                                if (isStart) {
                                    reconnect();
                                }

                                break;

                            case CLOSED:

                                LogUtils.d("Stomp connection closed");

                                isStompConnected = false;
                                // This disposes every current subscription, including this
                                // lifecycle listener. The retry then builds a fresh client with
                                // new subscriptions, and onDisconnect is called only after the
                                // retry has been queued.
                                resetSubscriptions();
                                if (isStart) {
                                    reconnect();
                                }

                                if (null != mBchStompCallback) {
                                    mBchStompCallback.onDisconnect();
                                }

                                break;
                        }
                    });

            compositeDisposable.add(dispLifecycle);

            // The listener is registered first, so it is in place when lifecycle events start
            // arriving.
            mStompClient.connect(headerList);

        } catch (Exception e) {

            // Failures here are passed to BchCrashUtils.onCrash, and this path schedules no retry.
            BchCrashUtils.onCrash(e);
        }
    }

    /**
     * Worked example: category 6 (2 | 4) subscribes to both request topics, 2 to the family topic
     * only, and 0 to neither. The busy and location topics are subscribed for every category.
     */
    private void topicRequest() {
        if ((mCategory & 2) == 2) {
            topicBlindRequestToFamily();
        }

        if ((mCategory & 4) == 4) {
            topicBlindRequestToVolunteer();
        }
        topicBlindAnswerBusy();
        topicBlindLocation();
    }

    // 服务器转发给家人的盲人求助请求
    @SuppressLint("CheckResult")
    private void topicBlindRequestToFamily() {
        // A message is accepted only if it has to, type and extra, to equals mUsername and type is
        // FAMILY_REQUEST. extra must carry username and nickname, and a missing accid becomes an
        // empty string. Malformed payloads throw inside the try and are passed to
        // BchCrashUtils.onCrash, so the subscription keeps running.
        LogUtils.d("topicBlindRequestToFamily");

        Disposable dispTopic = mStompClient.topic(StompUrl.FAMILY_REQUEST_TOPIC_URI)
                .subscribeOn(Schedulers.io())// 请求指定在 io线程运行
                .observeOn(AndroidSchedulers.mainThread())// 请求结果指定在主线程中返回
                .subscribe(topicMessage -> {
                    LogUtils.d("Family received:" + topicMessage.getPayload());
                    try {
                        JSONObject jsonObject = JSONObject.parseObject(topicMessage.getPayload());
                        if (!jsonObject.containsKey("to")
                                || !jsonObject.containsKey("type")
                                || !jsonObject.containsKey("extra")) {
                            return;
                        }

                        String to = jsonObject.getString("to");
                        String type = jsonObject.getString("type");
                        // Messages on the shared topic that are addressed to another user are
                        // dropped here.
                        if (to.equals(mUsername) && type.equals("FAMILY_REQUEST")) {
                            JSONObject extra = jsonObject.getJSONObject("extra");

                            if (!extra.containsKey("username") || !extra.containsKey("nickname")) {
                                return;
                            }
                            String username = extra.getString("username");
                            String nickname = extra.getString("nickname");
                            String accid = "";
                            if (extra.containsKey("accid")) {
                                accid = extra.getString("accid");
                            }
                            if (null != mBchStompCallback) {
                                mBchStompCallback.onBlindRequestToFamily(accid, username, nickname);
                            }
                        }

                    } catch (Exception e) {
                        BchCrashUtils.onCrash(e);
                    }
                }, throwable -> LogUtils.e("topic:" + throwable.toString()));

        compositeDisposable.add(dispTopic);
    }


    // 服务器转发给志愿者的盲人求助请求
    @SuppressLint("CheckResult")
    private void topicBlindRequestToVolunteer() {
        // Filters the same way as the family topic, but the type must be VOLUNTEER_REQUEST and the
        // result goes to onBlindRequestToVolunteer.
        LogUtils.d("topicBlindRequestToVolunteer");

        Disposable dispTopic = mStompClient.topic(StompUrl.VOLUNTEER_REQUEST_TOPIC_URI)
                .subscribeOn(Schedulers.io())// 请求指定在 io线程运行
                .observeOn(AndroidSchedulers.mainThread())// 请求结果指定在主线程中返回
                .subscribe(topicMessage -> {
                    LogUtils.d("Volunteer received:" + topicMessage.getPayload());
                    try {
                        JSONObject jsonObject = JSONObject.parseObject(topicMessage.getPayload());
                        if (!jsonObject.containsKey("to")
                                || !jsonObject.containsKey("type")
                                || !jsonObject.containsKey("extra")) {
                            return;
                        }

                        String to = jsonObject.getString("to");
                        String type = jsonObject.getString("type");
                        if (to.equals(mUsername) && type.equals("VOLUNTEER_REQUEST")) {
                            JSONObject extra = jsonObject.getJSONObject("extra");

                            if (!extra.containsKey("username") || !extra.containsKey("nickname")) {
                                return;
                            }
                            String username = extra.getString("username");
                            String nickname = extra.getString("nickname");
                            String accid = "";
                            if (extra.containsKey("accid")) {
                                accid = extra.getString("accid");
                            }
                            if (null != mBchStompCallback) {
                                mBchStompCallback.onBlindRequestToVolunteer(accid, username, nickname);
                            }
                        }

                    } catch (Exception e) {
                        BchCrashUtils.onCrash(e);
                    }
                }, throwable -> LogUtils.e("topic:" + throwable.toString()));

        compositeDisposable.add(dispTopic);
    }

    @SuppressLint("CheckResult")
    private void topicBlindAnswerBusy() {
        // Requires to, from and type. A BLIND_BUSY message reports its sender to onBlindBusy, and
        // other types are ignored.
        LogUtils.d("topicBlindAnswerBusy");

        Disposable dispTopic = mStompClient.topic(StompUrl.BLIND_ANSWER_RPLY_TOPIC_URI)
                .subscribeOn(Schedulers.io())// 请求指定在 io线程运行
                .observeOn(AndroidSchedulers.mainThread())// 请求结果指定在主线程中返回
                .subscribe(topicMessage -> {
                    LogUtils.d("Blind busy received:" + topicMessage.getPayload());
                    try {
                        JSONObject jsonObject = JSONObject.parseObject(topicMessage.getPayload());
                        if (!jsonObject.containsKey("to")
                                || !jsonObject.containsKey("from")
                                || !jsonObject.containsKey("type")) {
                            return;
                        }

                        String to = jsonObject.getString("to");
                        String from = jsonObject.getString("from");
                        String type = jsonObject.getString("type");
                        if (type.equals("BLIND_BUSY")) {
                            if (null != mBchStompCallback) {
                                mBchStompCallback.onBlindBusy(from);
                            }
                        }

                    } catch (Exception e) {
                        BchCrashUtils.onCrash(e);
                    }
                }, throwable -> LogUtils.e("topic:" + throwable.toString()));

        compositeDisposable.add(dispTopic);
    }

    @SuppressLint("CheckResult")
    private void topicBlindLocation() {
        // Returns before parsing when no callback is set. The coordinates are read as strings and
        // parsed with Double.parseDouble, so "31.2" gives 31.2. A non-numeric value throws
        // NumberFormatException, which is caught and passed to BchCrashUtils.onCrash. Each update
        // is attributed to mBlindUsername rather than to a field in the message.
        LogUtils.d("topicBlindLocation");

        Disposable dispTopic = mStompClient.topic(StompUrl.BLIND_LOCATION_URI)
                .subscribeOn(Schedulers.io())// 请求指定在 io线程运行
                .observeOn(AndroidSchedulers.mainThread())// 请求结果指定在主线程中返回
                .subscribe(topicMessage -> {
                    LogUtils.d("Blind location received:" + topicMessage.getPayload());
                    if (null == mBchStompCallback) {
                        return;
                    }
                    try {
                        JSONObject jsonObject = JSONObject.parseObject(topicMessage.getPayload());
                        if (!jsonObject.containsKey("longitude")
                                || !jsonObject.containsKey("latitude")
                                || !jsonObject.containsKey("direction")) {
                            return;
                        }

                        String longitudeStr = jsonObject.getString("longitude");
                        String latitudeStr = jsonObject.getString("latitude");
                        String directionStr = jsonObject.getString("direction");

                        double longitude = Double.parseDouble(longitudeStr);
                        double latitude = Double.parseDouble(latitudeStr);
                        double direction = Double.parseDouble(directionStr);

                        // The callback takes latitude before longitude, the reverse of the parse
                        // order above.
                        mBchStompCallback.onBlindLocation(latitude, longitude, direction, mBlindUsername);

                    } catch (Exception e) {
                        BchCrashUtils.onCrash(e);
                    }
                }, throwable -> LogUtils.e("topic:" + throwable.toString()));

        compositeDisposable.add(dispTopic);
    }

    /**
     * Records blindUsername for later location updates even when nothing is sent. The
     * FAMILY_ANSWER message goes out only while a client exists and OPENED has been seen;
     * otherwise the call does nothing. The send is tracked in compositeDisposable, so a reconnect
     * or stop cancels it if it is still pending.
     */
    @SuppressLint("CheckResult")
    public void sendFamilyHelpAnswer(String blindUsername) {

        LogUtils.d("sendFamilyHelpAnswer:" + blindUsername);
        mBlindUsername = blindUsername;

        try {
            if (null != mStompClient && isStompConnected) {
                JSONObject answer = new JSONObject();
                answer.put("from", mUsername);
                answer.put("to", blindUsername);
                answer.put("nickname", mNickName);
                answer.put("type", "FAMILY_ANSWER");

                Disposable disposable = mStompClient.send(StompUrl.FAMILY_SEND_HELP_ANSWER_URI, answer.toString())
                        .compose(applySchedulers())
                        .subscribe(() -> LogUtils.d("sendFamilyHelpAnswer successfully"),
                                throwable -> LogUtils.e("sendFamilyHelpAnswer:" + throwable.toString()));

                compositeDisposable.add(disposable);
            }
        } catch (Exception e) {
            BchCrashUtils.onCrash(e);
        }
    }

    /**
     * Works like sendFamilyHelpAnswer, but with type VOLUNTEER_ANSWER and the volunteer answer
     * destination.
     */
    @SuppressLint("CheckResult")
    public void sendVolunteerHelpAnswer(String blindUsername) {

        LogUtils.d("sendVolunteerHelpAnswer:" + blindUsername);
        mBlindUsername = blindUsername;

        try {
            if (null != mStompClient && isStompConnected) {
                JSONObject answer = new JSONObject();
                answer.put("from", mUsername);
                answer.put("to", blindUsername);
                answer.put("nickname", mNickName);
                answer.put("type", "VOLUNTEER_ANSWER");

                Disposable disposable = mStompClient.send(StompUrl.VOLUNTEER_SEND_HELP_ANSWER_URI, answer.toString())
                        .compose(applySchedulers())
                        .subscribe(() -> LogUtils.d("sendVolunteerHelpAnswer successfully"),
                                throwable -> LogUtils.e("sendVolunteerHelpAnswer:" + throwable.toString()));

                compositeDisposable.add(disposable);
            }

        } catch (Exception e) {
            BchCrashUtils.onCrash(e);
        }

    }

    /**
     * Cancels any retry already queued so attempts never stack, drops the current client and its
     * subscriptions, and queues mReconnectRunnable to run 5000 ms later. Repeated calls within
     * those five seconds therefore push the attempt back rather than adding more attempts.
     */
    private void reconnect() {

        LogUtils.d("reconnect");

        try {
            mReconnectHandler.removeCallbacks(mReconnectRunnable);
            if (null != mStompClient) {
                mStompClient.disconnect();
                mStompClient = null;
            }
            resetSubscriptions();

            LogUtils.d("reconnect over");

            mReconnectHandler.postDelayed(mReconnectRunnable, 5000);

        } catch (Exception e) {
            BchCrashUtils.onCrash(e);
        }
    }

    /**
     * Builds a fresh client and repeats the connect and topic steps on the handler's thread. If
     * any step throws, it clears the handler queue and reposts itself after another 5000 ms. The
     * null check skips that retry once destroy has dropped the handler.
     */
    private Runnable mReconnectRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.d("mReconnectRunnable");
            try {

                mStompClient = Stomp.over(Stomp.ConnectionProvider.JWS,
                        "ws://bch.example:9092/travelhelper/im/webServer/websocket");

                connect();

                topicRequest();

            } catch (Exception e) {

                if (null != mReconnectHandler) {
                    // Emptying the whole queue first leaves exactly one retry pending.
                    mReconnectHandler.removeCallbacksAndMessages(null);
                    mReconnectHandler.postDelayed(mReconnectRunnable, 5000);
                }

                BchCrashUtils.onCrash(e);
            }
        }
    };
}
