/*
 * Runs a long-lived foreground service that keeps the signed-in helper's server, NIM and STOMP
 * sessions alive and turns incoming help requests from blind users into ringing alerts. onCreate
 * posts a foreground notification, takes a partial wake lock, builds the alert helper, starts
 * STOMP and a delayed server re-login when cached credentials allow auto-login, then listens on
 * EventBus for login and monitoring changes. A server login refreshes cached tokens, reschedules
 * itself about five hours after the token time and logs in to NIM, which retries every five
 * seconds while isLogined holds. Each STOMP request passes a busy check before an alert is shown,
 * and accepting it sends an answer over STOMP and opens the video call screen. All timers share
 * mServiceHandler, and logout or a kick clears them before the sessions stop.
 */
package com.zalnobex.blindchathelper.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;

import com.zalnobex.blindchathelper.R;
import com.zalnobex.blindchathelper.activity.AvChatActivity;
import com.zalnobex.blindchathelper.activity.UserManageActivity;
import com.zalnobex.blindchathelper.activity.WelcomeActivity;
import com.zalnobex.blindchathelper.module.BchCache;
import com.zalnobex.blindchathelper.module.bchserver.http.BchServerHttpCallback;
import com.zalnobex.blindchathelper.module.bchserver.http.BchServerHttpUtils;
import com.zalnobex.blindchathelper.module.bchserver.http.bean.HttpLoginRplyBean;
import com.zalnobex.blindchathelper.module.bchserver.http.bean.HttpServerError;
import com.zalnobex.blindchathelper.module.bchserver.http.bean.HttpUserExtraBean;
import com.zalnobex.blindchathelper.module.bchserver.stomp.BchStompUtils;
import com.zalnobex.blindchathelper.module.chat.nim.NimKitImpl;
import com.zalnobex.blindchathelper.module.chat.nim.avchat.AVChatProfile;
import com.zalnobex.blindchathelper.module.chat.nim.avchat.receiver.PhoneCallStateObserver;
import com.zalnobex.blindchathelper.module.setting.prefrences.NotificationSharedPrefrences;
import com.zalnobex.blindchathelper.module.setting.prefrences.UserInfoSharedPrefrences;
import com.zalnobex.blindchathelper.module.setting.user.RelateBlindBean;
import com.zalnobex.blindchathelper.utils.crash.BchCrashUtils;
import com.zalnobex.blindchathelper.utils.event.EventBusHelper;
import com.zalnobex.blindchathelper.utils.event.type.UserLogInOutEvent;
import com.zalnobex.blindchathelper.utils.event.type.UserRequestMonitorEvent;
import com.zalnobex.blindchathelper.utils.notification.NotificationUtils;
import com.zalnobex.common.utils.log.LogUtils;
import com.zalnobex.common.utils.system.ServiceUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.auth.OnlineClient;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BchResidentService extends Service {
    /**
     * Used as both the id and the user-visible name of the channel created on Android O and later,
     * which the foreground notification is posted to.
     */
    private String SERVICE_CHANNEL_ID = "BCH";
    private String SERVICE_CHANNEL_NAME = "BCH";
    /**
     * Tag given to the alert builder together with the key "blind"; onNotifacationFinish logs the
     * tag it receives back.
     */
    private final String mNotificationTag = "lls";

    /**
     * Created in onCreate, which runs on the main thread, so every runnable posted here runs on
     * the main looper; it is set to null in onDestroy and each use checks for that.
     */
    private Handler mServiceHandler;
    private BchStompUtils mBchStompUtils;
    private NotificationUtils mNotificationUtils;
    /**
     * Incremented before each alert in sendNotification, so the first alert gets id 1, the next 2,
     * and so on.
     */
    private int mNotificationId;

    /**
     * Loaded from preferences in initMonitor and replaced by each UserRequestMonitorEvent; a false
     * value makes the matching STOMP request be dropped with no alert.
     */
    private boolean isFamilyMonitored;
    private boolean isVolunteerMonitored;
    /**
     * Re-read from preferences at every alert, so these initial values are overwritten before
     * first use.
     */
    private boolean isNotificationSound = false;
    private boolean isNotificationVibration = false;

    /**
     * Set only by a request that passed the busy check; the accept handlers read it to choose the
     * family or volunteer answer message.
     */
    private boolean isFamilyCall = false;

    /**
     * True from a successful server login or a login event until logout, a credential failure or a
     * kick; NIM retries and status-driven NIM logins run only while it is true.
     */
    private boolean isLogined = false;

    /**
     * Holds the in-flight server login so resetDisposable can cancel it before a new attempt, a
     * logout or a kick.
     */
    private Disposable mLoginDisposable = null;
    /**
     * Taken in onCreate and released in onDestroy, so the CPU stays awake for the whole life of
     * the service.
     */
    private PowerManager.WakeLock mWakeLock = null;

    public BchResidentService() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound; binding throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // ignored because all setup happens in onCreate, so a restart with a null intent behaves
        // like any start.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        LogUtils.d("onCreate");

        try {
            // Tapping the foreground notification opens WelcomeActivity.
            PendingIntent pendingIntent =
                    PendingIntent.getActivity(this, 0, new Intent(this, WelcomeActivity.class), 0);

            Notification notification;

            // Android O and later need a channel, so it is created first and the builder is given
            // its id; older versions build the same notification without one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel =
                        new NotificationChannel(SERVICE_CHANNEL_ID, SERVICE_CHANNEL_NAME,
                                NotificationManager.IMPORTANCE_HIGH);

                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.BLUE);
                notificationChannel.setShowBadge(true);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                NotificationManager notificationManager =
                        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));

                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(notificationChannel);
                }

                notification = new Notification.Builder(this).setChannelId(SERVICE_CHANNEL_ID)
                        .setContentTitle("帮帮盲").setContentText("")
                        .setWhen(System.currentTimeMillis()).setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                                R.mipmap.ic_launcher)).setContentIntent(pendingIntent).build();
            } else {
                notification = new Notification.Builder(this)
                        .setContentTitle("帮帮盲").setContentText("")
                        .setWhen(System.currentTimeMillis()).setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                                R.mipmap.ic_launcher)).setContentIntent(pendingIntent).build();
            }

            // Runs the service in the foreground under notification id 1; any exception in this
            // block is reported to BchCrashUtils and setup continues without foreground status.
            startForeground(1, notification);
        } catch (Exception e) {
            BchCrashUtils.onCrash(e);
        }

        // The wake lock is tagged with the class name; a missing PowerManager means no lock is
        // held.
        PowerManager powerManager = ((PowerManager) getSystemService(Context.POWER_SERVICE));

        if (powerManager != null) {
            mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    BchResidentService.class.getName());

            if (mWakeLock != null) {
                mWakeLock.acquire();
            }
        }

        // The handler has to exist before initMonitor, which posts the first re-login to it.
        mServiceHandler = new Handler();

        // initNotification must run before initMonitor, because the STOMP callbacks started there
        // use mNotificationUtils.
        initNotification();
        initMonitor();

        // Registration enables the two @Subscribe methods below; onDestroy unregisters before
        // anything else is torn down.
        EventBus.getDefault().register(this);

        keepWatchdogServiceRun();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LogUtils.d("onDestroy");

        // Teardown mirrors onCreate: the observers registered in initMonitor are removed with
        // false, queued runnables are dropped, and the wake lock, STOMP client and alert helper
        // are released.
        EventBus.getDefault().unregister(this);

        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(mNimUserStatusObserver,
                false);
        NIMClient.getService(AuthServiceObserver.class).observeOtherClients(mNimOnlineClientObserver,
                false);

        if (mServiceHandler != null) {
            // A null token removes every queued runnable, including the scheduled server re-login
            // and any NIM retry.
            mServiceHandler.removeCallbacksAndMessages(null);
            mServiceHandler = null;
        }

        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }

        if (mBchStompUtils != null) {
            mBchStompUtils.destroy();
            mBchStompUtils = null;
        }

        if (mNotificationUtils != null) {
            mNotificationUtils.destroy();
            mNotificationUtils = null;
        }
    }

    @Override
    public void onTrimMemory(int level) {
        LogUtils.d("onTrimMemory:" + level);

        // Memory pressure is taken as a cue to check that WatchdogService is still running.
        keepWatchdogServiceRun();
    }

    private void initMonitor() {
        mBchStompUtils = new BchStompUtils();

        isVolunteerMonitored = NotificationSharedPrefrences.getVolunteerSwState(getApplicationContext());
        isFamilyMonitored = NotificationSharedPrefrences.getFamilySwState(getApplicationContext());

        // The NIM observers are registered on every start whether or not a user is logged in; they
        // act only while isLogined is true.
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(mNimUserStatusObserver,
                true);
        NIMClient.getService(AuthServiceObserver.class).observeOtherClients(mNimOnlineClientObserver,
                true);

        // Auto-login runs only when the cached user has auto-login on and a non-empty username,
        // password, nickname and token; otherwise the service waits for a UserLogInOutEvent. A
        // kick or credential failure clears one of these, so a restarted service then stays logged
        // out.
        if (BchCache.getUserInfoBean() != null
                && BchCache.getUserInfoBean().isAutoLogin()
                && !TextUtils.isEmpty(BchCache.getUserInfoBean().getUsername())
                && !TextUtils.isEmpty(BchCache.getUserInfoBean().getPassword())
                && !TextUtils.isEmpty(BchCache.getUserInfoBean().getNickname())
                && !TextUtils.isEmpty(BchCache.getUserInfoBean().getToken())) {

            // STOMP starts at once with the cached token, while the server login that refreshes
            // tokens and logs in to NIM runs one second later on the handler.
            mServiceHandler.postDelayed(mReLoginRunnable, 1000);

            mBchStompUtils.start(BchCache.getUserInfoBean().getCategory(),
                    BchCache.getUserInfoBean().getUsername(),
                    BchCache.getUserInfoBean().getToken(), BchCache.getUserInfoBean().getNickname(),
                    mBchStompCallback);
        }
    }

    /**
     * Queued NIM retry; doNimLogin reposts it after each failure, and accid and token are read
     * from the cache when it runs, not when it is posted.
     */
    private Runnable mNimLoginRunnbale = new Runnable() {
        @Override
        public void run() {
            doNimLogin(BchCache.getUserInfoBean().getAccid(),
                    BchCache.getUserInfoBean().getToken());
        }
    };

    /**
     * Server re-login, run one second after an auto-login start, when the token reaches five hours
     * old, and five seconds after a non-credential failure.
     */
    private Runnable mReLoginRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Any earlier login still in flight is cancelled so its callback cannot land after
                // this one.
                resetDisposable();

                BchServerHttpUtils.doLogin(BchCache.getUserInfoBean().getUsername(),
                        BchCache.getUserInfoBean().getPassword(),
                        BchCache.getUserInfoBean().getCategory(),
                        new BchServerHttpCallback() {

                            @Override
                            public void onSubscribe(Disposable d) {
                                mLoginDisposable = d;
                            }

                            @Override
                            public void onSuccess(Object obj) {
                                HttpLoginRplyBean httpLoginRplyBean = (HttpLoginRplyBean) obj;
                                // The local time of this login becomes the token time that
                                // restartTokenRunnable counts five hours from; it is cached and
                                // saved to preferences.
                                long tokenTime = System.currentTimeMillis();

                                BchCache.getUserInfoBean().setTtTravelToken(httpLoginRplyBean.getTtTravelToken());
                                BchCache.getUserInfoBean().setTokenTime(tokenTime);
                                BchCache.getUserInfoBean().setServePerson(httpLoginRplyBean.getServePerson());
                                BchCache.getUserInfoBean().setServeTime(httpLoginRplyBean.getServeTime());

                                UserInfoSharedPrefrences.saveTtTravelToken(getApplicationContext(),
                                        httpLoginRplyBean.getTtTravelToken());
                                UserInfoSharedPrefrences.saveTokenTime(getApplicationContext(), tokenTime);

                                // A null list from the server is treated as empty; the related
                                // blind users are saved to preferences only when
                                // RelateBlindBean.compare reports a change.
                                ArrayList<HttpUserExtraBean> beans = httpLoginRplyBean.getRelationBlind();
                                List<RelateBlindBean> relateBlindBeans = new ArrayList<>();

                                if (beans != null) {
                                    for (HttpUserExtraBean item : beans) {
                                        relateBlindBeans.add(new RelateBlindBean(item.getUsername(),
                                                item.getNickname(), item.getRemark()));
                                    }
                                }

                                if (!RelateBlindBean.compare(relateBlindBeans,
                                        BchCache.getUserInfoBean().getRelationBlinds())) {
                                    BchCache.getUserInfoBean().setRelationBlinds(relateBlindBeans);
                                    UserInfoSharedPrefrences.saveRelateBlind(getApplicationContext(),
                                            RelateBlindBean.doBeansToString(relateBlindBeans));
                                }

                                // Schedules the next re-login; with a fresh token time the delay
                                // is the full five hours, 18,000,000 ms.
                                restartTokenRunnable(tokenTime);

                                isLogined = true;

                                EventBusHelper.postUserStatusEvent(true);

                                // NIM login is redone only when the SDK is not already logged in.
                                if (NIMClient.getStatus() != StatusCode.LOGINED) {
                                    reLoginNim();
                                }
                            }

                            @Override
                            public void onFailed(int code, String msg) {
                                // Wrong credentials or a not-logged-in reply end the session:
                                // STOMP stops, queued logins are cancelled and the cached and
                                // stored password and token are wiped, which also blocks
                                // auto-login on the next service start.
                                if (code == HttpServerError.CODE_ERROR_USER_OR_PASSWRD
                                        || code == HttpServerError.CODE_ERROR_NO_LOGIN) {
                                    isLogined = false;

                                    mBchStompUtils.stop();

                                    if (mServiceHandler != null) {
                                        mServiceHandler.removeCallbacks(mReLoginRunnable);
                                        mServiceHandler.removeCallbacks(mNimLoginRunnbale);
                                    }

                                    BchCache.getUserInfoBean().setPassword("");
                                    UserInfoSharedPrefrences.savePassword(getApplicationContext(), "");
                                    BchCache.getUserInfoBean().setToken("");
                                    UserInfoSharedPrefrences.saveToken(getApplicationContext(), "");

                                    EventBusHelper.postUserStatusEvent(false);
                                } else {
                                    // Any other error code retries the server login after five
                                    // seconds, with no limit on attempts.
                                    if (mServiceHandler != null) {
                                        mServiceHandler.postDelayed(mReLoginRunnable, 5000);
                                    }
                                }
                            }
                        });
            } catch (Exception e) {
                // An exception thrown while starting the request is reported and no retry is
                // scheduled.
                BchCrashUtils.onCrash(e);
            }
        }
    };

    private Observer<StatusCode> mNimUserStatusObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode status) {
            LogUtils.d("Observer StatusCode:" + status);

            // Ignored while logged out, so logging out of NIM never triggers a re-login.
            if (isLogined) {
                // Statuses for which the SDK reports it will not log in again on its own lead to a
                // full logout and the kick screen; of the rest, UNLOGIN and FORBIDDEN trigger an
                // immediate NIM login and others are only logged.
                if (status.wontAutoLogin()) {
                    otherClientKickAndLogout(0);
                } else {
                    if (status == StatusCode.UNLOGIN || status == StatusCode.FORBIDDEN) {
                        reLoginNim();
                    }
                }
            }
        }
    };

    private Observer<List<OnlineClient>> mNimOnlineClientObserver =
            new Observer<List<OnlineClient>>() {
                @Override
                public void onEvent(List<OnlineClient> onlineClients) {
                    // A null or empty list means no other device is online.
                    if (onlineClients == null || onlineClients.size() == 0) {
                        return;
                    }

                    String info;
                    int index;

                    for (index = 0; index < onlineClients.size(); index++) {
                        OnlineClient onlineClient = onlineClients.get(index);

                        info = "onlineClient:" + index + "|" + onlineClient.getLoginTime() + "|" + onlineClient.getClientType() + "|" + onlineClient.getOs();
                        LogUtils.d(info);
                    }

                    // Other devices are kicked only within 30 seconds of the cached login time:
                    // with a login at 1,000,000 ms, an update at 1,020,000 kicks them, one at
                    // 1,040,000 is only logged.
                    if (System.currentTimeMillis() < (BchCache.getUserInfoBean().getLoginTime() + 30000)) {
                        for (OnlineClient client : onlineClients) {
                            NIMClient.getService(AuthService.class).kickOtherClient(client);
                        }
                    }
                }
            };

    private void initNotification() {
        // Reset once per onCreate, since the builder is built there.
        mNotificationId = 0;

        // One alert helper is reused for every request; sendNotification changes only its text,
        // sound, vibration and id before each show. Button 0 hangs up and button 1 answers.
        mNotificationUtils = new NotificationUtils.Builder(getApplicationContext())
                /*
                 * This NotificationBuilder's title
                 */
                .setTitle("帮帮盲")
                /*
                 * This NotificationBuilder's content
                 */
                .setContent("")
                /*
                 * This NotificationBuilder's large icon resource id
                 */
                .setLargeIcon(R.mipmap.ic_launcher)
                /*
                 * This NotificationBuilder's info font size
                 */
                .setFontSize(150)
                /*
                 * This NotificationBuilder's display time in ms
                 */
                .setDisplayTime(20000)

                /*
                 * This NotificationBuilder's enable or disable vibration
                 */
                .setVibrationEnabled(false)
                /*
                 * This NotificationBuilder's pattern of vibration.
                 */
                .setVibration(new long[]{1000, 2000, 1000, 2000})
                /*
                 * This NotificationBuilder's enable or disable sound
                 */
                .setSoundEnabled(true)
                /*
                 * This NotificationBuilder's sound resource id.
                 */
                .setSound(R.raw.avchat_ring)
                /*
                 * This NotificationBuilder's number of buttons.
                 */
                .setBtnCount(2)
                /*
                 * This NotificationBuilder's button0 icon id.
                 */
                .setBtn0Icon(R.drawable.ic_refuse)
                /*
                 * This NotificationBuilder's button0 title.
                 */
                .setBtn0Title("挂断")
                /*
                 * This NotificationBuilder's button1 icon id.
                 */
                .setBtn1Icon(R.drawable.ic_answer)
                /*
                 * This NotificationBuilder's button1 title.
                 */
                .setBtn1Title("接听")

                /*
                 * This NotificationBuilder's is listen state or not.
                 */
                .setIsListenState(true)
                /*
                 * This NotificationBuilder's key.
                 */
                .setKey("blind")
                .setTag(mNotificationTag)
                .build();

        // A request can be accepted by either callback: onDialogFinish with isAccept true, or
        // onNotifacationFinish on a click of button 1. Both send the answer for the current
        // request type and open the video call.
        mNotificationUtils.setNoticicationCallback(new NotificationUtils.NoticicationCallback() {
            @Override
            public void onDialogFinish(boolean isAccept) {
                LogUtils.d("onDialogFinish:" + isAccept);

                if (isAccept) {
                    // The answer names the blind user stored by BchCache.setBlindUserInfo when the
                    // request passed the busy check.
                    if (isFamilyCall) {
                        mBchStompUtils.sendFamilyHelpAnswer(BchCache.getBlindUserInfoBean()
                                .getUsername());
                    } else {
                        mBchStompUtils.sendVolunteerHelpAnswer(BchCache.getBlindUserInfoBean()
                                .getUsername());
                    }

                    // Marking a chat as waiting makes later STOMP requests fail the busy check
                    // until the flag is cleared, as onBlindBusy does.
                    AVChatProfile.getInstance().setWaitingAvChat(true);
                    AVChatProfile.getInstance().setAVChatData(null);
                    AvChatActivity.launch(getApplicationContext(), BchCache.getUserInfoBean()
                            .getUsername(), AVChatType.VIDEO.getValue(), 0);
                }
            }

            @Override
            public void onNotifacationFinish(String key, String tag, int id, int mode, int btnNum) {
                LogUtils.d("onNotifacationFinish:" + String.format("key:%s,tag:%s,id:%d,mode:%d,btnNum:%d",
                        key, tag, id, mode, btnNum));

                // Only a click on action button 1 counts as an accept. Button 1 is the second
                // button, set up in initNotification with the answer icon and title.
                if (mode == NotificationUtils.FINISH_CLICK_ACTION_BTN && btnNum == 1) {
                    if (isFamilyCall) {
                        mBchStompUtils.sendFamilyHelpAnswer(BchCache.getBlindUserInfoBean().getUsername());
                    } else {
                        mBchStompUtils.sendVolunteerHelpAnswer(BchCache.getBlindUserInfoBean().getUsername());
                    }

                    LogUtils.d("Start AvChatActivity");

                    // Same sequence as onDialogFinish: waiting flag set, stale chat data cleared,
                    // then the video call screen.
                    AVChatProfile.getInstance().setWaitingAvChat(true);
                    AVChatProfile.getInstance().setAVChatData(null);
                    AvChatActivity.launch(getApplicationContext(), BchCache.getUserInfoBean()
                                    .getUsername(),
                            AVChatType.VIDEO.getValue(), 0);
                }
            }
        });
    }

    private void sendNotification(String nickName) {
        LogUtils.d("sendNotification:" + nickName + "|" + BchCache.isMainTaskLaunching());

        // Reading the settings here means a changed sound or vibration preference applies from the
        // next alert without restarting the service.
        isNotificationSound = NotificationSharedPrefrences.getSoundState(getApplicationContext());
        isNotificationVibration = NotificationSharedPrefrences.getVibrationState(getApplicationContext());

        // The text names the user as a relative for family requests and as a visually impaired
        // user otherwise.
        if (isFamilyCall) {
            mNotificationUtils.setContent("你的亲友" + nickName + "需要你的协助");
        } else {
            mNotificationUtils.setContent("视障用户" + nickName + "需要你的协助");
        }

        mNotificationUtils.setSoundEnabled(isNotificationSound);
        mNotificationUtils.setVibrationEnabled(isNotificationVibration);
        // Pre-increment gives each alert a fresh id, starting from 1.
        mNotificationUtils.setNotificationId(++mNotificationId);

        // Whether the main task is launching is passed through to show unchanged.
        mNotificationUtils.show(BchCache.isMainTaskLaunching());
    }

    private BchStompUtils.BchStompCallback mBchStompCallback = new BchStompUtils.BchStompCallback() {
        @Override
        public void onConnect() {

        }

        @Override
        public void onDisconnect() {

        }

        @Override
        public void onBlindRequestToFamily(String accid, String username, String nickname) {
            LogUtils.d("onBlindRequestToFamily:" + accid + "|" + username + "|" + nickname);

            // A NIM login is started first if the session has dropped, so a call that follows the
            // alert has a connection.
            doNimLoginStatusCheck();

            // The request is dropped with no reply when the phone is not idle, a call is active or
            // pending, another alert is showing, or family monitoring is off.
            if (PhoneCallStateObserver.getInstance().getPhoneCallState()
                    != PhoneCallStateObserver.PhoneCallStateEnum.IDLE
                    || AVChatProfile.getInstance().isAVChatting()
                    || AVChatProfile.getInstance().isWaitingAvChat()
                    || mNotificationUtils.isNoticing()
                    || !isFamilyMonitored) {

                LogUtils.d("Is busy and return:"
                        + PhoneCallStateObserver.getInstance().getPhoneCallState() + "|"
                        + AVChatProfile.getInstance().isAVChatting() + "|"
                        + AVChatProfile.getInstance().isWaitingAvChat() + "|"
                        + mNotificationUtils.isNoticing());

                return;
            }

            // Set only after the check passes, so a rejected request cannot change the type of an
            // alert already on screen.
            isFamilyCall = true;

            String blindNickname = nickname;

            // Prefer the remark of the matching related blind user
            for (RelateBlindBean item : BchCache.getUserInfoBean().getRelationBlinds()) {
                // The first related entry with the same username wins: an empty remark keeps the
                // sent nickname, a non-empty one replaces it; with no match the nickname is shown.
                if (item.getUsername().equals(username)) {
                    blindNickname = TextUtils.isEmpty(item.getRemark()) ? nickname : item.getRemark();
                    break;
                }
            }

            // Both the sent nickname and the display name are cached for the call that may follow.
            BchCache.setBlindUserInfo(accid, username, nickname, blindNickname);
            sendNotification(blindNickname);
        }

        @Override
        public void onBlindRequestToVolunteer(String accid, String username, String nickname) {
            LogUtils.d("onBlindRequestToVolunteer:" + accid + "|" + username + "|" + nickname);

            doNimLoginStatusCheck();

            // Same busy rule as family requests, gated by the volunteer switch; volunteer requests
            // always show the nickname as sent.
            if (PhoneCallStateObserver.getInstance().getPhoneCallState()
                    != PhoneCallStateObserver.PhoneCallStateEnum.IDLE
                    || AVChatProfile.getInstance().isAVChatting()
                    || AVChatProfile.getInstance().isWaitingAvChat()
                    || mNotificationUtils.isNoticing()
                    || !isVolunteerMonitored) {

                LogUtils.d("Is busy and return");

                return;
            }

            isFamilyCall = false;

            BchCache.setBlindUserInfo(accid, username, nickname);
            sendNotification(nickname);
        }

        @Override
        public void onBlindBusy(String username) {
            // Only a busy message for the blind user whose request was last cached stops the alert
            // and clears both call flags; empty or other usernames are ignored.
            if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(BchCache.getBlindUserInfoBean().getUsername()) && username.equals(BchCache.getBlindUserInfoBean().getUsername())) {
                mNotificationUtils.stop();

                AVChatProfile.getInstance().setAVChatting(false);
                AVChatProfile.getInstance().setWaitingAvChat(false);
            }
        }

        @Override
        public void onBlindLocation(double lat, double lon, double accuracy, String address) {
            // Location updates are forwarded unchanged to EventBus subscribers.
            EventBusHelper.postBlindLocationEvent(lat, lon, accuracy, address);
        }
    };

    private void doMonitorUpdate(boolean volunteerMonitor, boolean familyMonitor) {
        // Takes effect for the next request; an alert already showing is not affected.
        isVolunteerMonitored = volunteerMonitor;
        isFamilyMonitored = familyMonitor;
    }

    private void doLoginOrLogout(boolean login) {
        if (login) {
            isLogined = true;

            // The login path reuses the cached token time, so a token already 4 hours old
            // schedules the re-login in 1 hour, and one over 5 hours old in 1 second.
            restartTokenRunnable(BchCache.getUserInfoBean().getTokenTime());

            if (NIMClient.getStatus() != StatusCode.LOGINED) {
                reLoginNim();
            }

            // STOMP starts with the cached credentials and the same callback as at startup.
            mBchStompUtils.start(BchCache.getUserInfoBean().getCategory(),
                    BchCache.getUserInfoBean().getUsername(),
                    BchCache.getUserInfoBean().getToken(), BchCache.getUserInfoBean().getNickname(),
                    mBchStompCallback);
        } else {
            // Queued logins, and a server re-login still in flight, are cancelled before logging
            // out, so no re-login can restart the session afterwards.
            if (mServiceHandler != null) {
                mServiceHandler.removeCallbacks(mNimLoginRunnbale);
                mServiceHandler.removeCallbacks(mReLoginRunnable);
            }
            resetDisposable();

            // NIM logs out before STOMP stops, and isLogined turns false last.
            doNimLogout();

            mBchStompUtils.stop();

            isLogined = false;
        }
    }

    private void doNimLogin(String accid, String token) {
        NimKitImpl.login(new LoginInfo(accid, token), new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                // After a successful login, NIM's own notifications are switched off and any
                // queued retry is dropped.
                NIMClient.toggleNotification(false);

                if (mServiceHandler != null) {
                    mServiceHandler.removeCallbacks(mNimLoginRunnbale);
                }
            }

            @Override
            public void onFailed(int code) {
                if (isLogined) {
                    if (mServiceHandler != null) {
                        mServiceHandler.removeCallbacks(mNimLoginRunnbale);
                        // The queued retry is removed before posting, so at most one retry is
                        // pending; retries stop once isLogined turns false.
                        mServiceHandler.postDelayed(mNimLoginRunnbale, 5 * 1000);
                    }
                }
            }

            @Override
            public void onException(Throwable exception) {
                if (isLogined) {
                    if (mServiceHandler != null) {
                        mServiceHandler.removeCallbacks(mNimLoginRunnbale);
                        mServiceHandler.postDelayed(mNimLoginRunnbale, 5 * 1000);
                    }
                }
            }
        });
    }

    private void doNimLogout() {
        NimKitImpl.logout();
    }

    private void doNimLoginStatusCheck() {
        // Nothing happens while logged out or when accid or token is empty.
        if (!isLogined || TextUtils.isEmpty(BchCache.getUserInfoBean().getAccid())
                || TextUtils.isEmpty(BchCache.getUserInfoBean().getToken())) {
            return;
        }

        StatusCode nimStatus = NIMClient.getStatus();

        LogUtils.d("doNimLoginStatusCheck:" + nimStatus + "|"
                + BchCache.getUserInfoBean().getAccid());

        // Only UNLOGIN and NET_BROKEN start a login here, and it goes straight to AuthService
        // without the retry callbacks of doNimLogin.
        if (nimStatus == StatusCode.UNLOGIN
                || nimStatus == StatusCode.NET_BROKEN) {
            LoginInfo loginInfo = new LoginInfo(BchCache.getUserInfoBean().getAccid(),
                    BchCache.getUserInfoBean().getToken());

            NIMClient.getService(AuthService.class).login(loginInfo);
        }
    }

    private void resetDisposable() {
        // Disposing stops the in-flight login from delivering its callback.
        if (mLoginDisposable != null && !mLoginDisposable.isDisposed()) {
            mLoginDisposable.dispose();
        }

        mLoginDisposable = null;
    }

    private void restartTokenRunnable(long tokenTime) {
        // Measures how far past the five-hour mark the token is: a token 2 hours old gives -3
        // hours here.
        long delay = System.currentTimeMillis() - (tokenTime + 1000 * 60 * 60 * 5);

        // A past-due token re-logs in after 1 second; otherwise the negated value is the time
        // left, so the 2-hour-old token waits 10,800,000 ms.
        delay = delay > 0 ? 1000 : 0 - delay;

        LogUtils.d("restartTokenRunnable:" + tokenTime);
        LogUtils.d("restartTokenRunnable delay:" + delay);

        if (mServiceHandler != null) {
            // Any earlier schedule is replaced, so only one re-login is pending.
            mServiceHandler.removeCallbacks(mReLoginRunnable);
            mServiceHandler.postDelayed(mReLoginRunnable, delay);
        }
    }

    private void reLoginNim() {
        // Does nothing while logged out; otherwise drops any queued retry and logs in to NIM at
        // once.
        if (!isLogined) {
            return;
        }

        if (mServiceHandler != null) {
            mServiceHandler.removeCallbacks(mNimLoginRunnbale);
        }

        doNimLogin(BchCache.getUserInfoBean().getAccid(),
                BchCache.getUserInfoBean().getToken());
    }

    /**
     * Handles a session ended elsewhere: cancels every pending login, turns auto-login off in
     * cache and preferences so a restarted service stays logged out, logs out of NIM, opens the
     * kick screen and stops STOMP.
     */
    private void otherClientKickAndLogout(int index) {
        if (mServiceHandler != null) {
            mServiceHandler.removeCallbacks(mNimLoginRunnbale);
            mServiceHandler.removeCallbacks(mReLoginRunnable);
        }
        resetDisposable();

        BchCache.getUserInfoBean().setAutoLogin(false);
        UserInfoSharedPrefrences.saveAutoLogin(getApplicationContext(),
                false);

        doNimLogout();

        UserManageActivity.startByKick(getApplicationContext());

        mBchStompUtils.stop();

        isLogined = false;
    }

    private void keepWatchdogServiceRun() {
        try {
            // Matched by the full class name string, which has to stay in step with
            // WatchdogService's package and name.
            boolean isServiceRunning =
                    ServiceUtils.isServiceRunning(getApplicationContext(),
                            "com.zalnobex.blindchathelper.service.WatchdogService");

            // The watchdog is started only when it is not already running; exceptions are printed
            // and ignored.
            if (!isServiceRunning) {
                LogUtils.d("keepWatchdogServiceRun");

                getApplicationContext().startService(new Intent(getApplicationContext(),
                        WatchdogService.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delivered on a background thread when posted from the main thread, so these writes can
     * happen on a different thread from the handler's runnables.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onUserRequestMonitorEvent(UserRequestMonitorEvent event) {
        LogUtils.d("onUserRequestMonitorEvent:" + event.isFamilyMonitorRequest() + "|" + isVolunteerMonitored);

        doMonitorUpdate(event.isVolunteerMonitorRequest(),
                event.isFamilyMonitorRequest());
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onUserLogInOutEvent(UserLogInOutEvent event) {
        LogUtils.d("onUserLogInOutEvent:" + event.isLogin());

        // A true event starts the server, NIM and STOMP sessions from cached data; false tears
        // them down.
        doLoginOrLogout(event.isLogin());
    }

    /**
     * Starts the service only when it is not already running, matching by the full class name.
     */
    public static void restartService(Context context) {
        if (!ServiceUtils.isServiceRunning(context,
                "com.zalnobex.blindchathelper.service.BchResidentService")) {
            LogUtils.d("BchResidentService is not running");

            context.startService(new Intent(context.getApplicationContext(),
                    BchResidentService.class));
        } else {
            LogUtils.d("BchResidentService is running");
        }
    }
}
