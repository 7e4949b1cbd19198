/*
 * Shows a modal prompt with a title, a message and cancel and confirm buttons, and reports the
 * pressed button through DialogCallback. Texts sit in public fields set by the constructors or
 * setters. onCreate inflates the layout and looks up the views, then onStart copies the fields
 * into the views and attaches the click listener. Set the texts and the callback before show(),
 * because the views read the fields only when the dialog starts.
 */
package com.zalnobex.blindchathelper.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalnobex.blindchathelper.R;
import com.zalnobex.common.utils.log.LogUtils;

public class TipsAndChoiceDialog extends Dialog implements View.OnClickListener {
    private TextView mTvTitle;
    private TextView mTvContent;
    private Button mBtnCance;
    private Button mBtnSubmit;

    public Context mContext;
    public String mTitle = "标题";
    public String mContent = "提示";
    public String mBtnCanceText = "取消";
    public String mBtnSubmitText = "确定";

    /** 监听器 */
    public DialogCallback mDialogCallback = null;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public TipsAndChoiceDialog(Context context) {
        // Only this constructor applies the RequestDialog style; the two-argument one uses the
        // default dialog theme.
        super(context, R.style.RequestDialog);
        this.mContext = context;
    }

    public TipsAndChoiceDialog(Context context, String title, String content) {
        super(context);
        this.mContext = context;
        this.mTitle = title;
        this.mContent = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtils.d( "onCreate");

        setContentView(R.layout.gdialog_tips_and_chioce);
        // Touching outside does not close it, and only the two buttons reach the callback.
        this.setCanceledOnTouchOutside(false);
        /** 初始化布局 */
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Texts are applied here rather than in onCreate, so a setter called while the dialog is
        // hidden shows the next time it starts; a call while it is already showing is not
        // reflected.
        mTvTitle.setText(mTitle);
        mTvContent.setText(mContent);
        mBtnCance.setText(mBtnCanceText);
        mBtnSubmit.setText(mBtnSubmitText);

        mBtnSubmit.setOnClickListener(this);
        mBtnCance.setOnClickListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * 初始化布局
     */
    private void initView() {
        // Runs in onCreate after setContentView, which completes before onStart reads these
        // fields.
        mTvTitle = findViewById(R.id.tv_dialog_title);
        mTvContent = findViewById(R.id.tv_dialog_content);
        mBtnSubmit = findViewById(R.id.btn_dialog_submit);
        mBtnCance = findViewById(R.id.btn_dialog_cancel);
    }

    /**
     * 设置界面显示的内容
     *
     * @param title 标题
     */
    public void setTitle(String title) {
        this.mTitle = title;
    }

    /**
     * 设置界面显示的内容
     *
     * @param content 显示內容
     */
    public void setContent(String content) {
        this.mContent = content;
    }

    /**
     * 设置取消按钮显示的内容
     *
     * @param content
     */
    public void setBtnCanceText(String content){
        this.mBtnCanceText = content;
    }

    /**
     * 设置确定按钮显示的内容
     *
     * @param content
     */
    public void setBtnSubmitText(String content) {
        this.mBtnSubmitText = content;
    }

    @Override
    public void onClick(View view) {
        // The callback runs before dismiss: false for cancel, true for confirm. With no callback
        // the button only closes the dialog.
        switch (view.getId()) {
            case R.id.btn_dialog_cancel:
                if (mDialogCallback != null) {
                    mDialogCallback.onClick(false);
                }
                this.dismiss();
                break;
            case R.id.btn_dialog_submit:
                if (mDialogCallback != null) {
                    mDialogCallback.onClick(true);
                }
                this.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * 点击事件回调类
     */
    public interface DialogCallback {
        /**
         * btn is true for the confirm button and false for cancel.
         */
        public void onClick(boolean btn);
    }

    /**
     * 点击事件
     *
     * @param dialogCallback 回调监听函数
     */
    public void setOnCallback(DialogCallback dialogCallback) {
        this.mDialogCallback = dialogCallback;
    }
}
