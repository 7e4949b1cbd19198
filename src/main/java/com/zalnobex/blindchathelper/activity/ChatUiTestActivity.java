/*
 * Test screen that shows the video-chat layout with an embedded map panel. The panel can be
 * switched between a small corner window and a large view, and can be shown or hidden. onCreate
 * inflates the layout, finds the map view and four buttons inside the map sub-layout, registers
 * one shared click listener and then creates the map. Each lifecycle method forwards to mapView.
 * The buttons work in pairs: each click hides the button just used and shows its counterpart.
 */
package com.zalnobex.blindchathelper.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.amap.api.maps.MapView;
import com.zalnobex.blindchathelper.R;

public class ChatUiTestActivity extends AppCompatActivity {

    private MapView mapView;
    private View mViewAvChat;
    private View mViewMap;
    private ImageButton mBtnZoomIn;
    private ImageButton mBtnZoomOut;
    private ImageButton mBtnShow;
    private ImageButton mBtnHide;
    private FrameLayout mapLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_av_chat, null);
        setContentView(contentView);
        mViewAvChat = contentView.findViewById(R.id.avchat_video_layout);
        // The map view and its buttons are searched only inside this sub-layout, so their ids must
        // live under avchat_mapview.
        mViewMap = mViewAvChat.findViewById(R.id.avchat_mapview);
        mapView = mViewMap.findViewById(R.id.mapview);
        mBtnZoomIn = mViewMap.findViewById(R.id.btn_map_zoom_in);
        mBtnZoomOut = mViewMap.findViewById(R.id.btn_map_zoom_out);
        mBtnShow = mViewMap.findViewById(R.id.btn_map_show);
        mBtnHide = mViewMap.findViewById(R.id.btn_map_hide);
        mapLayout = mViewMap.findViewById(R.id.layout_map);

        mBtnZoomIn.setOnClickListener(onClickListener);
        mBtnZoomOut.setOnClickListener(onClickListener);
        mBtnShow.setOnClickListener(onClickListener);
        mBtnHide.setOnClickListener(onClickListener);

        //在activity执行onCreate时执行mapView.onCreate(savedInstanceState)，创建地图
        mapView.onCreate(savedInstanceState);

    }


    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mapView.onResume ()，重新绘制加载地图
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mapView.onPause ()，暂停地图的绘制
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mapView.onSaveInstanceState (outState)，保存地图当前的状态
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mapView.onDestroy()，销毁地图
        mapView.onDestroy();
    }

    /**
     * Shared by all four map buttons; any other id is ignored.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            switch (viewId){
                // Shrinks the panel to 150 by 200 dp converted to pixels, for example 300 by 400
                // px at a density of 2.0, and pins it to the top right corner. A fresh
                // LayoutParams drops the rules set by the large mode, and these rules take effect
                // only if mapLayout sits in a RelativeLayout.
                case R.id.btn_map_zoom_out:{
                    int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150,
                            getApplicationContext().getResources().getDisplayMetrics());
                    int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200,
                            getApplicationContext().getResources().getDisplayMetrics());
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    mapLayout.setLayoutParams(layoutParams);
                    mBtnZoomIn.setVisibility(View.VISIBLE);
                    mBtnZoomOut.setVisibility(View.INVISIBLE);
                    break;
                }
                // Fills the parent with the panel's bottom aligned to the middle_line view,
                // replacing the corner size and position set by zoom out.
                case R.id.btn_map_zoom_in:{
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
                    layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.middle_line);
                    mapLayout.setLayoutParams(layoutParams);
                    mBtnZoomIn.setVisibility(View.INVISIBLE);
                    mBtnZoomOut.setVisibility(View.VISIBLE);
                    break;
                }
                case R.id.btn_map_show:{
                    mapLayout.setVisibility(View.VISIBLE);
                    mBtnShow.setVisibility(View.INVISIBLE);
                    mBtnHide.setVisibility(View.VISIBLE);
                    break;
                }
                case R.id.btn_map_hide:{
                    // INVISIBLE rather than GONE hides the panel but keeps its space in the
                    // layout.
                    mapLayout.setVisibility(View.INVISIBLE);
                    mBtnShow.setVisibility(View.VISIBLE);
                    mBtnHide.setVisibility(View.INVISIBLE);
                    break;
                }
                default:
                    break;
            }
        }
    };
}
