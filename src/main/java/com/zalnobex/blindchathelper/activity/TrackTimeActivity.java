/*
 * Lets the user pick start and end bounds for a track query about the user named in the launching
 * intent, then opens BlindLocationActivity with those bounds. Both bounds start out as the 24
 * hours ending at launch. The two time buttons share one TimePickerDialog, and isStartTime records
 * which button opened it so that positiveListener knows which bound to overwrite. loadTrack clamps
 * the range to at most 24 hours, checks it, and only then launches.
 */
package com.zalnobex.blindchathelper.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnobex.blindchathelper.R;
import com.zalnobex.blindchathelper.dialog.TimePickerDialog;
import com.zalnobex.blindchathelper.utils.crash.BchCrashUtils;
import com.zalnobex.common.utils.log.LogUtils;
import com.zalnobex.common.utils.time.TimeUtils;

import java.text.ParseException;
import java.util.Date;

public class TrackTimeActivity extends Activity implements TimePickerDialog.TimePickerDialogInterface {

    // data
    private String mUsername = "";
    /**
     * Launch time in epoch milliseconds, fixed in onCreate. It is the default end, and loadTrack
     * uses it as the latest allowed start.
     */
    private long mCurTime;
    private long mStartTime;
    private long mEndTime;
    /**
     * Must be set before the dialog is shown, because positiveListener reads it to choose which
     * bound to replace.
     */
    private boolean isStartTime; // 是否是开始时间的选择

    private TextView mTvStartTime;
    private TextView mTvEndTime;

    /**
     * Title区
     **/
    private TextView mTvTitle;
    private Button mBtnTitleBack;

    private Button mBtnStartTime;
    private Button mBtnEndTime;
    private Button mBtnLoadTrack;

    private TimePickerDialog mTimePickerDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_time);

        mTimePickerDialog = new TimePickerDialog(TrackTimeActivity.this);

        // getStringExtra returns null when the extra is absent, which replaces the "" default.
        // loadTrack then forwards that value as it is.
        mUsername = getIntent().getStringExtra("username");

        mCurTime = System.currentTimeMillis();
        mEndTime = mCurTime;
        // 默认查询最近24小时的轨迹
        mStartTime = mEndTime - (24 * 60 * 60 * 1000);

        initView();
    }

    private void initView() {
        //设置Title
        mTvTitle = findViewById(R.id.tv_title_text);
        mTvTitle.setText("设置时间");
        mTvTitle.setVisibility(View.VISIBLE);
        mBtnTitleBack = findViewById(R.id.btn_title_back);
        mBtnTitleBack.setText("");
        mBtnTitleBack.setVisibility(View.VISIBLE);


        mBtnStartTime = findViewById(R.id.btn_start_time);
        mTvStartTime = findViewById(R.id.tv_start_time);
        mTvStartTime.setText(getStrTimeFormLong(mStartTime));
        mBtnEndTime = findViewById(R.id.btn_end_time);
        mTvEndTime = findViewById(R.id.tv_end_time);
        mTvEndTime.setText(getStrTimeFormLong(mEndTime));
        mBtnLoadTrack = findViewById(R.id.btn_loadtrack);

        mBtnTitleBack.setOnClickListener(mOnKeyListener);
        mBtnStartTime.setOnClickListener(mOnKeyListener);
        mBtnEndTime.setOnClickListener(mOnKeyListener);
        mBtnLoadTrack.setOnClickListener(mOnKeyListener);
    }

    private View.OnClickListener mOnKeyListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.btn_title_back:

                    finish();
                    break;
                case R.id.btn_start_time:
                    isStartTime = true;
                    // The dialog is seeded with the bound being edited, so it opens on that
                    // bound's current value.
                    mTimePickerDialog.showDateAndTimePickerDialog(mStartTime);
                    break;
                case R.id.btn_end_time:
                    isStartTime = false;
                    mTimePickerDialog.showDateAndTimePickerDialog(mEndTime);
                    break;
                case R.id.btn_loadtrack:
                    loadTrack();
                    break;
            }
        }
    };

    @Override
    public void positiveListener() {

        try {
            LogUtils.d("Date:" + mTimePickerDialog.getYear() + "年" + mTimePickerDialog.getMonth()
                    + "月" + mTimePickerDialog.getDay() + "日" + mTimePickerDialog.getHour() + "时" + mTimePickerDialog.getMinute() + "分");

            Date date = new Date();
            date.setDate(1); // 先置为1号，避免设置年月时因当月天数不同而进位
            date.setYear(mTimePickerDialog.getYear() - 1900); //年是从1900年开始算的
            date.setMonth(mTimePickerDialog.getMonth() - 1); // 月是从0到11
            // Year and month are set first, so the picked day is applied against the picked month.
            // For example, 31 March followed by setMonth(1) would give 31 February and roll over
            // into March.
            date.setDate(mTimePickerDialog.getDay());
            date.setHours(mTimePickerDialog.getHour());
            date.setMinutes(mTimePickerDialog.getMinute());
            date.setSeconds(0);
            // The deprecated Date setters read their fields in the default time zone, and getTime
            // returns epoch milliseconds.
            long time = date.getTime();

            if (isStartTime) {
                mStartTime = time;
                mTvStartTime.setText(getStrTimeFormLong(mStartTime));
            } else {
                mEndTime = time;
                mTvEndTime.setText(getStrTimeFormLong(mEndTime));
            }
        } catch (Exception e) {
            // If any step throws, neither the bound nor its label changes. The exception is only
            // handed to the crash utility.
            BchCrashUtils.onCrash(e);
        }
    }

    @Override
    public void negativeListener() {
    }

    /**
     * Formats epoch milliseconds as a year-month-day hour-minute label. A ParseException yields
     * "", which blanks the label instead of failing.
     */
    private String getStrTimeFormLong(long time) {

        String strTime = "";

        try {
            strTime = TimeUtils.longToString(time, "yyyy年MM月dd日 HH时mm分");
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return strTime;
    }

    private void loadTrack() {

        // 判断两个时间差值
        if ((mEndTime - mStartTime) > (24 * 60 * 60 * 1000)) {
            mStartTime = (mEndTime - (24 * 60 * 60 * 1000));
            mTvStartTime.setText(getStrTimeFormLong(mStartTime));
        }

        // This check runs after the clamp. It rejects an end earlier than the start and a start
        // later than the launch time, shows a toast and stays on this screen. The end itself may
        // be later than mCurTime.
        if (!((mStartTime <= mEndTime) && (mStartTime <= mCurTime))) {
            Toast.makeText(this, "查询轨迹的时间无效", Toast.LENGTH_SHORT).show();
            return;
        }

        // The receiving activity reads these extras under the keys username, start_time and
        // end_time. Both times are long epoch milliseconds.
        Intent intent = new Intent(TrackTimeActivity.this, BlindLocationActivity.class);
        intent.putExtra("username", mUsername);
        intent.putExtra("start_time", mStartTime);
        intent.putExtra("end_time", mEndTime);
        startActivity(intent);
    }
}
