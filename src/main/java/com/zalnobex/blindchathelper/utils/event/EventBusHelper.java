/*
 * Each method wraps its arguments in a new event object of its own type and posts it on the
 * default EventBus. Subscribers registered there receive an event by its class. The helper keeps
 * no state of its own.
 */
package com.zalnobex.blindchathelper.utils.event;

import com.zalnobex.blindchathelper.utils.event.type.BlindLocationEvent;
import com.zalnobex.blindchathelper.utils.event.type.ChatStateEvent;
import com.zalnobex.blindchathelper.utils.event.type.UserLogInOutEvent;
import com.zalnobex.blindchathelper.utils.event.type.UserRequestMonitorEvent;
import com.zalnobex.blindchathelper.utils.event.type.UserStatusEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 应用内事件的发送
 */
public class EventBusHelper {

    /** 用户在界面上登录或退出 */
    public static void postUserLogInOutEvent(boolean login) {
        // UserLogInOutEvent and UserStatusEvent both carry a single login flag. Only the event
        // class tells a subscriber whether the change came from the user or from a background
        // re-login.
        EventBus.getDefault().post(new UserLogInOutEvent(login));
    }

    /** 志愿者和亲友求助的接听开关 */
    public static void postRequestMonitorEvent(boolean volunteerMonitor, boolean familyMonitor) {
        EventBus.getDefault().post(new UserRequestMonitorEvent(volunteerMonitor, familyMonitor));
    }

    /** 后台重新登录的结果 */
    public static void postUserStatusEvent(boolean login) {
        EventBus.getDefault().post(new UserStatusEvent(login));
    }

    /** 盲人的实时位置 */
    public static void postBlindLocationEvent(double latitude, double longitude, double direction, String username) {
        EventBus.getDefault().post(new BlindLocationEvent(latitude, longitude, direction, username));
    }

    /** 视频聊天的状态，0为结束 */
    public static void postChatStateEvent(int chatState) {
        EventBus.getDefault().post(new ChatStateEvent(chatState));
    }
}
