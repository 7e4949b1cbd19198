/*
 * Permission gate that finishes itself once camera, audio recording, external storage and
 * notification permissions are all present. onStart checks all four on every start, including a
 * return from the system settings screen. The permission button asks for the three runtime
 * permissions through PermissionsDispatcher. When they are granted, allowPermission moves on to
 * the notification check, which either opens the app's permission settings or finishes. The skip
 * button finishes with ACITIVITY_RESULT_PASS and a permission_pass extra, while the other finish
 * paths set no result.
 */
package com.zalnobex.blindchathelper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.zalnobex.blindchathelper.R;
import com.zalnobex.blindchathelper.utils.notification.NotificationPermissionUtils;
import com.zalnobex.common.utils.log.LogUtils;
import com.zalnobex.common.utils.permission.PermissionJump;
import com.zalnobex.common.utils.permission.PermissionUtils;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

/**
 * 权限检查界面
 */
@RuntimePermissions
public class PermissionActivity extends AppCompatActivity {

    // 权限设置页返回
    public static final int ACITIVITY_REQUEST_CODE = 103;
    /**
     * Result code returned by the skip button together with the permission_pass extra.
     */
    public static final int ACITIVITY_RESULT_PASS = 0X83;

    private TextView    mTvTitle;
    private Button      mBtnTitleMore;
    private Button      mBtnPermission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        initView();

    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.d("onStart");

        // Runs on every start, so coming back from the settings page with everything granted
        // closes the screen without another tap.
        if (PermissionUtils.isHaveAudioRecordPermission(this)
            && PermissionUtils.isHaveExternalStoragePermission(this)
            && PermissionUtils.isHaveCameraPermission(this)
            && NotificationPermissionUtils.checkNotificationPermission(getApplicationContext())){
            checkPermissionOk();
        }
    }

    private void initView(){
        mTvTitle = findViewById(R.id.tv_title_text);
        mTvTitle.setText("帮帮盲");
        mTvTitle.setVisibility(View.VISIBLE);
        mBtnTitleMore   = findViewById(R.id.btn_title_more);
        mBtnTitleMore.setText("跳过");
        mBtnTitleMore.setOnClickListener(mOnKeyListener);
        mBtnTitleMore.setVisibility(View.VISIBLE);
        mBtnPermission = findViewById(R.id.btn_permission);
        mBtnPermission.setOnClickListener(mOnKeyListener);
    }

    /**
     * When the notification permission is missing, the screen stays open after sending the user to
     * settings, and the recheck in onStart finishes it on return.
     */
    private void checkNotificationPermission(){
        //检测后台弹出界面和悬浮窗权限
        if (!NotificationPermissionUtils.checkNotificationPermission(getApplicationContext())) {
            //没有通知权限
            PermissionJump.gotoAppPermission(this);

            Toast.makeText(getBaseContext(), "请允许锁屏显示,后台弹出界面和显示悬浮窗", Toast.LENGTH_LONG).show();
        } else {
            checkPermissionOk();
        }
    }

    /**
     * 权限检查完成回调
     */
    private void checkPermissionOk(){
        // 检查结束
        doFinish();
    }
    /**
     * 结束此Activity
     */
    private void doFinish() {
        // No setResult here, so a caller waiting for a result receives RESULT_CANCELED.
        finish();
    }

    /**
     * Reports a pass to the caller without checking any permission.
     */
    private void doFinishWithPass() {
        Intent data = new Intent();
        data.putExtra("permission_pass",true);
        setResult(ACITIVITY_RESULT_PASS, data);
        finish();
    }

    /**
     * The helper calls allowPermission directly when all three permissions are already held;
     * otherwise it shows the system request dialog.
     */
    private void checkPermission(){
        //检测运行存储、录音和摄像头权限
        PermissionActivityPermissionsDispatcher.allowPermissionWithPermissionCheck(this);
    }

    private View.OnClickListener mOnKeyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id){
                case R.id.btn_title_more:{
                    doFinishWithPass();
                    break;
                }
                case R.id.btn_permission: {
                    checkPermission();
                    break;
                }
                default:
                    break;
            }
        }
    };

    //////////////////////////////////// 权限申请相关 start ////////////////////////////////////
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets the helper call either allowPermission or deniedPermission.
        PermissionActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Reached only once all three permissions are granted; the notification permission is then
     * checked separately.
     */
    @NeedsPermission(value = {android.Manifest.permission.CAMERA,
            android.Manifest.permission.RECORD_AUDIO,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void allowPermission() {
        checkNotificationPermission();
    }

    /**
     * Denial only shows a toast and leaves the screen open, so the user can tap the button again
     * or skip.
     */
    @OnPermissionDenied(value = {android.Manifest.permission.CAMERA,
            android.Manifest.permission.RECORD_AUDIO,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void deniedPermission() {
        Toast.makeText(getApplication(), "用户拒绝权限申请,部分功能可能无法正常使用", Toast.LENGTH_SHORT).show();
    }
    //////////////////////////////////// 权限申请相关 e n d ////////////////////////////////////
}
