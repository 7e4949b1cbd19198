/*
 * Settings screen with two switches, for notification sound and vibration, each saved to
 * NotificationSharedPrefrences as soon as it is clicked. onCreate creates the preferences object
 * before initView, because initView reads the stored states to set the switches. A single click
 * listener handles the back button and both switches. It acts only while isTopActivity is true,
 * which onResume sets and onPause clears.
 */
package com.zalnobex.blindchathelper.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalnobex.blindchathelper.R;
import com.zalnobex.blindchathelper.module.setting.prefrences.NotificationSharedPrefrences;
import com.zalnobex.common.utils.log.LogUtils;

/**
 * 通知设置
 */
public class NotificationSettingActivity extends AppCompatActivity {

    /**
     * True only between onResume and onPause.
     */
    private boolean         isTopActivity = false;

    private NotificationSharedPrefrences mNotificationSharedPrefrences;

    private TextView        mTvTitle;
    private Button          mBtnTitleBack;
    private ImageButton     mBtnTitleSetting;
    private Switch          mSwSound;
    private Switch          mSwVibration;

    public static void start(Context context) {
        Intent starter = new Intent(context, NotificationSettingActivity.class);
        //复用栈中已有的实例
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_setting);
        mNotificationSharedPrefrences = new NotificationSharedPrefrences(getApplicationContext());
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isTopActivity = true;
        LogUtils.d("onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        isTopActivity = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mTvTitle        = null;
        mBtnTitleBack   = null;
        mBtnTitleSetting = null;
    }

    private void initView(){
        mTvTitle        = findViewById(R.id.tv_title_text);
        mTvTitle.setText(getString(R.string.setting_notiftion_set));
        mTvTitle.setVisibility(View.VISIBLE);
        mBtnTitleBack   = findViewById(R.id.btn_title_back);
        mBtnTitleSetting = findViewById(R.id.btn_title_setting);
        mBtnTitleBack.setText("");
        mBtnTitleBack.setVisibility(View.VISIBLE);
        mBtnTitleSetting.setVisibility(View.INVISIBLE);
        mBtnTitleBack.setOnClickListener(mOnKeyListener);
        mSwSound = findViewById(R.id.sw_notification_sound);
        mSwVibration = findViewById(R.id.sw_notification_vibration);

        boolean sound = mNotificationSharedPrefrences.getSoundState();
        boolean vibration = mNotificationSharedPrefrences.getVibrationState();

        mSwSound.setChecked(sound);
        mSwVibration.setChecked(vibration);

        // Click listeners rather than change listeners, so the setChecked calls above do not
        // trigger a save.
        mSwSound.setOnClickListener(mOnKeyListener);
        mSwVibration.setOnClickListener(mOnKeyListener);
    }

    private View.OnClickListener mOnKeyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Clicks arriving while the screen is not resumed are dropped, so nothing is saved
            // then.
            if (!isTopActivity) return;

            int id = v.getId();
            switch (id){
                case R.id.btn_title_back: {
                    finish();
                    break;
                }
                case R.id.sw_notification_sound:{
                    // By the time onClick runs, the switch has already toggled, so isChecked gives
                    // the new state; the log reads it back from the preferences to show what was
                    // stored.
                    mNotificationSharedPrefrences.saveSoundState(mSwSound.isChecked());
                    LogUtils.d("sound:" + mSwSound.isChecked() + "|" + mNotificationSharedPrefrences.getSoundState());
                    break;
                }
                case R.id.sw_notification_vibration:{
                    mNotificationSharedPrefrences.saveVibrationState(mSwVibration.isChecked());
                    LogUtils.d("vibration:" + mSwVibration.isChecked() + "|" + mNotificationSharedPrefrences.getVibrationState());
                    break;
                }
                default:{
                    break;
                }
            }
        }
    };
}
