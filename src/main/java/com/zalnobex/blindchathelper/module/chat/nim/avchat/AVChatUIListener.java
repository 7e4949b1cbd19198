/*
 * Callbacks through which the call screen passes the user's call actions, the audio and camera
 * toggles, and the result of a map update to its owner.
 */
package com.zalnobex.blindchathelper.module.chat.nim.avchat;

public interface AVChatUIListener {
    /**
     * 接通或拒绝回调
     */
    void onReceive();
    void onRefuse();

    /**
     * 结束通话（通常为挂断）
     */
    void onHangUp();

    /**
     * 麦克风开关切换
     */
    void toggleMute();

    /**
     * 扬声器开关切换
     */
    void toggleSpeaker();

    /**
     * 录制音频切换
     */
    void toggleRecord();

    /**
     * 关闭相机
     */
    void closeCamera();

    /**
     * 更新地图
     */
    void onUpdateMapView(boolean successful);
}
