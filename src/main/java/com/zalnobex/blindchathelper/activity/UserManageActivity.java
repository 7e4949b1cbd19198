/*
 * Runs the app's sign-in screen as one activity that swaps between choice, register, login and
 * reset-password panels, with mWindowsState recording which panel is shown. Register and reset
 * need a six-digit code sent by SMS to the typed phone number. The code and that phone number are
 * kept in fields and checked locally before the server request is made. A successful login copies
 * the server reply into mUserInfoBean, saves it to preferences and the shared cache, starts the
 * chat SDK login and opens the main screen. A one-second handler countdown limits code requests to
 * one per 60 seconds, and server subscriptions collect in a CompositeDisposable that onDestroy
 * releases.
 */
package com.zalnobex.blindchathelper.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zalnobex.blindchathelper.R;
import com.zalnobex.blindchathelper.dialog.RegisterOkDialog;
import com.zalnobex.blindchathelper.dialog.TipsDialog;
import com.zalnobex.blindchathelper.module.BchCache;
import com.zalnobex.blindchathelper.module.bchserver.http.BchServerHttpCallback;
import com.zalnobex.blindchathelper.module.bchserver.http.BchServerHttpUtils;
import com.zalnobex.blindchathelper.module.bchserver.http.bean.HttpLoginRplyBean;
import com.zalnobex.blindchathelper.module.bchserver.http.bean.HttpUserExtraBean;
import com.zalnobex.blindchathelper.module.chat.nim.NimKitImpl;
import com.zalnobex.blindchathelper.module.setting.prefrences.UserInfoSharedPrefrences;
import com.zalnobex.blindchathelper.module.setting.user.RelateBlindBean;
import com.zalnobex.blindchathelper.module.setting.user.UserInfoBean;
import com.zalnobex.blindchathelper.module.sms.AliSmsUtils;
import com.zalnobex.blindchathelper.service.BchResidentService;
import com.zalnobex.blindchathelper.ui.ClearableEditTextWithIcon;
import com.zalnobex.blindchathelper.ui.dialog.DialogMaker;
import com.zalnobex.blindchathelper.utils.crash.BchCrashUtils;
import com.zalnobex.blindchathelper.utils.event.EventBusHelper;
import com.zalnobex.blindchathelper.utils.phone.PhoneTextWatcher;
import com.zalnobex.common.utils.format.StringFormatUtils;
import com.zalnobex.common.utils.log.LogUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * All four panels sit in one layout and are shown or hidden together, and every button routes
 * through the single mOnKeyListener.
 */
public class UserManageActivity extends AppCompatActivity {

    private Button mBtnTitleBack;
    private Button mBtnUpgrade;
    private TextView mTvLogoTips;
    private TextView mTvTitle;

    private View mChoiceLayout;
    private TextView mTvUserTips;
    private Button mBtnChoiceNew;
    private Button mBtnChoiceLogin;

    private View mRegisterLayout;
    private ClearableEditTextWithIcon mCetRegisterUsername;
    private ClearableEditTextWithIcon mCetRegisterPassword;
    private ClearableEditTextWithIcon mCetRegisterNickName;
    private ClearableEditTextWithIcon mCetRegisterVCode;
    private Button mBtnRegisterGetVCode;
    private CheckBox mCbRegisterReadAgreement;
    private Button mBtnRegisterAgreement;
    private Button mBtnRegister;
    private RegisterOkDialog mRegisterOkDialog;
    private PhoneTextWatcher mRegisterPhoneTextWatcher;

    private View mLoginLayout;
    private ClearableEditTextWithIcon mCetLoginUsername;
    private ClearableEditTextWithIcon mCetLoginPassword;
    private Button mBtnLogin;
    private Button mBtnLoginForgetPwd;
    private Button mBtnLoginToRegister;
    private PhoneTextWatcher mLoginPhoneTextWatcher;

    private View mResetPwdLayout;
    private ClearableEditTextWithIcon mCetResetpwdUsername;
    private ClearableEditTextWithIcon mCetResetpwdPassword0;
    private ClearableEditTextWithIcon mCetResetpwdPassword1;
    private ClearableEditTextWithIcon mCetResetpwdVCode;
    private Button mBtnResetpwdGetVCode;
    private Button mBtnResetpwd;
    private PhoneTextWatcher mResetPwdPhoneTextWatcher;

    /**
     * Holds one of the USER_WINDOW_ values. The countdown and the back button branch on it, and
     * the code request uses it to pick which phone field to read.
     */
    private int mWindowsState;
    private final int USER_WINDOW_CHOICE = 0;
    private final int USER_WINDOW_REGISTER = 1;
    private final int USER_WINDOW_LOGIN = 2;
    private final int USER_WINDOW_RESETPWD = 3;

    /**
     * Collects the subscriptions of the register, login and reset requests so onDestroy can
     * dispose them all. It is null after onDestroy.
     */
    private CompositeDisposable mCompositeDisposable;
    /**
     * True only between onResume and onPause, and the click listener drops taps while it is false.
     */
    private boolean isTopActivity = false;

    /**
     * These fields hold the input read at the last register, login, reset or code-request click.
     * The server callbacks read them later to fill the login form or the user profile.
     */
    private String mUserUsername;
    private String mUserPassword;
    private String mUserNickname;
    private String mUserVCode;
    private String mUserPasswordAgain;

    private TipsDialog mTipsDialog;
    /**
     * Starts out holding only the category chosen at launch. After a server login it holds the
     * full profile that is saved and cached.
     */
    private UserInfoBean mUserInfoBean = new UserInfoBean();

    /**
     * Time of the last accepted code request, in seconds since the epoch. Zero means no request
     * yet, or that the last send failed.
     */
    private long mGetVerificationCodeTime = 0;
    /**
     * Seconds left on the resend countdown. Each run of mVCodeGetCountDownRunnable lowers it by
     * one.
     */
    private long mVCodeCount = 0;
    /**
     * The code last sent by SMS, kept in 100000 to 999999 once getRandomNum has run. Register and
     * reset compare the typed code with its decimal string.
     */
    private int mRandonNum = 112211;
    // The phone number that mRandonNum was sent to: a code checks only for it, and none checks
    // before a code was sent
    private String mVCodePhone;

    /**
     * Read from the logout_kick extra in onCreate and onNewIntent. onResume uses it once to show
     * the signed-out-elsewhere dialog.
     */
    private boolean isLogoutByKick = false;

    /**
     * Uses category 6, the same default that onCreate falls back to when the extra is missing.
     */
    public static void start(Context context) {
        start(context, 6);
    }

    /**
     * CLEAR_TOP together with SINGLE_TOP brings an existing instance to the top and delivers the
     * intent to onNewIntent, so no second copy is stacked.
     */
    public static void start(Context context, int category) {
        Intent intent = new Intent(context, UserManageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("user_category", category);
        context.startActivity(intent);
    }

    /**
     * NEW_TASK lets a caller that is not an activity start the screen. The extra makes onResume
     * tell the user the account was signed in on another device.
     */
    public static void startByKick(Context context) {
        Intent intent = new Intent(context, UserManageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("logout_kick", true);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_manage);
        // Must be set before initView, which reads the category to pick the tips text and the
        // cached credentials.
        mUserInfoBean.setCategory(getIntent().getIntExtra("user_category", 6));
        isLogoutByKick = getIntent().getBooleanExtra("logout_kick", false);
        mCompositeDisposable = new CompositeDisposable();
        BchResidentService.restartService(getApplicationContext());
        // initView creates mTipsDialog, so it has to run here before onResume can show the kick
        // dialog.
        initView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A kick while this screen is on top comes here; onResume then shows its tips
        setIntent(intent);
        // Only the kick flag is read here. The category stays as onCreate set it.
        isLogoutByKick = intent.getBooleanExtra("logout_kick", false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isTopActivity = true;
        LogUtils.d("onResume");
        // The flag is cleared before the dialog shows, so each kick produces one dialog rather
        // than one on every later resume.
        if (isLogoutByKick) {
            isLogoutByKick = false;
            mTipsDialog.showDialog("退出登录", "该账号在其他移动设备上登录");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isTopActivity = false;
        // Closes any progress dialog left open by a pending request when the screen leaves the
        // foreground.
        DialogMaker.dismissProgressDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCompositeDisposable != null) {
            mCompositeDisposable.dispose();
            mCompositeDisposable = null;
        }

        // Stops any pending countdown tick, then nulls the handler. The SMS callback checks for
        // this null to learn the screen is gone.
        if (mUserManagerHandler != null) {
            mUserManagerHandler.removeCallbacksAndMessages(null);
            mUserManagerHandler = null;
        }

        // Detaches the watchers that initView added. The null checks cover a destroy that happens
        // before initView ran.
        if (mCetLoginUsername != null) {
            mCetLoginUsername.removeTextChangedListener(mLoginPhoneTextWatcher);
        }

        if (mCetRegisterUsername != null) {
            mCetRegisterUsername.removeTextChangedListener(mRegisterPhoneTextWatcher);
        }

        if (mCetResetpwdUsername != null) {
            mCetResetpwdUsername.removeTextChangedListener(mResetPwdPhoneTextWatcher);
        }
    }

    /**
     * Runs before the focused view gets the key, so no field on this screen ever receives back.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        LogUtils.d("Key event:" + keyCode);

        // The back key is swallowed on this screen
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Finds and wires the views of all four panels in one pass because they share one layout. It
     * ends on the login panel, so every launch starts there.
     */
    private void initView() {
        mBtnTitleBack = findViewById(R.id.btn_title_back);
        mBtnTitleBack.setText("");
        mBtnTitleBack.setVisibility(View.VISIBLE);
        mBtnTitleBack.setOnClickListener(mOnKeyListener);

        mBtnUpgrade = findViewById(R.id.btn_upgrade);
        mBtnUpgrade.setOnClickListener(mOnKeyListener);

        mTvLogoTips = findViewById(R.id.tv_logo_tips);

        mChoiceLayout = findViewById(R.id.layout_user_choice);
        mTvUserTips = findViewById(R.id.tv_user_tips);
        mBtnChoiceNew = findViewById(R.id.btn_user_choice_new);
        mBtnChoiceLogin = findViewById(R.id.btn_user_choice_login);
        mBtnChoiceNew.setOnClickListener(mOnKeyListener);
        mBtnChoiceLogin.setOnClickListener(mOnKeyListener);

        mRegisterLayout = findViewById(R.id.layout_user_register);
        mCetRegisterUsername = findViewById(R.id.et_register_username);
        mCetRegisterPassword = findViewById(R.id.et_register_password);
        mCetRegisterNickName = findViewById(R.id.et_register_nickname);
        mCetRegisterVCode = findViewById(R.id.et_register_vcode);
        mBtnRegisterGetVCode = findViewById(R.id.btn_register_get_vcode);
        mCbRegisterReadAgreement = findViewById(R.id.cb_read_agreement);
        mBtnRegisterAgreement = findViewById(R.id.btn_agreement);
        mBtnRegister = findViewById(R.id.btn_register);
        mRegisterOkDialog = new RegisterOkDialog(this);

        // The phone field gets a phone keypad and the code field a number keypad.
        mCetRegisterUsername.setInputType(InputType.TYPE_CLASS_PHONE);
        mCetRegisterVCode.setInputType(InputType.TYPE_CLASS_NUMBER);

        mBtnRegisterAgreement.setOnClickListener(mOnKeyListener);
        mBtnRegister.setOnClickListener(mOnKeyListener);
        mBtnRegisterGetVCode.setOnClickListener(mOnKeyListener);

        // Every field on every panel uses a 64 by 64 icon and a 64 by 64 clear image.
        mCetRegisterUsername.setIconResource(R.drawable.ic_user_phone, 64, 64);
        mCetRegisterUsername.setClearImage(R.drawable.ic_user_clear, 64, 64);
        mCetRegisterPassword.setIconResource(R.drawable.ic_user_password, 64, 64);
        mCetRegisterPassword.setClearImage(R.drawable.ic_user_clear, 64, 64);
        mCetRegisterNickName.setIconResource(R.drawable.ic_user_nickname, 64, 64);
        mCetRegisterNickName.setClearImage(R.drawable.ic_user_clear, 64, 64);
        mCetRegisterVCode.setIconResource(R.drawable.ic_user_vcode, 64, 64);
        mCetRegisterVCode.setClearImage(R.drawable.ic_user_clear, 64, 64);

        // Each phone field gets its own watcher instance, and onDestroy removes each one from its
        // field.
        mRegisterPhoneTextWatcher = new PhoneTextWatcher(mCetRegisterUsername);
        mCetRegisterUsername.addTextChangedListener(mRegisterPhoneTextWatcher);

        mLoginLayout = findViewById(R.id.layout_user_login);
        mCetLoginUsername = findViewById(R.id.et_login_username);
        mCetLoginPassword = findViewById(R.id.et_login_password);
        mBtnLogin = findViewById(R.id.btn_login);
        mBtnLoginForgetPwd = findViewById(R.id.btn_forget_password);
        mBtnLoginToRegister = findViewById(R.id.btn_register_user);

        mCetLoginUsername.setInputType(InputType.TYPE_CLASS_PHONE);
        mBtnLogin.setOnClickListener(mOnKeyListener);
        mBtnLoginForgetPwd.setOnClickListener(mOnKeyListener);
        mBtnLoginToRegister.setOnClickListener(mOnKeyListener);

        mCetLoginUsername.setIconResource(R.drawable.ic_user_phone, 64, 64);
        mCetLoginUsername.setClearImage(R.drawable.ic_user_clear, 64, 64);
        mLoginPhoneTextWatcher = new PhoneTextWatcher(mCetLoginUsername);
        mCetLoginUsername.addTextChangedListener(mLoginPhoneTextWatcher);
        mCetLoginPassword.setIconResource(R.drawable.ic_user_password, 64, 64);
        mCetLoginPassword.setClearImage(R.drawable.ic_user_clear, 64, 64);

        mResetPwdLayout = findViewById(R.id.layout_user_resetpwd);
        mCetResetpwdUsername = findViewById(R.id.et_rpwd_username);
        mCetResetpwdPassword0 = findViewById(R.id.et_rpwd_password);
        mCetResetpwdPassword1 = findViewById(R.id.et_rpwd_password_again);
        mCetResetpwdVCode = findViewById(R.id.et_rpwd_vcode);
        mBtnResetpwdGetVCode = findViewById(R.id.btn_rpwd_get_vcode);
        mBtnResetpwd = findViewById(R.id.btn_reset_password);

        mCetResetpwdUsername.setInputType(InputType.TYPE_CLASS_PHONE);
        mCetResetpwdVCode.setInputType(InputType.TYPE_CLASS_NUMBER);
        mResetPwdPhoneTextWatcher = new PhoneTextWatcher(mCetResetpwdUsername);
        mCetResetpwdUsername.addTextChangedListener(mResetPwdPhoneTextWatcher);
        mBtnResetpwdGetVCode.setOnClickListener(mOnKeyListener);
        mBtnResetpwd.setOnClickListener(mOnKeyListener);

        mCetResetpwdUsername.setIconResource(R.drawable.ic_user_phone,64, 64);
        mCetResetpwdUsername.setClearImage(R.drawable.ic_user_clear,64, 64);
        mCetResetpwdPassword0.setIconResource(R.drawable.ic_user_password,64, 64);
        mCetResetpwdPassword0.setClearImage(R.drawable.ic_user_clear,64, 64);
        mCetResetpwdPassword1.setIconResource(R.drawable.ic_user_password,64, 64);
        mCetResetpwdPassword1.setClearImage(R.drawable.ic_user_clear,64, 64);
        mCetResetpwdVCode.setIconResource(R.drawable.ic_user_vcode,64, 64);
        mCetResetpwdVCode.setClearImage(R.drawable.ic_user_clear,64, 64);

        // Category 2 gets the family tips text. Every other category, the default 6 included, gets
        // the volunteer text.
        int user_category = mUserInfoBean.getCategory();
        int user_tips_id = user_category == 2 ? R.string.user_family_tips : R.string.user_volunteer_tips;
        mTvUserTips.setText(getString(user_tips_id));

        mTipsDialog = new TipsDialog(this);

        showLoginWindow();
    }

    /**
     * Shows only the choice panel with its tips and stops the countdown. It leaves the title back
     * button and the logo text as they were.
     */
    private void showChoiceWindow() {
        mWindowsState = USER_WINDOW_CHOICE;
        mChoiceLayout.setVisibility(View.VISIBLE);
        mRegisterLayout.setVisibility(View.GONE);
        mLoginLayout.setVisibility(View.GONE);
        mResetPwdLayout.setVisibility(View.GONE);
        mTvUserTips.setVisibility(View.VISIBLE);
        mUserManagerHandler.removeCallbacks(mVCodeGetCountDownRunnable);
    }

    /**
     * Clears the register form and picks the countdown back up from the stored request time. The
     * countdown runnable was stopped when the login panel was shown.
     */
    private void showRegisterWindow() {
        mWindowsState = USER_WINDOW_REGISTER;
        mBtnTitleBack.setVisibility(View.VISIBLE);
        mTvUserTips.setVisibility(View.GONE);
        mTvLogoTips.setText("注册新成员");

        mChoiceLayout.setVisibility(View.GONE);
        mRegisterLayout.setVisibility(View.VISIBLE);
        mLoginLayout.setVisibility(View.GONE);
        mResetPwdLayout.setVisibility(View.GONE);

        mCetRegisterUsername.setText("");
        mCetRegisterPassword.setText("");
        mCetRegisterNickName.setText("");
        mCetRegisterVCode.setText("");

        // Example: a code requested at second 1000 and this panel opened at 1025 gives remainTime
        // 25, so the button shows 35 and a tick is posted. At 1060 or later, or with no request at
        // all (time 0), the plain label shows.
        long now = System.currentTimeMillis() / 1000;
        long remainTime = now - mGetVerificationCodeTime;
        if (remainTime < 60 && remainTime > 0) {
            mVCodeCount = 60 - remainTime;
            mBtnRegisterGetVCode.setText(getString(R.string.user_get_vcode_again) + "(" + mVCodeCount + ")");
            mUserManagerHandler.postDelayed(mVCodeGetCountDownRunnable, 1000);
        } else {
            mVCodeCount = 0;
            mBtnRegisterGetVCode.setText(getString(R.string.user_get_vcode));
        }
    }

    /**
     * Back is hidden because login is the panel every other panel returns to. The form is filled
     * from the cached user only when its category matches this screen's and it has both a username
     * and a password.
     */
    private void showLoginWindow() {
        mWindowsState = USER_WINDOW_LOGIN;
        mBtnTitleBack.setVisibility(View.INVISIBLE);
        mTvUserTips.setVisibility(View.GONE);
        mTvLogoTips.setText("欢迎回来");

        mChoiceLayout.setVisibility(View.GONE);
        mRegisterLayout.setVisibility(View.GONE);
        mLoginLayout.setVisibility(View.VISIBLE);
        mResetPwdLayout.setVisibility(View.GONE);

        if (mUserInfoBean.getCategory() == BchCache.getUserInfoBean().getCategory()
                && !TextUtils.isEmpty(BchCache.getUserInfoBean().getUsername())
                && !TextUtils.isEmpty(BchCache.getUserInfoBean().getPassword())) {
            // The cached values also go into mUserInfoBean, not just into the fields. A cached
            // user of another category leaves whatever is typed in place.
            mUserInfoBean.setUsername(BchCache.getUserInfoBean().getUsername());
            mUserInfoBean.setPassword(BchCache.getUserInfoBean().getPassword());
            mCetLoginUsername.setText(mUserInfoBean.getUsername());
            mCetLoginPassword.setText(mUserInfoBean.getPassword());
        }
        // Leaving a code panel stops the countdown. mVCodeCount keeps its value, but both code
        // panels recompute it from mGetVerificationCodeTime when shown.
        mUserManagerHandler.removeCallbacks(mVCodeGetCountDownRunnable);
    }

    /**
     * Works like showRegisterWindow for the reset form. Both panels share one request time and one
     * countdown, so a code asked for on one panel also throttles the other.
     */
    private void showResetPwdWindow() {
        mWindowsState = USER_WINDOW_RESETPWD;
        mBtnTitleBack.setVisibility(View.VISIBLE);
        mTvUserTips.setVisibility(View.GONE);
        mTvLogoTips.setText("忘记密码");

        mChoiceLayout.setVisibility(View.GONE);
        mRegisterLayout.setVisibility(View.GONE);
        mLoginLayout.setVisibility(View.GONE);
        mResetPwdLayout.setVisibility(View.VISIBLE);

        mCetResetpwdUsername.setText("");
        mCetResetpwdPassword0.setText("");
        mCetResetpwdPassword1.setText("");
        mCetResetpwdVCode.setText("");

        long now = System.currentTimeMillis() / 1000;
        long remainTime = now - mGetVerificationCodeTime;
        if (remainTime < 60 && remainTime > 0) {
            mVCodeCount = 60 - remainTime;
            mBtnResetpwdGetVCode.setText(getString(R.string.user_get_vcode_again) + "(" + mVCodeCount + ")");
            mUserManagerHandler.postDelayed(mVCodeGetCountDownRunnable, 1000);
        } else {
            mVCodeCount = 0;
            mBtnResetpwdGetVCode.setText(getString(R.string.user_get_vcode));
        }
    }

    /**
     * Created while the activity is being constructed on the main thread, so countdown ticks run
     * there and can update the buttons.
     */
    private Handler mUserManagerHandler = new Handler();
    /**
     * Each tick lowers mVCodeCount and reposts itself one second later until the count reaches
     * zero, then restores the plain label on whichever code panel is showing. Example: a count of
     * 60 after a send shows 59, 58 and so on down to 1, and the 60th tick shows the plain label.
     */
    private Runnable mVCodeGetCountDownRunnable = new Runnable() {
        @Override
        public void run() {
            mVCodeCount--;
            if (mVCodeCount > 0) {
                if (mWindowsState == USER_WINDOW_REGISTER) {
                    mBtnRegisterGetVCode.setText(getString(R.string.user_get_vcode_again) + "(" + mVCodeCount + ")");
                } else if (mWindowsState == USER_WINDOW_RESETPWD) {
                    mBtnResetpwdGetVCode.setText(getString(R.string.user_get_vcode_again) + "(" + mVCodeCount + ")");
                }
                mUserManagerHandler.postDelayed(this, 1000);
            } else {
                if (mWindowsState == USER_WINDOW_REGISTER) {
                    mBtnRegisterGetVCode.setText(getString(R.string.user_get_vcode));
                } else if (mWindowsState == USER_WINDOW_RESETPWD) {
                    mBtnResetpwdGetVCode.setText(getString(R.string.user_get_vcode));
                }
            }
        }
    };

    /**
     * Writes every field of mUserInfoBean to the user preferences, flattening the relation list
     * into one string with RelateBlindBean.doBeansToString. It runs after a server login and
     * before the chat login starts.
     */
    private void saveUserInfo() {
        UserInfoSharedPrefrences prefrences = new UserInfoSharedPrefrences(getApplicationContext());
        prefrences.saveUsername(mUserInfoBean.getUsername());
        prefrences.savePassword(mUserInfoBean.getPassword());
        prefrences.saveAccid(mUserInfoBean.getAccid());
        prefrences.saveToken(mUserInfoBean.getToken());
        prefrences.saveNickName(mUserInfoBean.getNickname());
        prefrences.saveName(mUserInfoBean.getName());
        prefrences.saveRelateBlind(RelateBlindBean.doBeansToString(mUserInfoBean.getRelationBlinds()));
        prefrences.saveRelateLanguage(mUserInfoBean.getLanguage());
        prefrences.saveCategory(mUserInfoBean.getCategory());
        prefrences.saveRegisterTime(mUserInfoBean.getRegisterTime());
        prefrences.saveTtTravelToken(mUserInfoBean.getTtTravelToken());
        prefrences.saveTokenTime(mUserInfoBean.getTokenTime());
        prefrences.saveServePerson(mUserInfoBean.getServePerson());
        prefrences.saveServeTime(mUserInfoBean.getServeTime());
        prefrences.saveAutoLogin(mUserInfoBean.isAutoLogin());
        prefrences.saveLoginTime(mUserInfoBean.getLoginTime());
    }

    /**
     * Signs in to the chat SDK with the account id and token that the app server returned. The
     * caller finishes this screen without waiting, so these callbacks may run after finish().
     */
    private void doNimLogin(String account, String token) {
        LoginInfo info = new LoginInfo(account, token);
        NimKitImpl.login(info, new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo loginInfo) {
                LogUtils.d("Nim login success");
                onLoginDone();
                NIMClient.toggleNotification(false);
            }

            @Override
            public void onFailed(int code) {
                LogUtils.d("Nim login failed:" + code);
                // Once the main screen has replaced this one after the server login, a toast tells
                // the failure: a dialog can't show on the finished screen
                if ((code == 302 || code == 404) && !isFinishing()) {
                    mTipsDialog.showDialog("登录失败", "用户名或密码错误");
                } else {
                    Toast.makeText(getApplicationContext(), "登录失败: " + code, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onException(Throwable throwable) {
                // Uses the same isFinishing check as onFailed to choose between a toast and a
                // dialog. Unlike onFailed, this path also closes the progress dialog through
                // onLoginDone.
                if (isFinishing()) {
                    Toast.makeText(getApplicationContext(), "登录失败: 无效的输入", Toast.LENGTH_SHORT).show();
                } else {
                    mTipsDialog.showDialog("登录失败", "无效的输入");
                }
                LogUtils.d("Nim login onException:" + throwable.toString());
                onLoginDone();
            }
        });
    }

    /**
     * Only closes the progress dialog. It is called on chat-login success and on exception.
     */
    private void onLoginDone() {
        DialogMaker.dismissProgressDialog();
    }

    // Six-digit SMS verification code
    private int getRandomNum() {
        // nextInt(900000) returns 0 to 899999, and adding 100000 keeps the result in 100000 to
        // 999999, so its string never starts with zero. For example, a draw of 23456 gives 123456.
        return new SecureRandom().nextInt(900000) + 100000;
    }

    /**
     * Dispatches on view id. Both code buttons share one handler, which picks its phone field from
     * mWindowsState, and the login panel's register link opens the register panel.
     */
    private View.OnClickListener mOnKeyListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!isTopActivity) {
                return;
            }

            switch (view.getId()) {
                case R.id.btn_title_back:
                    onBackBtnClick();
                    break;
                case R.id.btn_upgrade:
                    UpgradeActivity.start(UserManageActivity.this);
                    break;
                case R.id.btn_user_choice_new:
                    onUserChoiceNewBtnClick();
                    break;
                case R.id.btn_user_choice_login:
                    onUserChoiceLoginBtnClick();
                    break;
                case R.id.btn_agreement:
                    PrivacyActivity.start(UserManageActivity.this);
                    break;
                case R.id.btn_register:
                    onUserRegisterBtnClick();
                    break;
                case R.id.btn_register_get_vcode:
                    onGetVCodeBtnClick();
                    break;
                case R.id.btn_login:
                    onUserLoginBtnClick();
                    break;
                case R.id.btn_rpwd_get_vcode:
                    onGetVCodeBtnClick();
                    break;
                case R.id.btn_forget_password:
                    onUserForgetPwdBtnClick();
                    break;
                case R.id.btn_register_user:
                    onUserChoiceNewBtnClick();
                    break;
                case R.id.btn_reset_password:
                    onUserResetPwdBtnClick();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Acts only on register or reset, returning to login. On the other panels it does nothing,
     * just like the swallowed hardware back key.
     */
    private void onBackBtnClick() {
        if (mWindowsState == USER_WINDOW_REGISTER || mWindowsState == USER_WINDOW_RESETPWD) {
            showLoginWindow();
        }
    }

    private void onUserChoiceNewBtnClick() {
        showRegisterWindow();
    }

    private void onUserChoiceLoginBtnClick() {
        showLoginWindow();
    }

    private void onUserForgetPwdBtnClick() {
        showResetPwdWindow();
    }

    /**
     * Checks the phone, the password length, the nickname, the code and the agreement, in that
     * order. The first failure shows its dialog and stops; the register request is sent only if
     * every check passes.
     */
    private void onUserRegisterBtnClick() {
        // The number returned by getOrigPhone, not the raw field text, is what gets validated,
        // sent to the server and compared with mVCodePhone.
        mUserUsername = PhoneTextWatcher.getOrigPhone(mCetRegisterUsername.getText().toString());
        mUserPassword = mCetRegisterPassword.getText().toString();
        mUserNickname = mCetRegisterNickName.getText().toString();
        String vcode = mCetRegisterVCode.getText().toString();

        if (!StringFormatUtils.isPhoneNumber(mUserUsername)) {
            mTipsDialog.showDialog("注册失败", "请输入有效的用户名,为11位手机号码");
            return;
        }

        // A password of six or more characters passes, for example "abc123". An empty field or
        // five characters shows the error.
        if (TextUtils.isEmpty(mUserPassword) || mUserPassword.length() < 6) {
            mTipsDialog.showDialog("注册失败", "请输入6位以上的有效密码");
            return;
        }

        if (TextUtils.isEmpty(mUserNickname)) {
            mTipsDialog.showDialog("注册失败", "昵称不能为空");
            return;
        }

        // The typed text must equal the decimal string of mRandonNum, so 482913 must be typed
        // exactly as "482913". A code sent to a different number is refused even when the digits
        // match.
        if (!mUserUsername.equals(mVCodePhone) || !vcode.equals(Integer.toString(mRandonNum))) {
            mTipsDialog.showDialog("注册失败", "手机验证码错误");
            return;
        }

        if (!mCbRegisterReadAgreement.isChecked()) {
            mTipsDialog.showDialog("注册失败", "请先阅读相关声明协议");
            return;
        }

        // Both outcomes post to the UI thread before touching views. On success the login form is
        // filled with the new account's phone and password, so a single tap then logs in.
        BchServerHttpUtils.doRegister(mUserUsername, mUserPassword, mUserNickname, mUserInfoBean.getCategory(), new BchServerHttpCallback() {
            @Override
            public void onSubscribe(Disposable disposable) {
                mCompositeDisposable.add(disposable);
            }

            @Override
            public void onSuccess(Object o) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogMaker.dismissProgressDialog();
                        mRegisterOkDialog.show();
                        showLoginWindow();
                        mCetLoginUsername.setText(mUserUsername);
                        mCetLoginPassword.setText(mUserPassword);
                    }
                });
            }

            @Override
            public void onFailed(int code, String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTipsDialog.showDialog("注册失败", msg);
                        DialogMaker.dismissProgressDialog();
                    }
                });
            }
        });

        // The progress dialog appears once the request has been started. Either callback closes
        // it, and so does onPause.
        DialogMaker.showProgressDialog(this, getString(R.string.user_registering), false);
    }

    /**
     * Validates the phone and password, then logs in to the app server. Any exception thrown while
     * doing so goes to BchCrashUtils instead of crashing the screen.
     */
    private void onUserLoginBtnClick() {
        try {
            mUserUsername = PhoneTextWatcher.getOrigPhone(mCetLoginUsername.getText().toString());
            mUserPassword = mCetLoginPassword.getText().toString();

            if (!StringFormatUtils.isPhoneNumber(mUserUsername)) {
                // An invalid phone is reported with a toast here, while every other check on this
                // screen uses the tips dialog.
                Toast.makeText(getBaseContext(), "请输入有效的用户名,为11位手机号码", Toast.LENGTH_LONG).show();
                return;
            }

            if (TextUtils.isEmpty(mUserPassword) || mUserPassword.length() < 6) {
                mTipsDialog.showDialog("登录失败", "请输入6位以上的有效密码");
                return;
            }

            BchServerHttpUtils.doLogin(mUserUsername, mUserPassword, mUserInfoBean.getCategory(), new BchServerHttpCallback() {
                @Override
                public void onSubscribe(Disposable disposable) {
                    mCompositeDisposable.add(disposable);
                }

                @Override
                public void onSuccess(Object o) {
                    // The reply is cast to HttpLoginRplyBean and its fields become the stored
                    // profile. The username and password come from the form, not from the reply.
                    HttpLoginRplyBean reply = (HttpLoginRplyBean) o;
                    mUserInfoBean.setUsername(mUserUsername);
                    mUserInfoBean.setPassword(mUserPassword);
                    mUserInfoBean.setAccid(reply.getAccid());
                    mUserInfoBean.setToken(reply.getToken());
                    mUserInfoBean.setNickname(reply.getNickname());
                    mUserInfoBean.setName(reply.getName());
                    ArrayList<HttpUserExtraBean> relationBlinds = reply.getRelationBlind();
                    List<RelateBlindBean> beans = new ArrayList<>();
                    // A null relation list from the server results in an empty list being stored
                    // instead of null.
                    if (relationBlinds != null) {
                        for (HttpUserExtraBean item : relationBlinds) {
                            beans.add(new RelateBlindBean(item.getUsername(), item.getNickname(), item.getRemark()));
                        }
                    }
                    mUserInfoBean.setRelationBlinds(beans);
                    mUserInfoBean.setLanguage(reply.getLanguage());
                    mUserInfoBean.setRegisterTime(reply.getRegisterTime());
                    mUserInfoBean.setServePerson(reply.getServePerson());
                    mUserInfoBean.setServeTime(reply.getServeTime());
                    mUserInfoBean.setTtTravelToken(reply.getTtTravelToken());

                    // Token time and login time are millisecond clock readings, unlike the code
                    // timer, which counts seconds. Auto login is switched on in the saved profile.
                    long time = System.currentTimeMillis();
                    mUserInfoBean.setTokenTime(System.currentTimeMillis());
                    mUserInfoBean.setLoginTime(time);
                    mUserInfoBean.setAutoLogin(true);
                    // The profile is saved and cached before the chat login starts, so a later
                    // visit to the login panel can fill in these credentials.
                    saveUserInfo();
                    BchCache.setUserInfoBean(mUserInfoBean);

                    // The chat login is started but not awaited. The login event is posted, the
                    // main screen opens and this screen finishes straight away, and doNimLogin's
                    // callbacks report any failure afterwards.
                    doNimLogin(mUserInfoBean.getAccid(), mUserInfoBean.getToken());
                    EventBusHelper.postUserLogInOutEvent(true);
                    BchMainActivity.start(UserManageActivity.this);
                    finish();
                }

                @Override
                public void onFailed(int code, String msg) {
                    LogUtils.d("Login failed:" + code + "|" + msg);
                    mTipsDialog.showDialog("登录失败", msg);
                    DialogMaker.dismissProgressDialog();
                }
            });

            DialogMaker.showProgressDialog(this, getString(R.string.user_logining), true);
        } catch (Exception e) {
            BchCrashUtils.onCrash(e);
        }
    }

    /**
     * Reads the phone from whichever code panel is showing, then allows one send per 60 seconds.
     * Example: after a request at second 1000, a click at 1045 is refused with 15 seconds left,
     * and a click at 1061 sends a new code.
     */
    private void onGetVCodeBtnClick() {
        if (mWindowsState == USER_WINDOW_REGISTER) {
            mUserUsername = PhoneTextWatcher.getOrigPhone(mCetRegisterUsername.getText().toString());
        } else {
            mUserUsername = PhoneTextWatcher.getOrigPhone(mCetResetpwdUsername.getText().toString());
        }

        long now = System.currentTimeMillis() / 1000;
        long remainTime = now - mGetVerificationCodeTime;
        // While mGetVerificationCodeTime is zero, remainTime equals the whole epoch in seconds, so
        // the first request always passes this test.
        if (remainTime > 60) {
            if (StringFormatUtils.isPhoneNumber(mUserUsername)) {
                // The time, code and target phone are recorded before the SMS goes out. A failed
                // send resets only the time, so the new code stays in place while the user may ask
                // again at once.
                mGetVerificationCodeTime = now;
                mRandonNum = getRandomNum();
                mVCodePhone = mUserUsername;
                // The countdown value is set now, but the countdown starts only once the send
                // reports success.
                mVCodeCount = 60;

                AliSmsUtils.sentSms("听听助手", "SMS_144255150", mUserUsername, mRandonNum, new AliSmsUtils.AliSmsCallback() {
                    @Override
                    public void onResult(boolean success) {
                        // The screen was destroyed while the SMS was on its way
                        if (mUserManagerHandler == null) {
                            return;
                        }
                        if (success) {
                            mUserManagerHandler.postDelayed(mVCodeGetCountDownRunnable, 1000);
                            mTipsDialog.showDialog("验证码已发送", "验证码已成功发送至您输入的手机号,请输入验证码后以完成后续操作");
                        } else {
                            // Setting the time to zero lets the next request pass the 60-second
                            // test straight away.
                            mGetVerificationCodeTime = 0;
                            mTipsDialog.showDialog("错误", "获取手机验证码失败");
                        }
                    }
                });
            } else {
                mTipsDialog.showDialog("获取验证码失败", "请输入有效的11位手机号码");
            }
        } else {
            mTipsDialog.showDialog("验证码已发送", "验证码已发送至手机,请于" + Long.toString(60 - remainTime) + "秒后可重新获取");
        }
    }

    /**
     * Checks the phone, the password length, that both password fields match, and the code, in
     * that order. The first failure shows its dialog and stops.
     */
    private void onUserResetPwdBtnClick() {
        mUserUsername = PhoneTextWatcher.getOrigPhone(mCetResetpwdUsername.getText().toString());
        mUserPassword = mCetResetpwdPassword0.getText().toString();
        String password1 = mCetResetpwdPassword1.getText().toString();
        String vcode = mCetResetpwdVCode.getText().toString();

        if (!StringFormatUtils.isPhoneNumber(mUserUsername)) {
            mTipsDialog.showDialog("错误", "请输入有效的用户名,为11位手机号码");
            return;
        }

        if (TextUtils.isEmpty(mUserPassword) || mUserPassword.length() < 6) {
            mTipsDialog.showDialog("错误", "请输入6位以上的有效密码");
            return;
        }

        // The comparison is exact, so "abc123" and "abc123 " count as different.
        if (!mUserPassword.equals(password1)) {
            mTipsDialog.showDialog("错误", "两次输入的密码不一致");
            return;
        }

        // Uses the same code check as registration with the shared mRandonNum and mVCodePhone, so
        // a code requested on the register panel also works here for the same phone.
        if (!mUserUsername.equals(mVCodePhone) || !vcode.equals(Integer.toString(mRandonNum))) {
            mTipsDialog.showDialog("错误", "手机验证码错误");
            return;
        }

        // On success the login panel opens filled with the phone and the new password. On failure
        // the server's message is shown and the form is kept.
        BchServerHttpUtils.doResetPassword(mUserUsername, mUserPassword, mUserInfoBean.getCategory(), new BchServerHttpCallback() {
            @Override
            public void onSubscribe(Disposable disposable) {
                mCompositeDisposable.add(disposable);
            }

            @Override
            public void onSuccess(Object o) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTipsDialog.showDialog("重置密码成功", "请输入新的密码进行登录");
                        DialogMaker.dismissProgressDialog();
                        showLoginWindow();
                        mCetLoginUsername.setText(mUserUsername);
                        mCetLoginPassword.setText(mUserPassword);
                    }
                });
            }

            @Override
            public void onFailed(int code, String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTipsDialog.showDialog("重置密码失败", msg);
                        DialogMaker.dismissProgressDialog();
                    }
                });
            }
        });

        // As with registration, the progress dialog appears once the request has started, and
        // either callback or onPause closes it.
        DialogMaker.showProgressDialog(this, getString(R.string.user_password_resetting), false);
    }
}
