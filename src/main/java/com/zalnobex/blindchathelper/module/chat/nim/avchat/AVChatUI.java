/*
 * init must run before anything else: the surface and every view field stay null until then, and
 * AvChatActivity reads getMapView right after init. The surface does the video work; this class
 * only passes the state, the large view and closeSession on to it. Of the eight clickable views,
 * the four call buttons go to the listener. The four map buttons are handled here: they move the
 * map container between a large and a small layout, or hide and show it.
 */
package com.zalnobex.blindchathelper.module.chat.nim.avchat;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.amap.api.maps.MapView;
import com.zalnobex.blindchathelper.R;
import com.zalnobex.blindchathelper.module.chat.nim.avchat.constant.CallStateEnum;
import com.zalnobex.blindchathelper.ui.AvChatButton;
import com.zalnobex.common.utils.log.LogUtils;

/**
 * 视频聊天界面的管理：持有界面的控件和AVChatSurface，传递呼叫状态的变化，
 * 把按钮的点击转为AVChatUIListener的调用
 */
public class AVChatUI implements View.OnClickListener {

    private Context context;
    private View root;
    private AVChatUIListener listener;

    /**
     * Created in init, which also passes this object to it.
     */
    private AVChatSurface avChatSurface;

    // 地图
    private MapView mapView;
    /**
     * zoomMap resizes this container and showMap hides it. Its parent must be a RelativeLayout,
     * because zoomMap gives it RelativeLayout.LayoutParams.
     */
    private FrameLayout mapLayout;
    private ImageButton btnZoomIn;
    private ImageButton btnZoomOut;
    private ImageButton btnShow;
    private ImageButton btnHide;

    public AVChatUI(Context context, View root, AVChatUIListener listener) {
        this.context = context;
        this.root = root;
        this.listener = listener;
    }

    public void init() {
        // The map views are looked up inside this layout, not the whole root, so the map must sit
        // within the video layout.
        View videoLayout = root.findViewById(R.id.avchat_video_layout);
        avChatSurface = new AVChatSurface(context, this, videoLayout);
        avChatSurface.init();

        // The labels are literal Chinese texts for mute, speaker, camera and hang-up.
        initButton(R.id.btn_avchat_mute, R.drawable.ic_dismiss, "静音");
        initButton(R.id.btn_avchat_speaker, R.drawable.setup_notice, "扬声器");
        initButton(R.id.btn_avchat_camera, R.drawable.setup_about, "摄像头");
        initButton(R.id.btn_avchat_hangup, R.drawable.ic_refuse, "挂断");

        View mapRoot = videoLayout.findViewById(R.id.avchat_mapview);
        mapView = mapRoot.findViewById(R.id.mapview);
        mapLayout = mapRoot.findViewById(R.id.layout_map);
        btnZoomIn = mapRoot.findViewById(R.id.btn_map_zoom_in);
        btnZoomOut = mapRoot.findViewById(R.id.btn_map_zoom_out);
        btnShow = mapRoot.findViewById(R.id.btn_map_show);
        btnHide = mapRoot.findViewById(R.id.btn_map_hide);
        btnZoomIn.setOnClickListener(this);
        btnZoomOut.setOnClickListener(this);
        btnShow.setOnClickListener(this);
        btnHide.setOnClickListener(this);
    }

    private void initButton(int id, int icon, String text) {
        // The view with this id must be an AvChatButton, or the assignment throws
        // ClassCastException. Setting this object as the listener lets onClick route each click by
        // its id.
        AvChatButton button = root.findViewById(id);
        button.setImageResource(icon);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setOnClickListener(this);
    }

    public MapView getMapView() {
        return mapView;
    }

    /**
     * 呼叫状态变化
     */
    public void onCallStateChange(CallStateEnum state) {
        LogUtils.d("onCallStateChange:" + state);
        avChatSurface.onCallStateChange(state);
    }

    /**
     * 在大窗口显示对方的视频
     */
    public void initLargeSurfaceView(String account) {
        avChatSurface.initLargeSurfaceView(account);
    }

    public void closeSession(int mode) {
        avChatSurface.closeSession(mode);
    }

    @Override
    public void onClick(View v) {
        // No view here routes to toggleRecord, onReceive or onRefuse; any other id falls to
        // default and is ignored.
        switch (v.getId()) {
            case R.id.btn_avchat_mute:
                listener.toggleMute();
                break;
            case R.id.btn_avchat_speaker:
                listener.toggleSpeaker();
                break;
            case R.id.btn_avchat_camera:
                listener.closeCamera();
                break;
            case R.id.btn_avchat_hangup:
                listener.onHangUp();
                break;
            case R.id.btn_map_zoom_out:
                zoomMap(false);
                break;
            case R.id.btn_map_zoom_in:
                zoomMap(true);
                break;
            case R.id.btn_map_show:
                showMap(true);
                break;
            case R.id.btn_map_hide:
                showMap(false);
                break;
            default:
                break;
        }
    }

    /**
     * 放大：地图铺满上半部分(底边对齐middle_line)；缩小：右上角150×200dp的小窗
     */
    private void zoomMap(boolean zoomIn) {
        RelativeLayout.LayoutParams layoutParams;
        if (zoomIn) {
            // A new params object replaces the old one whole, so rules from the small layout, such
            // as the top-right alignment, do not carry over.
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.middle_line);
        } else {
            // On a screen of density 2.0 this is 300 by 400 px.
            layoutParams = new RelativeLayout.LayoutParams(dp(150), dp(200));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        mapLayout.setLayoutParams(layoutParams);
        // Only the opposite action stays visible: after zooming in only zoom-out shows. INVISIBLE
        // keeps the space of both buttons in the layout.
        btnZoomIn.setVisibility(zoomIn ? View.INVISIBLE : View.VISIBLE);
        btnZoomOut.setVisibility(zoomIn ? View.VISIBLE : View.INVISIBLE);
    }

    private void showMap(boolean show) {
        // Hiding leaves the layout params alone, so showing the map again restores whichever zoom
        // size it last had.
        mapLayout.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        btnShow.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        btnHide.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    private int dp(int value) {
        // applyDimension multiplies by the display density and the cast truncates: 150 at density
        // 1.5 gives 225, and 150 at 1.33 gives 199.5, stored as 199.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
