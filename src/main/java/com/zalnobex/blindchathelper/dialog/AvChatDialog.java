/*
 * Shows an incoming audio or video call prompt as an overlay window that can ring and vibrate
 * until the user answers, refuses, or a timeout passes. showDialog starts the optional vibration
 * and looping sound, schedules the timeout and posts show() to the main thread. Every exit path
 * (submit, cancel, back key or timeout) reports the choice through mDialogCallback.onClick and
 * then calls dismissDialog, which cancels the timeout and releases vibration and sound.
 */
package com.zalnobex.blindchathelper.dialog;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.zalnobex.blindchathelper.R;
import com.zalnobex.blindchathelper.utils.crash.BchCrashUtils;
import com.zalnobex.common.utils.log.LogUtils;
import com.zalnobex.common.utils.vibrator.VibratorUtils;

/**
 * 网络音视频请求
 */

public class AvChatDialog extends TipsAndChoiceDialog {

    private VibratorUtils mVibratorUtils = null;

    private SoundPool mSoundPool;
    private long[] mVibration;
    private int mSoundId;
    private int mLoadSoundId = 0;

    private Handler mDialogHandle = new Handler();
    /**
     * Fires when the call is not answered in time and counts as a refusal.
     */
    private Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (mDialogCallback != null) {
                mDialogCallback.onClick(false);
            }
            dismissDialog();
        }
    };

    public AvChatDialog(Context context) {
        super(context);
    }

    public AvChatDialog(Context context, String title, String content) {
        super(context, title, content);
    }


    /**
     * 开启对话框并指定震动的模式和时间以及是否播放声音.
     *
     * @param timeOutMs 请求的超时时间，小于等于0时为10秒
     * @param vibrated  是否启动手机震动,若启动,修改 vibration
     * @param vibration 手机震动模式，权限！
     * @param sound     是否启动声音
     * @param soundId   声音的资源id,仅当 sound 为 True 生效。
     */
    public void showDialog(int timeOutMs, boolean vibrated, long[] vibration, boolean sound, int soundId) {
        if (vibrated) {
            mVibratorUtils = new VibratorUtils();
            mVibratorUtils.init(mContext);
            mVibration = vibration;
            mVibratorUtils.vibrate(mVibration, -1);
        }
        if (sound) {
            mSoundId = soundId;
            // One stream is enough for the single ring sound. Playback starts from the
            // load-complete listener because load is asynchronous.
            mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
            mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    LogUtils.d("onLoadComplete:" + sampleId);
                    // A loop value of -1 repeats the sound until dismissDialog stops and releases
                    // the pool.
                    mSoundPool.play(mLoadSoundId, 1, 1, 0, -1, 1);
                }
            });
            mLoadSoundId = mSoundPool.load(mContext, mSoundId, 1);
            LogUtils.d("sound load:" + mLoadSoundId);
        }

        // Example: a timeout of 0 or -5 becomes 10000 ms, so the prompt refuses itself after ten
        // seconds.
        if (timeOutMs <= 0) {
            timeOutMs = 10000;
        }
        mDialogHandle.postDelayed(mTimeoutRunnable, timeOutMs);

        // 兼容android 8.0
        if (Build.VERSION.SDK_INT >= 26) {
            getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }

        // 主线程执行任务
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                // If the window cannot be added, the user gets a toast and the exception is
                // reported. The timeout, sound and vibration already started keep running until
                // the timeout fires.
                try {
                    show();
                } catch (Exception e) {
                    Toast.makeText(mContext.getApplicationContext(), "部分权限未开启,暂无法接收请求", Toast.LENGTH_LONG).show();
                    BchCrashUtils.onCrash(e);
                }
            }
        });

    }

    public void dismissDialog() {
        // Removing the timeout first keeps it from sending a second refusal after the dialog has
        // closed.
        mDialogHandle.removeCallbacks(mTimeoutRunnable);
        if (mVibratorUtils != null) {
            mVibratorUtils.cancel();
            mVibratorUtils = null;
        }
        if (mSoundPool != null) {
            mSoundPool.stop(mLoadSoundId);
            mSoundPool.release();
            // Nulling the field makes a repeated dismiss skip the stop and release.
            mSoundPool = null;
        }
        dismiss();
    }

    /**
     * The back key refuses the request like the cancel button, so the sound and vibration stop
     * and the caller hears of it.
     */
    @Override
    public void onBackPressed() {
        if (mDialogCallback != null) {
            mDialogCallback.onClick(false);
        }
        dismissDialog();
    }

    /**
     * 控件的点击事件监听
     *
     * @param v 控件的句柄
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_dialog_cancel:  // 取消按钮被点击了
                if (mDialogCallback != null) {
                    mDialogCallback.onClick(false);
                }
                dismissDialog();
                break;
            case R.id.btn_dialog_submit:  // 确认按钮被点击了
                if (mDialogCallback != null) {
                    mDialogCallback.onClick(true);
                }
                dismissDialog();
                break;
            default:
                break;
        }
    }
}
