/*
 * Runs the helper's side of a video call. It shows the waiting state and gives the caller 60
 * seconds. The incoming-call broadcast stores the AVChatData, stops that timer and accepts the
 * call, and a successful accept records the data in AVChatProfile and switches the UI to video.
 * EventBus location events place and move a marker on the map. The timeout, a failed accept, the
 * peer's hang-up and the local hang-up all end in finishChat, and onDestroy runs the same cleanup,
 * guarded so that it happens once.
 */
package com.zalnobex.blindchathelper.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.zalnobex.blindchathelper.R;
import com.zalnobex.blindchathelper.broadcast.AvChatBroadcast;
import com.zalnobex.blindchathelper.module.chat.nim.avchat.AVChatProfile;
import com.zalnobex.blindchathelper.module.chat.nim.avchat.AVChatUI;
import com.zalnobex.blindchathelper.module.chat.nim.avchat.AVChatUIListener;
import com.zalnobex.blindchathelper.module.chat.nim.avchat.constant.CallStateEnum;
import com.zalnobex.blindchathelper.utils.event.EventBusHelper;
import com.zalnobex.blindchathelper.utils.event.type.BlindLocationEvent;
import com.zalnobex.common.utils.log.LogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 视频聊天界面：接听求助后打开，等待盲人的视频呼叫并接通，显示盲人的视频和实时位置
 */
public class AvChatActivity extends AppCompatActivity implements AVChatUIListener {

    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_CALL_TYPE = "call_type";
    private static final String KEY_SOURCE = "source";

    // 等待盲人呼叫的最长时间
    public static final int WAITING_TIMEOUT = 60 * 1000;

    private AVChatUI mAVChatUI;
    private AMap mAMap;
    private Marker mBlindMarker;
    private AVChatData mAVChatData;
    /**
     * The first endChat call sets this. Later calls from finishChat or onDestroy return at once,
     * so the profile reset and the chat-state event happen once per screen.
     */
    private boolean isFinishing = false;
    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * it posts to the main looper; it carries only the waiting timeout.
     */
    private Handler mHandler = new Handler();

    public static void launch(Context context, String account, int callType, int source) {
        Intent intent = new Intent(context, AvChatActivity.class);
        intent.putExtra(KEY_ACCOUNT, account);
        intent.putExtra(KEY_CALL_TYPE, callType);
        intent.putExtra(KEY_SOURCE, source);
        // 由Service启动
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = LayoutInflater.from(this).inflate(R.layout.activity_av_chat, null);
        setContentView(root);

        LogUtils.d("onCreate:" + getIntent().getStringExtra(KEY_ACCOUNT));

        mAVChatUI = new AVChatUI(this, root, this);
        mAVChatUI.init();
        // AVChatUI.init must run first, because getMapView returns null until init has looked the
        // view up; the MapView also needs onCreate before getMap is used.
        mAVChatUI.getMapView().onCreate(savedInstanceState);
        mAMap = mAVChatUI.getMapView().getMap();
        mAVChatUI.onCallStateChange(CallStateEnum.WAITING);

        IntentFilter filter = new IntentFilter(AvChatBroadcast.ACTION_BCH_AVCHAT_INCOMING);
        // From API 33 the receiver is registered as not exported, so only broadcasts from this app
        // reach it; older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mIncomingReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mIncomingReceiver, filter);
        }
        AVChatManager.getInstance().observeHangUpNotification(mHangUpObserver, true);
        EventBus.getDefault().register(this);

        // If no incoming broadcast arrives within WAITING_TIMEOUT, 60 * 1000 = 60000 ms, the
        // runnable ends the chat; the receiver and endChat both cancel it.
        mHandler.postDelayed(mWaitingTimeoutRunnable, WAITING_TIMEOUT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAVChatUI.getMapView().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAVChatUI.getMapView().onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(mIncomingReceiver);
        AVChatManager.getInstance().observeHangUpNotification(mHangUpObserver, false);
        EventBus.getDefault().unregister(this);
        mAVChatUI.getMapView().onDestroy();
        // 未经挂断而关闭界面时也结束聊天
        endChat();
    }

    @Override
    public void onBackPressed() {
        // Back does not call super. It hangs up and finishes through finishChat, like the hang-up
        // button.
        onHangUp();
    }

    // 盲人的视频呼叫(NimInitManager转发)
    private BroadcastReceiver mIncomingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mAVChatData = (AVChatData) intent.getSerializableExtra(AvChatBroadcast.EXTRA_AV_DATA);
            LogUtils.d("incoming:" + mAVChatData.getAccount());
            // The timer is cancelled before accepting, so it cannot end a call that is still being
            // set up.
            mHandler.removeCallbacks(mWaitingTimeoutRunnable);
            mAVChatUI.onCallStateChange(CallStateEnum.INCOMING_VIDEO_CALLING);
            // The qualifier is needed: inside this anonymous receiver an unqualified onReceive()
            // would be looked up only in BroadcastReceiver, whose onReceive takes two arguments.
            AvChatActivity.this.onReceive();
        }
    };

    private Observer<AVChatCommonEvent> mHangUpObserver = new Observer<AVChatCommonEvent>() {
        @Override
        public void onEvent(AVChatCommonEvent event) {
            // Only the current call's id counts. Before any incoming call mAVChatData is null, so
            // every notification is ignored.
            if (mAVChatData != null && event.getChatId() == mAVChatData.getChatId()) {
                LogUtils.d("peer hang up");
                finishChat();
            }
        }
    };

    private Runnable mWaitingTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.d("waiting timeout");
            finishChat();
        }
    };

    /**
     * Delivered on the main thread, where the map calls must run. The first event creates the
     * marker with the locate_point icon and the username as its title, and later events only move
     * it. Every event sets the rotation from the direction and recentres the camera on the marker.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBlindLocationEvent(BlindLocationEvent event) {
        LatLng latLng = new LatLng(event.getLatitude(), event.getLongitude());
        if (mBlindMarker == null) {
            mBlindMarker = mAMap.addMarker(new MarkerOptions().position(latLng)
                    .icon(BitmapDescriptorFactory.fromBitmap(
                            BitmapFactory.decodeResource(getResources(), R.drawable.locate_point))));
            mBlindMarker.setTitle(event.getUsername());
        } else {
            mBlindMarker.setPosition(latLng);
        }
        mBlindMarker.setRotateAngle((float) event.getDirection());
        mAMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
        onUpdateMapView(true);
    }

    /**
     * Does nothing until a call has arrived. On success the data goes into AVChatProfile, the UI
     * switches to video and the peer's video fills the large view; a failure code or an exception
     * ends the chat.
     */
    @Override
    public void onReceive() {
        if (mAVChatData == null) {
            return;
        }
        AVChatManager.getInstance().accept2(mAVChatData.getChatId(), new AVChatCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                LogUtils.d("accept success");
                AVChatProfile.getInstance().setAVChatData(mAVChatData);
                mAVChatUI.onCallStateChange(CallStateEnum.VIDEO);
                mAVChatUI.initLargeSurfaceView(mAVChatData.getAccount());
            }

            @Override
            public void onFailed(int code) {
                LogUtils.d("accept failed:" + code);
                finishChat();
            }

            @Override
            public void onException(Throwable exception) {
                LogUtils.d("accept exception:" + exception);
                finishChat();
            }
        });
    }

    @Override
    public void onRefuse() {
        onHangUp();
    }

    /**
     * Hangs up the network call, with no callback, only when a call has arrived, and then ends the
     * screen either way, so hanging up while still waiting just closes it.
     */
    @Override
    public void onHangUp() {
        if (mAVChatData != null) {
            AVChatManager.getInstance().hangUp2(mAVChatData.getChatId(), null);
        }
        finishChat();
    }

    /**
     * Each click reads the current mute state from AVChatManager and sets the opposite, so this
     * class keeps no copy of it.
     */
    @Override
    public void toggleMute() {
        AVChatManager.getInstance().muteLocalAudio(!AVChatManager.getInstance().isLocalAudioMuted());
    }

    @Override
    public void toggleSpeaker() {
        AVChatManager.getInstance().setSpeaker(!AVChatManager.getInstance().speakerEnabled());
    }

    @Override
    public void toggleRecord() {
        // 本应用不录制
    }

    @Override
    public void closeCamera() {
        AVChatManager.getInstance().muteLocalVideo(!AVChatManager.getInstance().isLocalVideoMuted());
    }

    @Override
    public void onUpdateMapView(boolean successful) {
        LogUtils.d("onUpdateMapView:" + successful);
    }

    /**
     * 结束聊天：清除聊天状态，通知主界面刷新服务次数，关闭界面
     */
    private void finishChat() {
        endChat();
        finish();
    }

    /**
     * Resets all three AVChatProfile fields, closes the surface session and posts the chat-state
     * event, passing 0 to both of the last two calls.
     */
    private void endChat() {
        if (isFinishing) {
            return;
        }
        isFinishing = true;
        mHandler.removeCallbacks(mWaitingTimeoutRunnable);
        AVChatProfile.getInstance().setAVChatting(false);
        AVChatProfile.getInstance().setWaitingAvChat(false);
        AVChatProfile.getInstance().setAVChatData(null);
        mAVChatUI.closeSession(0);
        EventBusHelper.postChatStateEvent(0);
    }
}
