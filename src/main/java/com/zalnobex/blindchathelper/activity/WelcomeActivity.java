/*
 * A splash screen that restarts the resident service when created. After a delay it routes either
 * to BchMainActivity, when stored credentials allow auto-login, or to UserManageActivity with chat
 * type 6, and then closes without a transition animation. canAutoLogin decides the route from
 * three values read from the user info preferences at the moment the delay fires.
 */
package com.zalnobex.blindchathelper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.zalnobex.blindchathelper.R;
import com.zalnobex.blindchathelper.module.setting.prefrences.UserInfoSharedPrefrences;
import com.zalnobex.blindchathelper.service.BchResidentService;
import com.zalnobex.common.utils.log.LogUtils;

public class WelcomeActivity extends AppCompatActivity {

    // Holds the delayed route, so that leaving the splash drops it
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        LogUtils.d("onCreate");

        // 重启Service
        BchResidentService.restartService(getApplicationContext());

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so later getIntent calls see the newest launch instead of
        // the first one.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Runnable r = new Runnable() {
            public void run() {

                if (canAutoLogin()) {
                    BchMainActivity.start(WelcomeActivity.this,true);

                    finish();
                } else {
                    UserManageActivity.start(WelcomeActivity.this,6);

                    finish();
                }
            }
        };

        // Posted on each onResume and dropped on each onPause, so the next screen opens once,
        // 2 s after the splash shows. Either branch finishes this activity, so it does not stay
        // in the back stack.
        mHandler.postDelayed(r, 2000);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null token removes every callback and message posted through this handler, not just
        // the routing runnable.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void finish() {
        super.finish();

        /**< 不要过渡动画 */
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.d("onDestroy");
    }

    private void onIntent(){

        LogUtils.d("onIntent...");
    }

    /**
     * 判断是否可以自动登录！
     */
    private boolean canAutoLogin() {

        // Auto-login needs all three values: a non-empty username, a non-empty token and the flag
        // set to true. For example, a stored username with an empty token returns false and routes
        // to UserManageActivity. TextUtils.isEmpty treats null the same as "".
        String username = UserInfoSharedPrefrences.getUsername(getApplicationContext());
        String token = UserInfoSharedPrefrences.getToken(getApplicationContext());
        boolean isAutoLogin = UserInfoSharedPrefrences.getAutoLogin(getApplicationContext());

        // Only whether the token is present is logged, never its value.
        LogUtils.i("canAutoLogin:username is " + username + ",token is "
                + (TextUtils.isEmpty(token) ? "empty" : "set") + "|" + isAutoLogin);


        // 已存在用户信息
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(token) && isAutoLogin) {
            return true;
        }

        return false;
    }
}
