/*
 * Keeps the phone's own call state in one shared instance. The PhoneStateReceiver declared in the
 * manifest passes each phone-state broadcast's state extra to onCallStateChanged. That method maps
 * the extra to the nested enum, and callers read the latest value through getPhoneCallState. Until
 * the first broadcast arrives, the state is IDLE.
 */
package com.zalnobex.blindchathelper.module.chat.nim.avchat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.zalnobex.common.utils.log.LogUtils;

/**
 * 跟踪手机自身的通话状态，通话中到来的求助会被丢弃
 */
public class PhoneCallStateObserver {

    public enum PhoneCallStateEnum {
        IDLE,           // 空闲
        INCOMING_CALL,  // 来电响铃
        OFFHOOK         // 通话中
    }

    private PhoneCallStateEnum mPhoneCallState = PhoneCallStateEnum.IDLE;

    /*************** 单例 ***************/

    private static class InstanceHolder {
        /**
         * The JVM builds this instance the first time getInstance loads the holder class, and
         * class loading makes that creation happen once, even with several threads.
         */
        static PhoneCallStateObserver instance = new PhoneCallStateObserver();
    }

    public static PhoneCallStateObserver getInstance() {
        return InstanceHolder.instance;
    }

    private PhoneCallStateObserver() {
    }

    public PhoneCallStateEnum getPhoneCallState() {
        return mPhoneCallState;
    }

    public void onCallStateChanged(String state) {
        LogUtils.d("onCallStateChanged:" + state);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            mPhoneCallState = PhoneCallStateEnum.INCOMING_CALL;
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            mPhoneCallState = PhoneCallStateEnum.OFFHOOK;
        } else {
            mPhoneCallState = PhoneCallStateEnum.IDLE;
        }
    }

    /**
     * 系统的通话状态广播(在Manifest中声明)
     */
    public static class PhoneStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver ignores any other action delivered to it and leaves the state
            // unchanged.
            if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
                getInstance().onCallStateChanged(intent.getStringExtra(TelephonyManager.EXTRA_STATE));
            }
        }
    }
}
