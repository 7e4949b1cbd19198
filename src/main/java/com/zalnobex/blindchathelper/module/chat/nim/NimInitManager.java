/*
 * A singleton that attaches or detaches two global NIM SDK observers, one for incoming audio/video
 * calls and one for broadcast messages. init passes its flag straight through as the
 * register/unregister switch, so init(true) registers the fixed observer instances and init(false)
 * removes them; OnlineStateEventManager.init runs in either case. The call observer consults
 * AVChatProfile: when no call is awaited, it answers the call with a control command and stops;
 * otherwise it marks the profile as chatting and forwards the call data through AvChatBroadcast.
 * Each broadcast message is shown as a short toast.
 */
package com.zalnobex.blindchathelper.module.chat.nim;

import android.widget.Toast;

import com.zalnobex.blindchathelper.broadcast.AvChatBroadcast;
import com.zalnobex.blindchathelper.module.BchCache;
import com.zalnobex.blindchathelper.module.chat.nim.avchat.AVChatProfile;
import com.zalnobex.blindchathelper.module.chat.nim.event.OnlineStateEventManager;
import com.zalnobex.common.utils.log.LogUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.BroadcastMessage;

public class NimInitManager {


    /*************** 单例 ***************/

    private static class InstanceHolder {
        /**
         * The holder class is loaded on the first getInstance call, and class initialisation makes
         * that creation lazy and happen only once.
         */
        static NimInitManager instance = new NimInitManager();
    }

    public static NimInitManager getInstance() {
        return InstanceHolder.instance;
    }

    private NimInitManager() {

    }


    public void init(boolean loginSuccess) {

        registerGlobalObservers(loginSuccess);

        OnlineStateEventManager.init();

    }


    private void registerGlobalObservers(boolean registerOrUnregister) {
        registerAVChatIncomingCallObserver(registerOrUnregister);

        registerBroadcastMessages(registerOrUnregister);

    }

    /**
     * 监听视频呼叫，不在等待状态时回复忙线
     * @param registerOrUnregister
     */
    private void registerAVChatIncomingCallObserver(boolean registerOrUnregister) {
        AVChatManager.getInstance().observeIncomingCall(inComingCallObserver, registerOrUnregister);
    }

    // One instance for register and unregister: the SDK removes the observer it was given
    private final Observer<AVChatData> inComingCallObserver = new Observer<AVChatData>() {

        @Override
        public void onEvent(AVChatData data) {

            LogUtils.d("Extra Message->" + data.getExtra());
            // The incoming call is forwarded only while the profile reports that a call is
            // awaited; any other call gets the control command below on its chat id.
            if (!AVChatProfile.getInstance().isWaitingAvChat()){
                AVChatManager.getInstance().sendControlCommand(data.getChatId(), (byte) 9, null);
                return;
            }

            LogUtils.d("Broad cast to AVChatActivity");

            // The chatting flag is set before the broadcast, so the state is already in place when
            // receivers handle the call.
            AVChatProfile.getInstance().setAVChatting(true);
            AvChatBroadcast.broadcastAvChatIncomingAction(BchCache.getContext(),data);

        }
    };

    /**
     * 注册广播消息接收监听
     */
    private void registerBroadcastMessages(boolean register) {
        NIMClient.getService(MsgServiceObserve.class).observeBroadcastMessage(broadcastMessageObserver, register);
    }

    private final Observer<BroadcastMessage> broadcastMessageObserver = new Observer<BroadcastMessage>() {
        @Override
        public void onEvent(BroadcastMessage message) {
            Toast.makeText(BchCache.getContext(), message.getContent(), Toast.LENGTH_SHORT).show();
        }
    };
}
