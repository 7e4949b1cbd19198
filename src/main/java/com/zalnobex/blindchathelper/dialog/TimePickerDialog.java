/*
 * Keeps the picked values in fields that the getters read once positiveListener has been called.
 * The date fields change only when a date is set. Hour and minute are seeded from the given time,
 * so the time picker opens at that time.
 */
package com.zalnobex.blindchathelper.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.Calendar;

/**
 * 先选日期再选时间的对话框，确定后回调positiveListener，取消则回调negativeListener
 */
public class TimePickerDialog {

    public interface TimePickerDialogInterface {
        void positiveListener();

        void negativeListener();
    }

    private Context mContext;
    private TimePickerDialogInterface mInterface;

    private int mYear;
    private int mMonth;     // 1到12
    private int mDay;
    private int mHour;
    private int mMinute;

    /**
     * @param context 实现了TimePickerDialogInterface的界面
     */
    public TimePickerDialog(Context context) {
        mContext = context;
        // The context must implement TimePickerDialogInterface, otherwise this cast throws
        // ClassCastException.
        mInterface = (TimePickerDialogInterface) context;
    }

    /**
     * 打开日期和时间选择，初始为time(ms)
     */
    public void showDateAndTimePickerDialog(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        mHour = calendar.get(Calendar.HOUR_OF_DAY);
        mMinute = calendar.get(Calendar.MINUTE);

        DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, (view, year, month, dayOfMonth) -> {
            mYear = year;
            // DatePickerDialog months start at 0, so choosing March arrives as 2 and is stored as
            // 3.
            mMonth = month + 1;
            mDay = dayOfMonth;
            showTimePickerDialog();
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setOnCancelListener(mOnCancelListener);
        datePickerDialog.show();
    }

    private void showTimePickerDialog() {
        // The final true selects the 24-hour view. The picker starts at mHour and mMinute, taken
        // from the time passed in.
        android.app.TimePickerDialog timePickerDialog = new android.app.TimePickerDialog(mContext, (view, hourOfDay, minute) -> {
            mHour = hourOfDay;
            mMinute = minute;
            mInterface.positiveListener();
        }, mHour, mMinute, true);
        timePickerDialog.setOnCancelListener(mOnCancelListener);
        timePickerDialog.show();
    }

    /**
     * Both dialogs share this listener. It fires when a dialog is cancelled, for example with
     * back, and not on dismiss, so a completed pick never calls it.
     */
    private DialogInterface.OnCancelListener mOnCancelListener = dialog -> mInterface.negativeListener();

    public int getYear() {
        return mYear;
    }

    public int getMonth() {
        return mMonth;
    }

    public int getDay() {
        return mDay;
    }

    public int getHour() {
        return mHour;
    }

    public int getMinute() {
        return mMinute;
    }
}
