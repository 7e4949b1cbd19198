/*
 * Shows a modal notice with a title, a message and one confirm button that only closes it. The
 * texts live in public fields: onCreate inflates the layout and looks up the views, then onStart
 * writes the fields into them. showDialog sets the texts and shows the dialog in one call.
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

public class TipsDialog extends Dialog implements View.OnClickListener {
    private TextView mTvTitle;
    private TextView mTvContent;
    private Button mBtnSubmit;

    public Context mContext;
    public String mTitle = "标题";
    public String mContent = "提示";
    public String mBtnSubmitText = "确定";

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public TipsDialog(Context context) {
        // Both constructors here use the default dialog theme, unlike the one-argument constructor
        // of TipsAndChoiceDialog.
        super(context);
        this.mContext = context;
    }

    public TipsDialog(Context context, String title, String content) {
        super(context);
        this.mContext = context;
        this.mTitle = title;
        this.mContent = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtils.d( "onCreate");

        setContentView(R.layout.dialog_tips);
        this.setCanceledOnTouchOutside(false);
        /** 初始化布局 */
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The fields are copied on each start, so a showDialog call on a dialog already showing
        // changes the fields but not the visible text.
        mTvTitle.setText(mTitle);
        mTvContent.setText(mContent);
        mBtnSubmit.setText(mBtnSubmitText);

        mBtnSubmit.setOnClickListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * 初始化布局
     */
    private void initView() {
        mTvTitle = findViewById(R.id.tv_dialog_title);
        mTvContent = findViewById(R.id.tv_dialog_content);
        mBtnSubmit = findViewById(R.id.btn_dialog_submit);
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
     * 设置确定按钮显示的内容
     *
     * @param content
     */
    public void setBtnSubmitText(String content) {
        this.mBtnSubmitText = content;
    }

    /**
     * Keeps the current button text, while the three-argument form replaces it too; e.g.
     * showDialog("A", "B") shows title A and message B under the button text set before, 确定 by
     * default.
     */
    public void showDialog(String title, String content) {
        mTitle = title;
        mContent = content;
        this.show();
    }

    public void showDialog(String title, String content, String bntText) {
        mTitle = title;
        mContent = content;
        mBtnSubmitText = bntText;
        this.show();
    }

    @Override
    public void onClick(View view) {
        // Only the confirm button is registered, so each click here ends in dismiss and nothing is
        // reported back.
        switch (view.getId()) {
            case R.id.btn_dialog_submit:
                this.dismiss();
                break;
            default:
                break;
        }
    }
}
