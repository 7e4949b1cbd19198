/* Replacement for the AMap track client (not served here): it asks the track service of stubs/server over HTTP. */
package com.amap.api.track;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.track.query.entity.HistoryTrack;
import com.amap.api.track.query.entity.Point;
import com.amap.api.track.query.model.HistoryTrackRequest;
import com.amap.api.track.query.model.HistoryTrackResponse;
import com.amap.api.track.query.model.OnTrackListener;
import com.amap.api.track.query.model.QueryTerminalRequest;
import com.amap.api.track.query.model.QueryTerminalResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AMapTrackClient {

    /** The track service's address: the system property amap.track.url, else a host that stubs/hosts maps here. */
    public static String serviceUrl() {
        return System.getProperty("amap.track.url", "http://track.amap.example/v1/track/");
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The context is ignored here, whereas the real track client is built with it.
     */
    public AMapTrackClient(Context context) {
    }

    public void queryTerminal(final QueryTerminalRequest request, final OnTrackListener listener) {
        new Thread(() -> {
            QueryTerminalResponse response;
            try {
                JSONObject json = get("terminal?sid=" + request.getServiceId() + "&name="
                        + URLEncoder.encode(request.getTerminalName(), "UTF-8"));
                response = new QueryTerminalResponse(true, json.optLong("tid", 0));
            } catch (Exception e) {
                response = new QueryTerminalResponse(false, 0);
            }
            final QueryTerminalResponse result = response;
            mainHandler.post(() -> listener.onQueryTerminalCallback(result));
        }).start();
    }

    public void queryHistoryTrack(final HistoryTrackRequest request, final OnTrackListener listener) {
        new Thread(() -> {
            HistoryTrackResponse response;
            try {
                JSONObject json = get("history?sid=" + request.getServiceId() + "&tid=" + request.getTerminalId()
                        + "&start=" + request.getStartTime() + "&end=" + request.getEndTime());
                JSONArray array = json.getJSONArray("points");
                List<Point> points = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    points.add(new Point(item.getDouble("lat"), item.getDouble("lng"), item.getLong("time")));
                }
                response = new HistoryTrackResponse(true, new HistoryTrack(points));
            } catch (Exception e) {
                response = new HistoryTrackResponse(false, null);
            }
            final HistoryTrackResponse result = response;
            mainHandler.post(() -> listener.onHistoryTrackCallback(result));
        }).start();
    }

    private static JSONObject get(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(serviceUrl() + path).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        if (connection.getResponseCode() != 200) {
            throw new IllegalStateException("track service answered " + connection.getResponseCode());
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new JSONObject(out.toString("UTF-8"));
        }
    }
}
