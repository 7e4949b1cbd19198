/*
 * A test screen with two buttons: the first only writes a log line, and the second shows a
 * confirmation dialog built in onCreate. Each run of onCreate also schedules the periodic
 * keep-alive job and starts the resident service. Two private helpers are kept beside the click
 * handling: one asks for audio and camera permissions, and the other builds a call-style
 * notification with two buttons.
 */
package com.zalnobex.blindchathelper.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zalnobex.blindchathelper.R;
import com.zalnobex.blindchathelper.dialog.TipsAndChoiceDialog;
import com.zalnobex.blindchathelper.module.job.BchKeepaliveJob;
import com.zalnobex.blindchathelper.service.BchResidentService;
import com.zalnobex.blindchathelper.ui.ImageButtonWithText;
import com.zalnobex.blindchathelper.utils.notification.NotificationUtils;
import com.zalnobex.common.utils.log.LogUtils;

public class TestActivity extends AppCompatActivity {

    private Button mBtnTest0;
    private Button mBtnTest1;

    private Chronometer time;

    private ImageButtonWithText mImageButtonWithText;

    private TipsAndChoiceDialog mTipsAndChoiceDialog;

    /**
     * One listener is shared by both buttons and dispatches on the view id. An id not listed falls
     * through the switch and nothing happens.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_test0:
                    LogUtils.d("postChatAnswerEvent");
                    break;
                case R.id.btn_test1:
                    // The dialog is assigned in onCreate before any listener is attached, so it is
                    // non-null by the time a click can arrive. The same instance is reused on
                    // every click.
                    mTipsAndChoiceDialog.show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        BchKeepaliveJob.schedulePeriodic();

        mBtnTest0 = findViewById(R.id.btn_test0);
        mBtnTest1 = findViewById(R.id.btn_test1);

        mTipsAndChoiceDialog = new TipsAndChoiceDialog(TestActivity.this, "需要取消关联吗？",
                "取消关联后不再接收到亲友发起的协助请求");

        mBtnTest0.setOnClickListener(onClickListener);
        mBtnTest1.setOnClickListener(onClickListener);

        // The service is started from the application context. When onCreate runs again, for
        // example after a rotation, this calls startService again; on Android that reaches the
        // running service through another onStartCommand and does not create a second instance.
        startService(new Intent(getApplicationContext(), BchResidentService.class));

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void checkPermission() {
        //检查permission
        int permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.RECORD_AUDIO);
        // checkSelfPermission returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED. The
        // result is only logged here.
        LogUtils.d("permissionCheck:" + permissionCheck);
        // Both permissions are requested whatever the check returned, with request code 5.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA}, 5);
    }

    private void sendNotification() {

        // setBtnCount(2) matches the two icon and title pairs set for button 0 and button 1 below.
        new NotificationUtils.Builder(this)
                .setTitle("测试")
                .setContent("这是弹窗测试")
                .setLargeIcon(R.mipmap.ic_launcher)
                .setFontSize(150)
                .setDisplayTime(10000)
                .setVibrationEnabled(true)
                .setVibration(new long[] {1000, 2000, 1000, 2000})
                .setSoundEnabled(true)
                .setSound(R.raw.avchat_ring)
                .setBtnCount(2)
                .setBtn0Icon(R.drawable.ic_answer)
                .setBtn0Title("接听")
                .setBtn1Icon(R.drawable.ic_dismiss)
                .setBtn1Title("挂断")
                .setIsListenState(false)
                .build().show();
    }


}
