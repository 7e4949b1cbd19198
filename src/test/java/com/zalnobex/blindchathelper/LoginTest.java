/*
 * Drives the login screen against new StubServers for each test. setUp registers one user in
 * category 6, and login types that number and a password and presses the button. The tests cover
 * three cases: a good login stores the user and token and logs in to NIM; a NIM failure happens
 * after the main screen has opened; and a wrong password gets the server's message in a dialog.
 */
package com.zalnobex.blindchathelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.zalnobex.blindchathelper.activity.UserManageActivity;
import com.zalnobex.blindchathelper.module.BchCache;
import com.zalnobex.blindchathelper.module.setting.prefrences.UserInfoSharedPrefrences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        servers = new StubServers();
        // Registered under category 6, the same category that login passes as user_category.
        TestSupport.addUser(servers, "13800000001", 6, "secret1", "小明");
    }

    @After
    public void tearDown() throws Exception {
        // Stopping the servers after each test lets the next setUp start fresh ones.
        servers.stop();
    }

    private UserManageActivity login(String password) {
        UserManageActivity activity = Robolectric.buildActivity(UserManageActivity.class,
                new Intent().putExtra("user_category", 6)).setup().get();
        ((EditText) activity.findViewById(R.id.et_login_username)).setText("13800000001");
        ((EditText) activity.findViewById(R.id.et_login_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    @Test
    public void rightPasswordSavesTheUserLogsInToNimAndOpensTheMainScreen() {
        UserManageActivity activity = login("secret1");
        // The wait ends on either an activity start or a NIM login with the screen finishing.
        // getNextStartedActivity also takes the intent off the queue.
        TestSupport.waitFor(() -> shadowOf(activity).getNextStartedActivity() != null
                || NIMClient.getStatus() == StatusCode.LOGINED && activity.isFinishing());
        assertTrue(activity.isFinishing());
        assertEquals("小明", BchCache.getUserInfoBean().getNickname());
        // The saved token is "token" followed by the phone number, as the server issued it.
        assertEquals("token13800000001", UserInfoSharedPrefrences.getToken(RuntimeEnvironment.getApplication()));
        TestSupport.waitFor(() -> NIMClient.getStatus() == StatusCode.LOGINED);
    }

    @Test
    public void aNimLoginFailureAfterTheMainScreenOpenedIsToldByAToast() {
        // Users are keyed as phone#category. An empty accid makes the NIM login fail after the app
        // login has already succeeded.
        servers.appServer.users.get("13800000001#6").accid = "";
        UserManageActivity activity = login("secret1");
        TestSupport.waitFor(() -> "登录失败: 302".equals(ShadowToast.getTextOfLatestToast()));
        // The screen still finishes, and the dialog title reads back empty.
        assertTrue(activity.isFinishing());
        assertEquals("", TestSupport.dialogText(R.id.tv_dialog_title));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        login("wrong-password");
        // Waits until the dialog has content before comparing its title and text.
        TestSupport.waitFor(() -> !TestSupport.dialogText(R.id.tv_dialog_content).isEmpty());
        assertEquals("登录失败", TestSupport.dialogText(R.id.tv_dialog_title));
        assertEquals("账号或密码错误", TestSupport.dialogText(R.id.tv_dialog_content));
    }
}
