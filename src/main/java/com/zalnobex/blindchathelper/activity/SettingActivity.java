/*
 * Builds the settings menu from SettingButton rows that share one click listener, which dispatches
 * by view id. Most rows open another screen through that activity's static start method. Share and
 * feedback open nothing and only show a toast. Logout finishes with ACITIVITY_RESULT_LOGOUT and a
 * logout extra, so the activity that started this screen for a result can act on it.
 */
package com.zalnobex.blindchathelper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zalnobex.blindchathelper.R;
import com.zalnobex.blindchathelper.ui.SettingButton;
import com.zalnobex.common.utils.log.LogUtils;

public class SettingActivity extends AppCompatActivity {

    public static final int ACITIVITY_REQUEST_CODE = 102;
    /**
     * Only doFinishWithLogout sets this result code; the title back button finishes without
     * setting any result.
     */
    public static final int ACITIVITY_RESULT_LOGOUT = 121;

    private TextView mTvTitle;
    private Button mBtnTitleBack;
    private ImageButton mBtnTitleSetting;

    private SettingButton mBtnShareBbm;
    private SettingButton mBtnFeedbackQuestion;
    private SettingButton mBtnAboutUs;
    private SettingButton mBtnAboutTh;
    private SettingButton mBtnVerAndUpgrade;
    private SettingButton mBtnClause;
    private Button mBtnLogout;
    private SettingButton mBtnNotifitionSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        LogUtils.d("onCreate");
        initView();
    }

    /**
     * The lifecycle overrides below only call through to the superclass.
     */
    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.d("onDestroy");
    }

    private void initView() {
        mTvTitle = findViewById(R.id.tv_title_text);
        mTvTitle.setText("设置");
        mTvTitle.setVisibility(View.VISIBLE);
        mBtnTitleBack = findViewById(R.id.btn_title_back);
        mBtnTitleSetting = findViewById(R.id.btn_title_setting);
        // Clears any label from the layout, so the back button carries no text.
        mBtnTitleBack.setText("");
        mBtnTitleBack.setVisibility(View.VISIBLE);
        mBtnTitleBack.setOnClickListener(mOnKeyListener);

        mBtnShareBbm = findViewById(R.id.btn_share_bbm);
        mBtnFeedbackQuestion = findViewById(R.id.btn_feedback_question);


        mBtnAboutUs = findViewById(R.id.btn_about_us);
        mBtnAboutTh = findViewById(R.id.btn_about_th);
        mBtnVerAndUpgrade = findViewById(R.id.btn_ver_upgrade);
        mBtnClause = findViewById(R.id.btn_clause);

        mBtnLogout = findViewById(R.id.btn_logout);

        mBtnNotifitionSet = findViewById(R.id.btn_notifition_set);

        // Each row gets its icon, its label from string resources and the shared listener; a row
        // without the listener would not react to taps.
        mBtnShareBbm.setImageResource(R.drawable.setup_share);
        mBtnShareBbm.setText(getString(R.string.setting_share));
        mBtnShareBbm.setOnClickListener(mOnKeyListener);

        mBtnFeedbackQuestion.setImageResource(R.drawable.setup_feedback);
        mBtnFeedbackQuestion.setText(getString(R.string.setting_question_feedback));
        mBtnFeedbackQuestion.setOnClickListener(mOnKeyListener);

        mBtnAboutUs.setImageResource(R.drawable.setup_about);
        mBtnAboutUs.setText(getString(R.string.setting_about_us));
        mBtnAboutUs.setOnClickListener(mOnKeyListener);

        mBtnAboutTh.setImageResource(R.drawable.setup_about_assistant);
        mBtnAboutTh.setText(getString(R.string.setting_about_th));
        mBtnAboutTh.setOnClickListener(mOnKeyListener);

        mBtnNotifitionSet.setImageResource(R.drawable.setup_notice);
        mBtnNotifitionSet.setText(getString(R.string.setting_notiftion_set));
        mBtnNotifitionSet.setOnClickListener(mOnKeyListener);

        mBtnVerAndUpgrade.setImageResource(R.drawable.setup_update);
        mBtnVerAndUpgrade.setText(getString(R.string.setting_ver_and_upgrade));
        mBtnVerAndUpgrade.setOnClickListener(mOnKeyListener);

        mBtnClause.setImageResource(R.drawable.setup_privacy);
        mBtnClause.setText(getString(R.string.setting_privacy));
        mBtnClause.setOnClickListener(mOnKeyListener);

        // The logout button is a plain Button rather than a SettingButton, but it uses the same
        // listener.
        mBtnLogout.setOnClickListener(mOnKeyListener);
    }

    private View.OnClickListener mOnKeyListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Unknown ids fall through to default and do nothing.
            switch (view.getId()) {
                case R.id.btn_title_back:
                    finish();
                    break;
                case R.id.btn_share_bbm:
                    // Share and feedback open no screen; they show a long toast instead.
                    Toast.makeText(getBaseContext(), "很抱歉,此功能暂未开通", Toast.LENGTH_LONG).show();
                    break;
                case R.id.btn_feedback_question:
                    Toast.makeText(getBaseContext(), "很抱歉,此功能暂未开通", Toast.LENGTH_LONG).show();
                    break;
                case R.id.btn_about_us:
                    // Each of these opens its screen through that activity's static start method,
                    // passing this activity as the context.
                    AboutUsActivity.start(SettingActivity.this);
                    break;
                case R.id.btn_about_th:
                    AboutTtTravelActivity.start(SettingActivity.this);
                    break;
                case R.id.btn_notifition_set:
                    NotificationSettingActivity.start(SettingActivity.this);
                    break;
                case R.id.btn_ver_upgrade:
                    UpgradeActivity.start(SettingActivity.this);
                    break;
                case R.id.btn_clause:
                    // PrivacyActivity.start reuses an existing privacy screen rather than stacking
                    // a new one.
                    PrivacyActivity.start(SettingActivity.this);
                    break;
                case R.id.btn_logout:
                    doFinishWithLogout();
                    break;
                default:
                    break;
            }
        }
    };

    private void doFinishWithLogout() {
        // The caller receives both the logout result code and a logout extra set to true.
        Intent intent = new Intent();
        intent.putExtra("logout", true);
        setResult(ACITIVITY_RESULT_LOGOUT, intent);
        finish();
    }
}
