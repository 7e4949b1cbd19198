/*
 * Shows the app version and drives an in-app upgrade through the Beta API. One button either
 * checks for an update or calls startDownload, depending on the status of the last known
 * DownloadTask. A listener registered in onCreate and unregistered in onDestroy recomputes a
 * percentage on each progress, completion or failure callback and passes the task to updateTask.
 * updateTask is the single place that stores mLastDownloadTask and redraws the button label, the
 * info row and the progress bar. onResume compares against the strategy task so the screen catches
 * up with status changes that happened while it was hidden.
 */
package com.zalnobex.blindchathelper.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalnobex.blindchathelper.R;
import com.zalnobex.common.utils.log.LogUtils;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.download.DownloadListener;
import com.tencent.bugly.beta.download.DownloadTask;

public class UpgradeActivity extends AppCompatActivity {

    // View
    private TextView mTvTitle;
    private Button mBtnTitleBack;
    private TextView mTvVersion;
    private Button mBtnUpgrade;
    private LinearLayout mLinearLayout;
    private TextView mTvDownloadInfo;
    private ProgressBar mPbDownloadFile;

    /**
     * Stays null until updateTask first runs, and is set back to null whenever updateTask receives
     * null. While it is null, the upgrade button only triggers an upgrade check.
     */
    private DownloadTask mLastDownloadTask = null;
    /**
     * Holds a value from 0 to 100. The listener writes it before calling updateTask, and it is
     * kept between callbacks, so a PAUSED redraw shows the last percentage reached.
     */
    private int mDownloadPercent;

    private DownloadListener mDownloadListener = new DownloadListener() {

        @Override
        public void onReceive(DownloadTask task) {

            LogUtils.d("DownloadListener onReceive");
            // Multiplying before dividing, in long arithmetic, keeps small fractions from
            // truncating to zero. Example: 512 of 2048 bytes gives 51200 / 2048 = 25.
            mDownloadPercent = (int) ((task.getSavedLength() * 100) / task.getTotalLength());
            updateTask(task);
        }

        @Override
        public void onCompleted(DownloadTask task) {

            LogUtils.d("DownloadListener onReceive");
            mDownloadPercent = (int) ((task.getSavedLength() * 100) / task.getTotalLength());
            updateTask(task);
        }

        @Override
        public void onFailed(DownloadTask task, int code, String extMsg) {
            LogUtils.d("DownloadListener onFailed");
            // A failure resets the shown progress, so the next download's display starts from 0.
            mDownloadPercent = 0;
            updateTask(task);
        }
    };

    private View.OnClickListener mOnKeyListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.btn_title_back:

                    // 取消正在下载的任务
                    Beta.cancelDownload();

                    finish();
                    break;
                case R.id.btn_upgrade:

                    // With no task known yet, the click only asks Beta for an upgrade check and
                    // returns.
                    if (mLastDownloadTask == null) {
                        Beta.checkUpgrade(true, false);
                        return;
                    }

                    DownloadTask task;
                    // INIT, FAILED and DELETED trigger a new check. DOWNLOADING, PAUSED and
                    // COMPLETE each call Beta.startDownload and redraw with the task it returns.
                    switch (mLastDownloadTask.getStatus()) {
                        case DownloadTask.INIT:
                        case DownloadTask.FAILED:
                        case DownloadTask.DELETED:
                            // 检查更新
                            Beta.checkUpgrade(true, false);
                            break;
                        case DownloadTask.DOWNLOADING:
                            // 暂停
                            task = Beta.startDownload();
                            updateTask(task);
                            break;
                        case DownloadTask.PAUSED:
                            // 继续下载
                            task = Beta.startDownload();
                            updateTask(task);
                            break;
                        case DownloadTask.COMPLETE:
                            // 安装
                            task = Beta.startDownload();
                            updateTask(task);
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * With CLEAR_TOP | SINGLE_TOP, an instance already on top is reused through onNewIntent. An
     * instance lower in the stack has the activities above it cleared.
     */
    public static void start(Context ctx) {
        Intent intent = new Intent(ctx, UpgradeActivity.class);
        // 设置合适的启动模式
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);
        initView();
        // Registered after initView, so callbacks only touch views that have already been found.
        Beta.registerDownloadListener(mDownloadListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 检查是否有未完成任务，并更新进度和按钮
        checkDownTask();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.d("onDestroy");
        // Pairs with the registration in onCreate, so no callback is delivered to a destroyed
        // activity.
        Beta.unregisterDownloadListener();
    }

    private void initView() {

        //设置Title
        mTvTitle = findViewById(R.id.tv_title_text);
        mTvTitle.setText(getString(R.string.upgrade_title));
        mTvTitle.setVisibility(View.VISIBLE);
        mBtnTitleBack = findViewById(R.id.btn_title_back);
        mBtnTitleBack.setText("");
        mBtnTitleBack.setVisibility(View.VISIBLE);
        mBtnTitleBack.setOnClickListener(mOnKeyListener);

        mTvVersion = findViewById(R.id.tv_app_version);

        // The version shown is a fixed string formatted into the resource template; it is not read
        // from the installed package.
        mTvVersion.setText(String.format(getString(R.string.upgrade_version), "1.4.0"));

        mBtnUpgrade = findViewById(R.id.btn_upgrade);
        mBtnUpgrade.setOnClickListener(mOnKeyListener);

        mLinearLayout = findViewById(R.id.layout_download_info);
        mTvDownloadInfo = findViewById(R.id.tv_download_info);
        mPbDownloadFile = findViewById(R.id.pb_download);

        // The download row stays hidden until updateTask sees a DOWNLOADING, PAUSED or COMPLETE
        // task.
        mLinearLayout.setVisibility(View.INVISIBLE);
    }

    private void checkDownTask() {

        DownloadTask task = Beta.getStrategyTask();
        // The screen is redrawn only when nothing has been drawn yet or the status has changed
        // since the last task.
        if (mLastDownloadTask == null || mLastDownloadTask.getStatus() != task.getStatus()) {
            updateTask(task);
        }
    }

    private void updateTask(DownloadTask task) {

        // The task is stored before the null check, so a null task also clears the last one, and
        // the next click falls back to an upgrade check.
        mLastDownloadTask = task;
        if (task == null) {
            return;
        }

        LogUtils.d("updateTask:" + task.getStatus());
        switch (task.getStatus()) {
            case DownloadTask.INIT:
            case DownloadTask.FAILED:
            case DownloadTask.DELETED:
                mBtnUpgrade.setText("检查更新");
                mLinearLayout.setVisibility(View.INVISIBLE);
                break;
            case DownloadTask.DOWNLOADING:
                mBtnUpgrade.setText("暂停下载");
                mLinearLayout.setVisibility(View.VISIBLE);
                // Example: mDownloadPercent 25 becomes "25%" in the downloading template, and the
                // bar is set to 25.
                mTvDownloadInfo.setText(String.format(getString(R.string.upgrade_downloading), String.valueOf(mDownloadPercent) + "%"));
                mPbDownloadFile.setProgress(mDownloadPercent);
                break;
            case DownloadTask.PAUSED:
                mBtnUpgrade.setText("继续下载");
                mLinearLayout.setVisibility(View.VISIBLE);
                mTvDownloadInfo.setText(String.format(getString(R.string.upgrade_downloading), String.valueOf(mDownloadPercent) + "%"));
                mPbDownloadFile.setProgress(mDownloadPercent);
                break;
            case DownloadTask.COMPLETE:
                mBtnUpgrade.setText("安装");
                mLinearLayout.setVisibility(View.VISIBLE);
                mTvDownloadInfo.setText("下载完成");
                // The bar is forced to 100 on completion, whatever value mDownloadPercent holds.
                mPbDownloadFile.setProgress(100);
                break;
        }
    }
}
