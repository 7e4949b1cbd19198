/*
 * Each "show" start intent first tears down the previous notification's window, vibration, sound
 * and pending timeout. It then builds a new window from the intent's extras and stores the key,
 * tag and id that identify it. The notification ends in one of two ways: the timeout fires, or the
 * user taps an action button. Either way, finish reports the ending with those stored ids, clears
 * everything and stops the service.
 */
package com.zalnobex.blindchathelper.utils.notification.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnobex.blindchathelper.broadcast.NotificationBroadcast;
import com.zalnobex.blindchathelper.ui.NotificationActionButton;
import com.zalnobex.blindchathelper.utils.notification.NotificationUtils;
import com.zalnobex.common.utils.log.LogUtils;
import com.zalnobex.common.utils.vibrator.VibratorUtils;

/**
 * 悬浮窗通知：显示标题、内容和操作按钮，按设置响铃和振动；
 * 超时或点击按钮时广播结束的方式，然后移除悬浮窗
 */
public class NotificationCommonService extends Service {

    private WindowManager mWindowManager;
    private LinearLayout mFloatView;
    /**
     * A Handler created with no arguments uses the looper of the thread that constructs the
     * service, which is the main thread. The timeout therefore runs there, and removeWindow can
     * cancel it.
     */
    private Handler mHandler = new Handler();
    private VibratorUtils mVibratorUtils;
    private SoundPool mSoundPool;

    /**
     * These three fields identify the notification currently shown. Each show overwrites them, and
     * finish puts them in its broadcast.
     */
    private String mKey;
    private String mTag;
    private int mId;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "show".equals(intent.getAction())) {
            show(intent);
        }
        // With START_NOT_STICKY, the system does not restart the service after the process is
        // killed, so a lost notification is not shown again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the window here makes sure no view stays attached after the system or
        // stopService destroys the service.
        removeWindow();
    }

    private void show(Intent intent) {
        // A second show while a notification is visible replaces it. Its old timeout is cancelled
        // here, so it cannot end the new one.
        removeWindow();

        mKey = intent.getStringExtra("key");
        mTag = intent.getStringExtra("tag");
        mId = intent.getIntExtra("id", 0);
        // font_size is a percentage. For example, 150 gives a scale of 1.5, which makes the title
        // 27sp and the content 24sp. When the extra is missing, it defaults to 100, giving 18sp
        // and 16sp.
        float fontScale = intent.getIntExtra("font_size", 100) / 100f;

        mFloatView = new LinearLayout(this);
        mFloatView.setOrientation(LinearLayout.VERTICAL);
        mFloatView.setBackgroundColor(Color.parseColor("#0D47A1"));

        int icon = intent.getIntExtra("icon", -1);
        // An icon extra of -1 (the default) or 0 adds no image.
        if (icon > 0) {
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(icon);
            mFloatView.addView(imageView);
        }
        mFloatView.addView(newText(intent.getStringExtra("title"), 18 * fontScale));
        mFloatView.addView(newText(intent.getStringExtra("content"), 16 * fontScale));

        LinearLayout buttons = new LinearLayout(this);
        int count = intent.getIntExtra("action_btn_count", 0);
        // Buttons are read from indexed extras, action_icon_0, action_title_0 and so on, up to
        // action_btn_count minus one. A count of 0 leaves the row empty.
        for (int i = 0; i < count; i++) {
            // i changes on each pass, so it is copied into a final local. That way each click
            // lambda reports its own button's index.
            final int num = i;
            NotificationActionButton button = new NotificationActionButton(this);
            button.setImageResource(intent.getIntExtra("action_icon_" + i, -1));
            button.setText(intent.getStringExtra("action_title_" + i));
            button.setTextColor(intent.getIntExtra("action_text_color_" + i, Color.BLACK));
            button.setOnClickListener(v -> finish(NotificationUtils.FINISH_CLICK_ACTION_BTN, num));
            // A width of zero with weight 1 gives each button an equal share of the row's width.
            buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        mFloatView.addView(buttons);

        // The window type is TYPE_APPLICATION_OVERLAY from Android O on and TYPE_PHONE before
        // that, and adding the window needs the draw-over-other-apps permission.
        // FLAG_NOT_FOCUSABLE sends key input to the window underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP;
        mWindowManager.addView(mFloatView, params);

        if (intent.getBooleanExtra("vibration_enable", false)) {
            mVibratorUtils = new VibratorUtils();
            mVibratorUtils.init(this);
            // A repeat of -1 plays the pattern once. If the pattern extra is missing it arrives as
            // null, and VibratorUtils does nothing.
            mVibratorUtils.vibrate(intent.getLongArrayExtra("vibration"), -1);
        }
        int sound = intent.getIntExtra("sound", -1);
        // Sound plays only when sound_enable is set and the resource id is above 0.
        if (intent.getBooleanExtra("sound_enable", false) && sound > 0) {
            // The pool has a single stream. load is asynchronous, so playback starts in the
            // load-complete listener.
            mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
            // A loop of -1 repeats the sound until removeWindow releases the pool.
            mSoundPool.setOnLoadCompleteListener((soundPool, soundId, status) -> soundPool.play(soundId, 1, 1, 0, -1, 1));
            mSoundPool.load(this, sound, 1);
        }

        // display_time is in milliseconds and defaults to 10000. A timeout reports -1 as the
        // button number, meaning no button.
        mHandler.postDelayed(() -> finish(NotificationUtils.FINISH_TIMEOUT, -1),
                intent.getIntExtra("display_time", 10 * 1000));
    }

    private TextView newText(String text, float size) {
        TextView textView = new TextView(this);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        return textView;
    }

    private void finish(int mode, int actionBtnNum) {
        LogUtils.d("finish:" + mode + "|" + actionBtnNum);
        NotificationBroadcast.broadcastNotificationFinishAction(this, mKey, mTag, mId, mode, actionBtnNum);
        removeWindow();
        // stopSelf leads to onDestroy, which calls removeWindow again. The fields were nulled in
        // the first call, so the second does nothing.
        stopSelf();
    }

    private void removeWindow() {
        // Cancels the pending timeout so it cannot fire after this notification is gone.
        mHandler.removeCallbacksAndMessages(null);
        if (mVibratorUtils != null) {
            mVibratorUtils.cancel();
            mVibratorUtils = null;
        }
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }
        // mFloatView is null after a removal, so calling this twice never removes the same view
        // twice.
        if (mFloatView != null) {
            mWindowManager.removeView(mFloatView);
            mFloatView = null;
        }
    }
}
