/*
 * Shows a confirmation dialog after registration with a single submit button. Clicking it notifies
 * the optional DialogCallback and dismisses the dialog. The layout is set in onCreate, and the
 * button is wired to this dialog in onStart.
 */
package com.zalnobex.blindchathelper.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zalnobex.blindchathelper.R;
import com.zalnobex.common.utils.log.LogUtils;

/**
 * 注册成功对话框
 *
 */

public class RegisterOkDialog extends Dialog implements View.OnClickListener {

    private Button mBtnSubmit;   // 操作确定按钮

    private DialogCallback mDialogCallback = null;  // 对话框回调


    /**
     * 构造函数
     */
    public RegisterOkDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d("onCreate");
        this.setContentView(R.layout.dialog_register_ok);
        initView();
    }

    @Override
    protected void onStart() {
        // The listener is attached on each start; onStop leaves it attached.
        mBtnSubmit.setOnClickListener(this);
    }

    @Override
    public void onStop() {

    }

    /**
     * 初始化界面的确定按钮
     */
    private void initView() {
        mBtnSubmit = findViewById(R.id.btn_dialog_submit);
    }

    @Override
    public void onClick(View v) {
        // Only the submit button id is handled; any other view reaching this listener is ignored.
        switch (v.getId()) {
            case R.id.btn_dialog_submit:  // 确认按钮被点击了
                if (mDialogCallback != null) {
                    mDialogCallback.onClick();
                }
                this.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * A null callback is allowed, and the button then only dismisses the dialog.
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
        void onClick();
    }
}
