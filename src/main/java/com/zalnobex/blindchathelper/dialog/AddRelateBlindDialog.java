/*
 * Shows a dialog that links a phone number and a remark name after SMS verification. The user
 * enters a number and asks for a six-digit code, which is generated locally and sent through
 * AliSmsUtils, then submits the number, the code and the remark. The code and the time it was
 * requested are held in fields and compared on submit; only a matching code with a nonzero request
 * time passes the number and remark to DialogCallback.onSubmit. A Handler drives a once-per-second
 * countdown on the get-code button. onCreate builds the views, onStart resets the fields and
 * attaches listeners, and onStop and destroy detach them and drop pending ticks.
 */
package com.zalnobex.blindchathelper.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalnobex.blindchathelper.R;
import com.zalnobex.blindchathelper.module.sms.AliSmsUtils;
import com.zalnobex.blindchathelper.ui.ClearableEditTextWithIcon;
import com.zalnobex.blindchathelper.utils.phone.PhoneTextWatcher;
import com.zalnobex.common.utils.format.StringFormatUtils;
import com.zalnobex.common.utils.log.LogUtils;

import java.security.SecureRandom;

/**
 * 自定义对话框
 *
 */

public class AddRelateBlindDialog extends Dialog implements View.OnClickListener {
    /**
     * Title and button texts are kept in fields and copied onto the views in onStart, so setters
     * called before show take effect each time the dialog starts.
     */
    private String mTitle = "标题";
    private String mBtnCanceText = "取消";
    private String mBtnSubmitText = "确定";

    private Button mBtnGetVCode; // 获取验证码按钮
    private Button mBtnCance;    // 操作取消按钮
    private Button mBtnSubmit;   // 操作确定按钮
    private ClearableEditTextWithIcon mCetUsername; // 手机号码
    private ClearableEditTextWithIcon mCetVCode; // 验证码
    private ClearableEditTextWithIcon mCetRemark; // 备注名称

    /**
     * Seconds since the epoch when the last code was requested. Zero means no code is active,
     * which lets a new request through at once and makes submit reject any code.
     */
    private long mGetVerificationCodeTime = 0;      // 获取验证码的时间
    /**
     * Seconds left on the get-code button. It is set to 60 per request and decremented once per
     * tick.
     */
    private long mVCodeCount = 0;                   // 获取验证码后的倒计时计数次数
    /**
     * Holds the generated code, from 100000 to 999999 inclusive.
     */
    private int mRandonNum = 0;                     // 随机的验证码
    private PhoneTextWatcher mPhoneTextWatcher; // 手机号码监听器


    private TextView mTvTitle;                // 标题
    private TextView mTvError;                  // 显示到具体内容

    private DialogCallback mDialogCallback = null;  // 对话框回调

    private Handler mVCodeHandler;
    /**
     * 验证码的倒计时线程
     */
    private Runnable mVCodeGetCountDownRunnable = new Runnable() {
        @Override
        public void run() {
            // Each tick decrements first. Starting at 60, the button shows 59 down to 1 over 59
            // ticks, then the plain label once the count reaches 0. The first tick runs one second
            // after a successful send.
            mVCodeCount--;
            if (mVCodeCount > 0) {
                mBtnGetVCode.setText(mContext.getString(R.string.user_get_vcode_again) + "(" + mVCodeCount + ")");
                mVCodeHandler.postDelayed(this, 1000);
            } else {
                mBtnGetVCode.setText(mContext.getString(R.string.user_get_vcode));
            }
        }
    };
    /**
     * 关联的上下文，用于读取字符串资源
     */
    public Context mContext;

    /**
     * 构造函数
     */
    public AddRelateBlindDialog(Context context) {
        super(context, R.style.RequestDialog);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d("onCreate");
        // new Handler() binds to the current thread's looper, and the countdown ticks then run on
        // that thread.
        mVCodeHandler = new Handler();

        this.setContentView(R.layout.dialog_relate_blind_add);
        // Touches outside do not close the dialog, so a tap beside it does not lose the typed
        // number and code.
        this.setCanceledOnTouchOutside(false);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.d("onStart");
        mTvTitle.setText(mTitle);
        mBtnCance.setText(mBtnCanceText);
        mBtnSubmit.setText(mBtnSubmitText);

        // The input fields are cleared on every start, so reopening the same dialog begins empty.
        // The stored code and request time are not reset, so a code requested earlier can still be
        // submitted.
        mCetUsername.setText("");
        mCetVCode.setText("");
        mCetRemark.setText("");
        mTvError.setVisibility(View.GONE);

        if (mCetUsername != null) {
            // The watcher is added here and removed in onStop, so it is attached once per visible
            // period instead of stacking on each show.
            mCetUsername.addTextChangedListener(mPhoneTextWatcher);
        }

        mBtnGetVCode.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);
        mBtnCance.setOnClickListener(this);

    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.d("onStop");
        mBtnSubmit.setOnClickListener(null);
        mBtnCance.setOnClickListener(null);

        if (mCetUsername != null) {
            mCetUsername.removeTextChangedListener(mPhoneTextWatcher);
        }

        // Drops pending countdown ticks; the button keeps whatever text it last showed.
        mVCodeHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Releases the handler, callback and watcher for teardown. After this the handler is null, and
     * onStop and the send callback both use it, so the dialog should not be shown again.
     */
    public void destroy() {
        if (mVCodeHandler != null) {
            mVCodeHandler.removeCallbacksAndMessages(null);
            mVCodeHandler = null;
        }
        mDialogCallback = null;
        mPhoneTextWatcher = null;
    }

    /**
     * 初始化界面控件
     */
    private void initView() {
        mTvTitle = findViewById(R.id.tv_dialog_title);
        mCetUsername = findViewById(R.id.et_add_blind_username);
        mCetRemark = findViewById(R.id.et_add_blind_remark);
        mCetVCode = findViewById(R.id.et_add_blind_vcode);
        mBtnGetVCode = findViewById(R.id.btn_add_blind_get_vcode);
        mCetUsername.setInputType(InputType.TYPE_CLASS_PHONE);
        mBtnGetVCode.setInputType(InputType.TYPE_CLASS_NUMBER);
        mCetUsername.setIconResource(R.drawable.ic_user_phone, 64, 64);
        mCetUsername.setClearImage(R.drawable.ic_user_clear, 64, 64);
        mCetRemark.setIconResource(R.drawable.ic_user_nickname, 64, 64);
        mCetRemark.setClearImage(R.drawable.ic_user_clear, 64, 64);
        mCetVCode.setIconResource(R.drawable.ic_user_vcode, 64, 64);
        mCetVCode.setClearImage(R.drawable.ic_user_clear, 64, 64);

        // Built once here, then attached and detached around each start and stop.
        mPhoneTextWatcher = new PhoneTextWatcher(mCetUsername);
        mTvError = findViewById(R.id.tv_dialog_content);
        mBtnSubmit = findViewById(R.id.btn_dialog_submit);
        mBtnCance = findViewById(R.id.btn_dialog_cancel);
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setBtnCanceText(String text) {
        mBtnCanceText = text;
    }

    public void setBtnSubmitText(String text) {
        mBtnSubmitText = text;
    }

    private void showErrorInfo(String content) {
        mTvError.setText(content);
        mTvError.setVisibility(View.VISIBLE);
    }

    private void onSubmitBtnClick() {
        // The entered code must equal the decimal string of the stored number exactly. For a
        // stored 123456, the input 123456 passes, while the same digits with a space fail.
        String phone = PhoneTextWatcher.getOrigPhone(mCetUsername.getText().toString());
        String remark = mCetRemark.getText().toString();
        String code = mCetVCode.getText().toString();
        // Checks run in order: phone format first, then code. A nonzero request time is required,
        // because otherwise the initial stored value 0 would accept the input 0 before any code
        // was requested.
        if (StringFormatUtils.isPhoneNumber(phone)) {
            // 验证验证码的正确性
            if (mGetVerificationCodeTime != 0 && code.equals(Integer.toString(mRandonNum))) {
                if (mDialogCallback != null) {
                    mDialogCallback.onSubmit(phone, remark);
                }
                // Dismisses only on success; on an error the dialog stays open with the message
                // shown.
                this.dismiss();
            } else {
                showErrorInfo("手机验证码错误");
            }
        } else {
            showErrorInfo("请输入有效的手机号码");
        }
    }

    private void onGetVCodeBtnClick() {
        String phone = PhoneTextWatcher.getOrigPhone(mCetUsername.getText().toString());
        // Time is in whole seconds, matching mGetVerificationCodeTime. With that field at 0 the
        // difference is huge, so a first request passes the 60-second check.
        long currentTime = System.currentTimeMillis() / 1000;
        long timeDifferent = currentTime - mGetVerificationCodeTime;
        // 如果超过1分钟则发送验证码
        if (timeDifferent > 60) {
            if (StringFormatUtils.isPhoneNumber(phone)) {
                // 获取验证码
                mGetVerificationCodeTime = currentTime;
                // 保存六位随机数，待获得的验证码比较
                mRandonNum = 100000 + new SecureRandom().nextInt(900000);
                // The time and code are recorded before the SMS result is known, which also blocks
                // a second request while the send is pending.
                mVCodeCount = 60;
                AliSmsUtils.sentSms("听听助手", "SMS_144255150", phone, mRandonNum, new AliSmsUtils.AliSmsCallback() {
                    @Override
                    public void onResult(boolean result) {
                        // On success the countdown starts. On failure the request time goes back
                        // to 0, so the user can ask again at once and submit rejects the unsent
                        // code.
                        if (result) {
                            mVCodeHandler.postDelayed(mVCodeGetCountDownRunnable, 1000);
                            showErrorInfo("验证码已发送");
                        } else {
                            mGetVerificationCodeTime = 0;
                            showErrorInfo("获取手机验证码失败");
                        }
                    }
                });

            } else {
                showErrorInfo("请输入有效的11位手机号码");
            }
        } else {
            // Example: a request at t=1000 and a retry at t=1025 give a difference of 25, so the
            // message says 35 seconds remain. At a difference of exactly 60 the request is still
            // refused and the message shows 0.
            showErrorInfo("验证码已发送至手机,请于" + Long.toString(60 - timeDifferent) + "秒后可重新获取");
        }
    }

    @Override
    public void onClick(View v) {
        // Submission is checked only when a callback is set; with none, the submit button does
        // nothing and the dialog stays open.
        switch (v.getId()) {
            case R.id.btn_dialog_cancel:  // 取消按钮被点击了
                if (mDialogCallback != null) {
                    mDialogCallback.onCance();
                }
                this.dismiss();
                break;
            case R.id.btn_dialog_submit:  // 确认按钮被点击了
                if (mDialogCallback != null) {
                    onSubmitBtnClick();
                }
                break;
            case R.id.btn_add_blind_get_vcode:
                onGetVCodeBtnClick();
                break;
            default:
                break;
        }
    }

    /**
     * A null callback leaves submit inactive, and cancel then just dismisses.
     */
    public void setOnCallback(DialogCallback dialogCallback) {
        this.mDialogCallback = dialogCallback;
    }

    /**
     * 单击确定按钮的接口
     */
    public interface DialogCallback {

        /**
         * 点击了确认按钮的回调接口
         */
        void onSubmit(String username, String remark);

        /**
         * 单击了取消按钮的回调接口
         */
        void onCance();

    }
}
