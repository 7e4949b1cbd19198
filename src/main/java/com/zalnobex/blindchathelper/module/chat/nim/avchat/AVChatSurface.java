/*
 * Manages the remote video view of a call: a single renderer, created once, is placed into the
 * large_size_preview layout found under surfaceRoot. Views are looked up lazily, only once, behind
 * the init flag. onCallStateChange shows or hides the root according to video mode;
 * initLargeSurfaceView binds the renderer to the remote account; setSurfaceRender unbinds it,
 * resizes the layout and binds it again. closeSession detaches the renderer and sets it to null,
 * so the render methods must not run after it. The peer and local video methods only record flags.
 */
package com.zalnobex.blindchathelper.module.chat.nim.avchat;

import android.content.Context;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalnobex.blindchathelper.R;
import com.zalnobex.blindchathelper.module.chat.nim.avchat.constant.CallStateEnum;
import com.zalnobex.common.utils.log.LogUtils;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.model.AVChatSurfaceViewRenderer;

public class AVChatSurface {

    //activity
    private Context context;

    //界面管理
    private AVChatUI manager;

    private View surfaceRoot;

    /**
     * One renderer, reused across every rebind; it is moved between parents rather than recreated.
     */
    private AVChatSurfaceViewRenderer largeRender;

    private LinearLayout largeSizePreviewLayout;    // 大图预览窗口

    // state
    private boolean init = false;

    private boolean isPeerVideoOff = false;
    private boolean isLocalVideoOff = false;

    //远端账号
    private String mAccount="";

    private Handler uiHandler;

    public AVChatSurface(Context context, AVChatUI manager, View surfaceRoot){
        this.context = context;
        this.manager = manager;
        this.surfaceRoot = surfaceRoot;
        this.uiHandler = new Handler(context.getMainLooper());
        largeRender = new AVChatSurfaceViewRenderer(context);
    }

    public void init(){
        findViews();
    }

    /**
     * When surfaceRoot is null, init stays false and largeSizePreviewLayout stays null, so adding
     * the renderer afterwards would fail.
     */
    private void findViews() {
        if (init) {
            return;
        }

        if (surfaceRoot != null) {

            LogUtils.d("findViews init");

            largeSizePreviewLayout = surfaceRoot.findViewById(R.id.large_size_preview);
            init = true;
        }
    }

    /**
     * **************************************************** 状态变更回调*********************************************************
     */

    public void onCallStateChange(CallStateEnum state) {
        if (CallStateEnum.isVideoMode(state)) {
            findViews();
        }

        setSurfaceRoot(CallStateEnum.isVideoMode(state));
    }

    public void initLargeSurfaceView(String targetAccount) {

        findViews();

        LogUtils.d("initLargeSurfaceView:"+ targetAccount);
        mAccount = targetAccount;
        // 设置画布
        AVChatManager.getInstance().setupLocalVideoRender(null, false, 0);
        AVChatManager.getInstance().setupRemoteVideoRender(targetAccount, largeRender, false, 2);
        addIntoLargeSizePreviewLayout(largeRender);

    }



    private void addIntoLargeSizePreviewLayout(SurfaceView surfaceView) {
        // A View can have only one parent, and addView throws if the view is still attached
        // elsewhere, so it is detached first.
        if (surfaceView.getParent() != null) {
            ((ViewGroup) surfaceView.getParent()).removeView(surfaceView);
        }
        largeSizePreviewLayout.addView(surfaceView);
        surfaceView.setZOrderMediaOverlay(false);
    }

    public void peerVideoOn() {
        LogUtils.d("peerVideoOn");
        isPeerVideoOff = false;
    }

    public void peerVideoOff() {
        LogUtils.d("peerVideoOff");
        isPeerVideoOff = true;
    }

    public void localVideoOn() {
        isLocalVideoOff = false;
    }

    public void localVideoOff() {
        isLocalVideoOff = true;
    }

    private void switchAndSetLayout() {
        if (isPeerVideoOff) {
            peerVideoOff();
        }
        if (isLocalVideoOff) {
            localVideoOff();
        }

    }

    private void setSurfaceRoot(boolean isVideoMode) {
        if (isVideoMode) {
            surfaceRoot.setVisibility(View.VISIBLE);
        } else {
            surfaceRoot.setVisibility(View.GONE);
        }
    }

    public void setSurfaceRender(boolean fullScreenMode) {


        // Both renderers are unbound before the views are removed and the layout is changed, then
        // bound again below with the same arguments as in initLargeSurfaceView.
        AVChatManager.getInstance().setupLocalVideoRender(null, false, 0);
        AVChatManager.getInstance().setupRemoteVideoRender(mAccount, null, false, 0);
        largeSizePreviewLayout.removeAllViews();

        if (fullScreenMode) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            largeSizePreviewLayout.setLayoutParams(params);
        } else {
            // The split layout fills the width and spans from the top of middle_line to the bottom
            // of the parent.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_TOP, R.id.middle_line);
            largeSizePreviewLayout.setLayoutParams(params);
        }

        // 设置画布
        AVChatManager.getInstance().setupLocalVideoRender(null, false, 0);
        AVChatManager.getInstance().setupRemoteVideoRender(mAccount, largeRender, false, 2);
        addIntoLargeSizePreviewLayout(largeRender);
    }

    public void closeSession(int mode) {

        LogUtils.d("closeSession,init->"+init);

        // Only when findViews has succeeded; afterwards largeRender is null, and any later call
        // that uses the renderer would dereference null.
        if (init) {
            if (largeRender.getParent() != null) {
                ((ViewGroup) largeRender.getParent()).removeView(largeRender);
            }
            largeRender = null;
        }
    }
}
