/*
 * Runs the account screen under Robolectric against the stub servers, covering registration,
 * password reset, the code button and the kicked-out tips. Each test builds the screen from an
 * intent, fills EditTexts by id and clicks buttons. It then checks the dialog text shown and the
 * users stored on the stub app server, which are keyed by phone and category, for example PHONE +
 * "#4". Verification codes are read back from the stub SMS gateway, so each test types the code
 * the phone actually received.
 */
package com.zalnobex.blindchathelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zalnobex.blindchathelper.activity.UserManageActivity;
import com.zalnobex.blindchathelper.dialog.RegisterOkDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.AppServer;

public class AccountTest extends AppTest {

    /**
     * All the tests use this one number. AppTest gives each test new stub servers, so
     * registrations do not carry over between tests.
     */
    private static final String PHONE = "13800000009";

    private UserManageActivity screen(Intent intent) {
        // setup() takes the activity through create, start and resume, and makes it visible.
        return Robolectric.buildActivity(UserManageActivity.class, intent).setup().get();
    }

    private static void type(UserManageActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Asks for a code on the open window and returns the one the phone received. */
    private String smsCode(UserManageActivity screen, int button) {
        screen.findViewById(button).performClick();
        // Waits until the dialog title says the code was sent, then dismisses that dialog before
        // the form continues.
        TestSupport.waitFor(() -> "验证码已发送".equals(TestSupport.dialogText(R.id.tv_dialog_title)));
        ShadowDialog.getLatestDialog().dismiss();
        // Always reads the code sent to PHONE, whatever number the form currently holds.
        return servers.gateway.lastCode(PHONE);
    }

    @Test
    public void aValidFormRegistersAndFillsTheLoginForm() {
        // Category 4 from the intent ends up in the stored user's key, PHONE + "#4".
        UserManageActivity screen = screen(new Intent().putExtra("user_category", 4));
        screen.findViewById(R.id.btn_register_user).performClick();
        type(screen, R.id.et_register_username, PHONE);
        type(screen, R.id.et_register_password, "secret9");
        type(screen, R.id.et_register_nickname, "小志");
        type(screen, R.id.et_register_vcode, smsCode(screen, R.id.btn_register_get_vcode));
        ((CheckBox) screen.findViewById(R.id.cb_read_agreement)).setChecked(true);
        screen.findViewById(R.id.btn_register).performClick();

        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof RegisterOkDialog);
        // The new user is stored with its nickname, and the login form now holds the password that
        // was just registered.
        AppServer.User user = servers.appServer.users.get(PHONE + "#4");
        assertEquals("小志", user.nickname);
        assertEquals("secret9", ((EditText) screen.findViewById(R.id.et_login_password)).getText().toString());
    }

    @Test
    public void aShortPasswordShowsItsTipAndSendsNothing() {
        UserManageActivity screen = screen(new Intent());
        screen.findViewById(R.id.btn_register_user).performClick();
        type(screen, R.id.et_register_username, PHONE);
        type(screen, R.id.et_register_password, "123");
        type(screen, R.id.et_register_nickname, "小志");
        screen.findViewById(R.id.btn_register).performClick();
        // "123" has 3 characters, fewer than the six the tip asks for, so the form stops before
        // sending.
        assertEquals("请输入6位以上的有效密码", TestSupport.dialogText(R.id.tv_dialog_content));
        assertTrue(servers.appServer.users.isEmpty());
    }

    @Test
    public void theCodeButtonCountsDownRefusesABadPhoneAndAskingAgainSoonShowsTheWait() {
        UserManageActivity screen = screen(new Intent());
        screen.findViewById(R.id.btn_forget_password).performClick();
        // Five digits fail the 11-digit check, so the gateway holds no code for that number.
        type(screen, R.id.et_rpwd_username, "12345");
        screen.findViewById(R.id.btn_rpwd_get_vcode).performClick();
        assertEquals("请输入有效的11位手机号码", TestSupport.dialogText(R.id.tv_dialog_content));
        assertNull(servers.gateway.lastCode("12345"));
        ShadowDialog.getLatestDialog().dismiss();

        type(screen, R.id.et_rpwd_username, PHONE);
        String code = smsCode(screen, R.id.btn_rpwd_get_vcode);
        // A real code is six characters long.
        assertEquals(6, code.length());
        // Advancing the main looper by one second lets the countdown relabel the button as
        // 重新获取(...).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(((Button) screen.findViewById(R.id.btn_rpwd_get_vcode)).getText().toString().startsWith("重新获取("));

        // Asking again while the countdown runs shows the wait tip and does not send a new code.
        screen.findViewById(R.id.btn_rpwd_get_vcode).performClick();
        assertTrue(TestSupport.dialogText(R.id.tv_dialog_content).startsWith("验证码已发送至手机,请于"));
    }

    @Test
    public void resettingThePasswordLetsTheNewOneLogIn() {
        // The user is stored under category 6, so the test later reads it back as PHONE + "#6".
        TestSupport.addUser(servers, PHONE, 6, "old-pass", "小志");
        UserManageActivity screen = screen(new Intent());
        screen.findViewById(R.id.btn_forget_password).performClick();
        type(screen, R.id.et_rpwd_username, PHONE);
        type(screen, R.id.et_rpwd_password, "new-pass");
        type(screen, R.id.et_rpwd_password_again, "new-pass");
        type(screen, R.id.et_rpwd_vcode, smsCode(screen, R.id.btn_rpwd_get_vcode));
        screen.findViewById(R.id.btn_reset_password).performClick();
        TestSupport.waitFor(() -> "重置密码成功".equals(TestSupport.dialogText(R.id.tv_dialog_title)));

        // Logging in from the filled form finishes the screen. The stored password then shows that
        // the reset reached the server.
        screen.findViewById(R.id.btn_login).performClick();
        TestSupport.waitFor(screen::isFinishing);
        assertEquals("new-pass", servers.appServer.users.get(PHONE + "#6").password);
    }

    /** Submits the reset form for the phone with the code and "new-pass" twice. */
    private static void reset(UserManageActivity screen, String phone, String code) {
        type(screen, R.id.et_rpwd_username, phone);
        type(screen, R.id.et_rpwd_password, "new-pass");
        type(screen, R.id.et_rpwd_password_again, "new-pass");
        type(screen, R.id.et_rpwd_vcode, code);
        screen.findViewById(R.id.btn_reset_password).performClick();
    }

    @Test
    public void aCodeChecksOnlyForThePhoneItWasSentTo() {
        TestSupport.addUser(servers, PHONE, 6, "old-pass", "小志");
        TestSupport.addUser(servers, "13800000008", 6, "other-pass", "小李");
        UserManageActivity screen = screen(new Intent());
        screen.findViewById(R.id.btn_forget_password).performClick();
        // 112211 was never sent to PHONE, so it is refused as a wrong code.
        reset(screen, PHONE, "112211");
        assertEquals("手机验证码错误", TestSupport.dialogText(R.id.tv_dialog_content));
        ShadowDialog.getLatestDialog().dismiss();

        // The real code for PHONE is tried on a different phone's reset and then on a
        // registration, and both are refused.
        String code = smsCode(screen, R.id.btn_rpwd_get_vcode);
        reset(screen, "13800000008", code);
        assertEquals("手机验证码错误", TestSupport.dialogText(R.id.tv_dialog_content));
        ShadowDialog.getLatestDialog().dismiss();

        screen.findViewById(R.id.btn_title_back).performClick();
        screen.findViewById(R.id.btn_register_user).performClick();
        type(screen, R.id.et_register_username, "13800000007");
        type(screen, R.id.et_register_password, "secret7");
        type(screen, R.id.et_register_nickname, "小王");
        type(screen, R.id.et_register_vcode, code);
        ((CheckBox) screen.findViewById(R.id.cb_read_agreement)).setChecked(true);
        screen.findViewById(R.id.btn_register).performClick();
        assertEquals("手机验证码错误", TestSupport.dialogText(R.id.tv_dialog_content));
        // Lets pending main-thread work run before the stored users are checked, so a late write
        // would still show up in the asserts below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Neither existing password changed, and no user was created for the third number.
        assertEquals("old-pass", servers.appServer.users.get(PHONE + "#6").password);
        assertEquals("other-pass", servers.appServer.users.get("13800000008#6").password);
        assertNull(servers.appServer.users.get("13800000007#6"));
    }

    @Test
    public void mismatchedPasswordsShowTheirTip() {
        UserManageActivity screen = screen(new Intent());
        screen.findViewById(R.id.btn_forget_password).performClick();
        type(screen, R.id.et_rpwd_username, PHONE);
        type(screen, R.id.et_rpwd_password, "new-pass");
        type(screen, R.id.et_rpwd_password_again, "other-pass");
        screen.findViewById(R.id.btn_reset_password).performClick();
        assertEquals("两次输入的密码不一致", TestSupport.dialogText(R.id.tv_dialog_content));
    }

    @Test
    public void beingKickedOutShowsTheTips() {
        // startByKick starts the activity from the application. The test takes the started intent
        // and builds the screen from it.
        UserManageActivity.startByKick(app);
        screen(shadowOf(app).getNextStartedActivity());
        assertEquals("退出登录", TestSupport.dialogText(R.id.tv_dialog_title));
        assertEquals("该账号在其他移动设备上登录", TestSupport.dialogText(R.id.tv_dialog_content));
        assertFalse(TestSupport.dialogText(R.id.tv_dialog_content).isEmpty());
    }
}
