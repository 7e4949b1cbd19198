/* Stand-in for the NIM SDK (a sign-in and video-call service, not served here): the call service runs within the process; no video is sent or decoded. */
package com.netease.nimlib.sdk.avchat;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatSurfaceViewRenderer;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The call service within the process. The callee is this app's client, logged in to NIM; the
 * caller is the blind user's client, which this app doesn't hold: it calls with call2 and hangs
 * up with peerHangUp, and hears back through the observer it gives call2.
 */
public class AVChatManager {

    private static AVChatManager instance = new AVChatManager();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final AtomicLong nextChatId = new AtomicLong(1000);
    private final List<Observer<AVChatData>> incomingObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<AVChatCommonEvent>> hangUpObservers = new CopyOnWriteArrayList<>();
    private final Map<Long, Observer<AVChatCommonEvent>> callers = new ConcurrentHashMap<>();
    private final Map<String, AVChatSurfaceViewRenderer> remoteRenders = new ConcurrentHashMap<>();
    private boolean localAudioMuted;
    private boolean speaker = true;
    private boolean localVideoMuted;

    public static AVChatManager getInstance() {
        return instance;
    }

    /** NIMClient.init starts the call service afresh. */
    public static void reset() {
        instance = new AVChatManager();
    }

    public void observeIncomingCall(Observer<AVChatData> observer, boolean register) {
        if (register) {
            incomingObservers.add(observer);
        } else {
            incomingObservers.remove(observer);
        }
    }

    public void observeHangUpNotification(Observer<AVChatCommonEvent> observer, boolean register) {
        if (register) {
            hangUpObservers.add(observer);
        } else {
            hangUpObservers.remove(observer);
        }
    }

    /**
     * The caller's side: calls the client logged in with account. Returns null, and places no
     * call, when no client is logged in with that account.
     */
    public AVChatData call2(String account, AVChatType callType, String callerAccount, String extra,
                            Observer<AVChatCommonEvent> caller) {
        if (account == null || !account.equals(NIMClient.getAccount())) {
            return null;
        }
        final AVChatData data = new AVChatData(nextChatId.incrementAndGet(), callerAccount, extra, callType.getValue());
        callers.put(data.getChatId(), caller);
        main.post(() -> {
            for (Observer<AVChatData> observer : incomingObservers) {
                observer.onEvent(data);
            }
        });
        return data;
    }

    /** The caller's side: hangs up; the callee's hang-up observers hear it. */
    public void peerHangUp(final long chatId) {
        if (callers.remove(chatId) == null) {
            return;
        }
        main.post(() -> {
            for (Observer<AVChatCommonEvent> observer : hangUpObservers) {
                observer.onEvent(new AVChatCommonEvent(chatId, AVChatCommonEvent.HANG_UP, (byte) 0));
            }
        });
    }

    public void accept2(long chatId, AVChatCallback<Void> callback) {
        tellCaller(chatId, AVChatCommonEvent.ACCEPTED, (byte) 0, callback, false);
    }

    public void hangUp2(long chatId, AVChatCallback<Void> callback) {
        tellCaller(chatId, AVChatCommonEvent.HANG_UP, (byte) 0, callback, true);
    }

    public void sendControlCommand(long chatId, byte command, AVChatCallback<Void> callback) {
        tellCaller(chatId, AVChatCommonEvent.CONTROL, command, callback, false);
    }

    private void tellCaller(final long chatId, final int type, final byte command,
                            final AVChatCallback<Void> callback, boolean end) {
        final Observer<AVChatCommonEvent> caller = end ? callers.remove(chatId) : callers.get(chatId);
        main.post(() -> {
            if (caller == null) {
                if (callback != null) {
                    callback.onFailed(404);
                }
                return;
            }
            caller.onEvent(new AVChatCommonEvent(chatId, type, command));
            if (callback != null) {
                callback.onSuccess(null);
            }
        });
    }

    public boolean setupLocalVideoRender(AVChatSurfaceViewRenderer render, boolean mirror, int scalingType) {
        return true;
    }

    public boolean setupRemoteVideoRender(String account, AVChatSurfaceViewRenderer render, boolean mirror,
                                          int scalingType) {
        if (render == null) {
            remoteRenders.remove(account);
        } else {
            remoteRenders.put(account, render);
        }
        return true;
    }

    public AVChatSurfaceViewRenderer getRemoteVideoRender(String account) {
        return remoteRenders.get(account);
    }

    public void muteLocalAudio(boolean mute) {
        localAudioMuted = mute;
    }

    public boolean isLocalAudioMuted() {
        return localAudioMuted;
    }

    public void setSpeaker(boolean on) {
        speaker = on;
    }

    public boolean speakerEnabled() {
        return speaker;
    }

    public void muteLocalVideo(boolean mute) {
        localVideoMuted = mute;
    }

    public boolean isLocalVideoMuted() {
        return localVideoMuted;
    }
}
