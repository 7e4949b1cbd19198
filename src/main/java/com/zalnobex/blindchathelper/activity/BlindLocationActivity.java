/*
 * Shows a linked person's recent travel path on a map, drawn from the track points reported to the
 * AMap track service. onCreate takes the username and a millisecond time window from the intent.
 * initTrack then asks the service for the terminal registered under that username.
 * onQueryTerminalCallback stores the terminal id and calls loadTrack, and onHistoryTrackCallback
 * passes the returned points to drawTrackOnMap. Both queries answer through the single
 * onTrackListener, and the failures that the terminal and history callbacks report end in
 * doErrorTips. The locate button pans back to the last point kept in mLastPointLatLng, and resume,
 * pause and destroy are forwarded to the map view.
 */
package com.zalnobex.blindchathelper.activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.track.AMapTrackClient;
import com.amap.api.track.query.entity.HistoryTrack;
import com.amap.api.track.query.entity.Point;
import com.amap.api.track.query.model.AddTerminalResponse;
import com.amap.api.track.query.model.AddTrackResponse;
import com.amap.api.track.query.model.DistanceResponse;
import com.amap.api.track.query.model.HistoryTrackRequest;
import com.amap.api.track.query.model.HistoryTrackResponse;
import com.amap.api.track.query.model.LatestPointResponse;
import com.amap.api.track.query.model.OnTrackListener;
import com.amap.api.track.query.model.ParamErrorResponse;
import com.amap.api.track.query.model.QueryTerminalRequest;
import com.amap.api.track.query.model.QueryTerminalResponse;
import com.amap.api.track.query.model.QueryTrackResponse;
import com.zalnobex.blindchathelper.R;
import com.zalnobex.blindchathelper.module.track.TrackConstants;
import com.zalnobex.common.utils.log.LogUtils;
import com.zalnobex.common.utils.time.TimeUtils;

import java.text.ParseException;
import java.util.LinkedList;
import java.util.List;

/**
 * Plain Activity that owns the map view, the track client and the markers and lines it adds to the
 * map.
 */
public class BlindLocationActivity extends Activity {
    private TextureMapView mMapView;
    private AMap            mAMap;
    private TextView        mTvTitle;
    private Button          mBtnTitleBack;
    private ImageButton     mBtnLocate;
    private TextView        mTvLocationTips;

    /**
     * The username serves both as the terminal name looked up in the track service and as the
     * label in the tip text.
     */
    private String mBlindUserName;

    // 最后一个轨迹点的坐标
    private LatLng          mLastPointLatLng;
    // 地图上的Marker
    private List<Marker>    mTrackMarkers= new LinkedList<>();
    // 地图上的Polyline
    private List<Polyline>  mPolylines = new LinkedList<>();
    /**
     * Markers for the first and last points of the drawn track; markers for interior points go
     * into mTrackMarkers instead.
     */
    private Marker          mStartMarker;
    private Marker          mEndMarker;

    // 轨迹服务id
    private long mServiceId = TrackConstants.SERVICE_ID;
    // 终端id，查询终端后得到
    private long mTerminalId     = 0;
    // 查询轨迹的时间
    private long mStartTime = 0;
    /**
     * Both times are epoch milliseconds, the same scale as System.currentTimeMillis, which
     * supplies the default window.
     */
    private long mEndTime   = 0;

    /**
     * Created in initTrack and reused by loadTrack, so initTrack must run before any history
     * query.
     */
    private AMapTrackClient mAMapTrackClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blind_location);

        mBlindUserName = getIntent().getStringExtra("username");
        mStartTime = getIntent().getLongExtra("start_time", 0);
        mEndTime = getIntent().getLongExtra("end_time", 0);
        // A missing or zero value in either extra replaces both ends, so the window is never taken
        // half from the intent. With 12 * 60 * 60 * 1000 = 43,200,000 ms, which fits in an int,
        // the window runs from 12 hours ago up to now.
        if (mEndTime == 0 || mStartTime == 0){
            mEndTime = System.currentTimeMillis();
            //12小时前
            mStartTime = mEndTime - 12 * 60 * 60 * 1000;
        }

        // initView must run before initTrack because the track callbacks write into
        // mTvLocationTips, and the map must exist before any track is drawn.
        initAMap(savedInstanceState);
        initView();
        initTrack();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        mMapView = null;
    }

    private void initView(){
        mTvTitle        = findViewById(R.id.tv_title_text);
        mTvTitle.setText("出行轨迹");
        mTvTitle.setVisibility(View.VISIBLE);
        mBtnTitleBack   = findViewById(R.id.btn_title_back);
        mBtnTitleBack.setText("");
        mBtnTitleBack.setVisibility(View.VISIBLE);
        mBtnTitleBack.setOnClickListener(mOnKeyListener);
        mBtnLocate      = findViewById(R.id.btn_locate);
        mBtnLocate.setOnClickListener(mOnKeyListener);
        mTvLocationTips = findViewById(R.id.tv_location_tips);
        mTvLocationTips.setText("关联亲友：" + mBlindUserName + "\n正在获取位置信息");
    }

    private void initAMap(Bundle savedInstanceState){
        mMapView = findViewById(R.id.mapview);
        mMapView.onCreate(savedInstanceState);
        if (mMapView != null) {
            mAMap = mMapView.getMap();
            mAMap.getUiSettings().setScaleControlsEnabled(false);  //设置比例尺
            mAMap.getUiSettings().setZoomControlsEnabled(true);
            mAMap.getUiSettings().setCompassEnabled(false);  //设置指南针
            mAMap.getUiSettings().setMyLocationButtonEnabled(false);   //设置定位标志显示
            mAMap.getUiSettings().setLogoPosition(1); //设置logo位置
        }
    }

    private void initTrack(){
        mAMapTrackClient = new AMapTrackClient(getApplicationContext());
        // The terminal is looked up by name within the service; its numeric id, which loadTrack
        // needs, only arrives in onQueryTerminalCallback.
        QueryTerminalRequest queryTerminalRequest = new QueryTerminalRequest(mServiceId, mBlindUserName);
        mAMapTrackClient.queryTerminal(queryTerminalRequest, onTrackListener);
    }

    private void loadTrack(){
        //时间参数构建HistoryTrackRequest查询轨迹
        HistoryTrackRequest historyTrackRequest = new HistoryTrackRequest(mServiceId, mTerminalId,
                mStartTime, mEndTime, 0, 0, 5000, 0, 1, 100, "");
        // Called only after a successful terminal query has set mTerminalId; the remaining numeric
        // arguments are passed as they stand, and the answer lands in onHistoryTrackCallback.
        mAMapTrackClient.queryHistoryTrack(historyTrackRequest, onTrackListener);
    }

    /**
     * A null or empty list draws nothing and leaves the tip text unchanged, and so does a track
     * that arrives after the screen was destroyed.
     */
    private void drawTrackOnMap(List<Point> pointList){

        if (pointList != null && pointList.size() > 0 && mMapView != null){
            // The last point is remembered for onLocate and for the camera move at the end of this
            // method.
            mLastPointLatLng = new LatLng(pointList.get(pointList.size() - 1).getLat(),
                    pointList.get(pointList.size() - 1).getLng());

            PolylineOptions polylineOptions = new PolylineOptions();
            polylineOptions.color(Color.BLUE).width(5);

            //结束点覆盖物
            if (pointList.size() > 0){
                Point endPoint = pointList.get(pointList.size() - 1);
                LatLng endLatLng = new LatLng(endPoint.getLat(), endPoint.getLng());
                MarkerOptions markerEndOptions = new MarkerOptions()
                        .position(endLatLng)
                        .icon(BitmapDescriptorFactory.
                                fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.locate_end)));
                // The end marker's title and the tip text both show the last point's upload time,
                // formatted by getStrTimeFormLong.
                mEndMarker = mAMap.addMarker(markerEndOptions);
                mEndMarker.setTitle(getStrTimeFormLong(endPoint.getTime()));

                mTvLocationTips.setText("关联亲友：" + mBlindUserName
                        + "\n最后轨迹点的上传时间：" + getStrTimeFormLong(endPoint.getTime()));
            }

            //开始点覆盖物
            if (pointList.size() > 1){
                Point startPoint = pointList.get(0);
                LatLng startLatLng = new LatLng(startPoint.getLat(), startPoint.getLng());
                MarkerOptions markerStartOptions = new MarkerOptions()
                        .position(startLatLng)
                        .icon(BitmapDescriptorFactory.
                                fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.locate_start)));
                mStartMarker = mAMap.addMarker(markerStartOptions);
                mStartMarker.setTitle(getStrTimeFormLong(startPoint.getTime()));
            }

            //轨迹点Marker
            for (int i = 1; i < pointList.size() - 1; i++){
                Point point = pointList.get(i);
                LatLng latLng = new LatLng(point.getLat(), point.getLng());
                MarkerOptions markerOptions = new MarkerOptions()
                        .position(latLng)
                        .icon(BitmapDescriptorFactory.
                                fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.locate_point)));
                Marker trackMarker = mAMap.addMarker(markerOptions);
                trackMarker.setTitle(getStrTimeFormLong(point.getTime()));
                mTrackMarkers.add(trackMarker);
            }


            // The line passes through every point in list order, endpoints included.
            for (Point point : pointList){
                polylineOptions.add(new LatLng(point.getLat(), point.getLng()));
                LogUtils.d("Point time:" + getStrTimeFormLong(point.getTime()));
            }

            // Each drawn line is kept in mPolylines alongside the markers.
            Polyline polyline = mMapView.getMap().addPolyline(polylineOptions);
            mPolylines.add(polyline);
            // Centers on the last point at zoom 18 with no tilt or rotation, so the view opens on
            // the latest position.
            mAMap.moveCamera(CameraUpdateFactory.
                    newCameraPosition(new CameraPosition(mLastPointLatLng, 18, 0, 0)));
        }
    }

    /**
     * Pans to the newest point and keeps the current zoom. Before a track is drawn there is no
     * point to pan to.
     */
    private void onLocate(){
        if (mLastPointLatLng != null) {
            mAMap.moveCamera(CameraUpdateFactory.changeLatLng(mLastPointLatLng));
        }
    }

    /**
     * One listener serves both the back and the locate buttons, dispatching on view id.
     */
    private View.OnClickListener mOnKeyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_title_back:
                    finish();
                    break;
                case R.id.btn_locate:
                    onLocate();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Keeps the username on the first line of the tip, puts the message on the second, and also
     * shows the message as a short toast.
     */
    private void doErrorTips(String tip){
        mTvLocationTips.setText("关联亲友：" + mBlindUserName + "\n" + tip);
        Toast.makeText(this, tip, Toast.LENGTH_SHORT).show();
    }

    /**
     * Only the terminal query and history track callbacks do anything; the other callbacks of the
     * interface are left empty.
     */
    private OnTrackListener onTrackListener = new OnTrackListener() {
        @Override
        public void onQueryTerminalCallback(QueryTerminalResponse queryTerminalResponse) {
            if (queryTerminalResponse.isSuccess()){
                // A successful query can still find no terminal for this name, which means nothing
                // has been uploaded yet.
                if (queryTerminalResponse.isTerminalExist()) {
                    mTerminalId = queryTerminalResponse.getTid();
                    loadTrack();
                }  else {
                    doErrorTips("关联亲友暂未回传任何轨迹");
                }
            } else {
                doErrorTips("无法获取位置信息,请稍后再试");
            }
        }

        @Override
        public void onHistoryTrackCallback(HistoryTrackResponse historyTrackResponse) {
            if (historyTrackResponse.isSuccess()) {
                HistoryTrack historyTrack = historyTrackResponse.getHistoryTrack();
                // A null track and a track with a zero count are both treated as having no points.
                if (historyTrack == null || historyTrack.getCount() == 0) {
                    doErrorTips("关联亲友在最近12小时暂未回传任何轨迹");
                } else {
                    List<Point> points = historyTrack.getPoints();
                    LogUtils.d("points size:" + points.size());
                    drawTrackOnMap(points);
                }
            } else {
                doErrorTips("获取关联亲友位置信息失败");
            }
        }

        @Override
        public void onAddTrackCallback(AddTrackResponse addTrackResponse) {

        }

        @Override
        public void onParamErrorCallback(ParamErrorResponse paramErrorResponse) {

        }

        @Override
        public void onLatestPointCallback(LatestPointResponse latestPointResponse) {

        }

        @Override
        public void onDistanceCallback(DistanceResponse distanceResponse) {

        }

        @Override
        public void onCreateTerminalCallback(AddTerminalResponse addTerminalResponse) {

        }

        @Override
        public void onQueryTrackCallback(QueryTrackResponse queryTrackResponse) {

        }
    };

    /**
     * Formats an epoch-millisecond time with a year-month-day hour-minute pattern. If TimeUtils
     * throws ParseException, the stack trace is printed and an empty string is returned, so marker
     * titles and the tip show no time.
     */
    private String getStrTimeFormLong(long timeLong){
        String time = "";
        try {
            time = TimeUtils.longToString(timeLong, "yyyy年MM月dd日 HH时mm分");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }
}
