/*
 * Checks the screen that shows a blind user's track on a map. Each test posts track points over
 * HTTP under the number in BLIND. It then opens the screen with a username and a start and end
 * time as intent extras, and reads the tip text and the map's markers, polyline and camera.
 * Uploads are made before the screen is built, and the tests wait on the tip text before reading
 * the map.
 */
package com.zalnobex.blindchathelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.zalnobex.blindchathelper.activity.BlindLocationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

public class BlindLocationTest extends AppTest {

    /**
     * Phone number of the blind user. It is the track name in every upload and the username extra
     * given to the screen, so the screen's query and the uploaded points name the same user.
     */
    private static final String BLIND = "13700000003";

    /** The blind side uploads a point of its track. */
    private static void upload(double lat, double lng, long time) throws Exception {
        // Times are epoch milliseconds. Reading the response to its end means each upload has been
        // answered before the next one starts, and before the screen is opened.
        try (InputStream in = new URL("http://track.amap.example/v1/track/upload?sid=40356&name=" + BLIND
                + "&lat=" + lat + "&lng=" + lng + "&time=" + time).openStream()) {
            in.readAllBytes();
        }
    }

    private static BlindLocationActivity open(long start, long end) {
        // setup() takes the activity through create, start and resume before returning it.
        return Robolectric.buildActivity(BlindLocationActivity.class, new Intent().putExtra("username", BLIND)
                .putExtra("start_time", start).putExtra("end_time", end)).setup().get();
    }

    private static String tip(BlindLocationActivity screen) {
        return ((TextView) screen.findViewById(R.id.tv_location_tips)).getText().toString();
    }

    @Test
    public void theTrackIsDrawnWithStartEndAndMiddleMarkers() throws Exception {
        long now = System.currentTimeMillis();
        // The points are uploaded out of time order. The 39.91 point is oldest (now - 3000) and
        // the 39.93 point newest (now - 1000), so the checks below show that the line follows time
        // order, not upload order, and that the camera moves to the newest point.
        upload(39.93, 116.43, now - 1000);
        upload(39.91, 116.41, now - 3000);
        upload(39.92, 116.42, now - 2000);
        BlindLocationActivity screen = open(now - 3600000, now);
        TestSupport.waitFor(() -> tip(screen).contains("上传时间"));
        AMap map = ((TextureMapView) screen.findViewById(R.id.mapview)).getMap();
        // Three points give a start marker, an end marker and one middle marker.
        assertEquals(3, map.getMapScreenMarkers().size());
        assertEquals(3, map.getPolylines().get(0).getPoints().size());
        assertEquals(39.91, map.getPolylines().get(0).getPoints().get(0).latitude, 1e-9);
        assertEquals(39.93, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(18f, map.getCameraPosition().zoom, 0);
    }

    @Test
    public void locatingBeforeATrackAndATrackAfterTheScreenClosedMoveNothing() throws Exception {
        // With a zero range and no track drawn, pressing locate must still leave the camera with a
        // target.
        BlindLocationActivity none = open(0, 0);
        none.findViewById(R.id.btn_locate).performClick();
        assertNotNull(((TextureMapView) none.findViewById(R.id.mapview)).getMap().getCameraPosition().target);

        long now = System.currentTimeMillis();
        upload(39.93, 116.43, now - 1000);
        // Only create() runs here, and the screen is destroyed right after, so any track answer
        // arrives after destroy.
        ActivityController<BlindLocationActivity> closed = Robolectric.buildActivity(BlindLocationActivity.class,
                new Intent().putExtra("username", BLIND).putExtra("start_time", now - 3600000)
                        .putExtra("end_time", now)).create();
        AMap map = ((TextureMapView) closed.get().findViewById(R.id.mapview)).getMap();
        closed.destroy();
        // About 1.5 seconds in all: 30 rounds of 50 ms idling on the main looper plus 50 ms of
        // real time. This gives both posted tasks and background replies their chance to run
        // before the check.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // A screen destroyed before its answer came in draws nothing on its map.
        assertTrue(map.getMapScreenMarkers().isEmpty());
    }

    @Test
    public void noTerminalAndNoPointsInTheRangeShowTheirTips() throws Exception {
        BlindLocationActivity none = open(0, 0);
        TestSupport.waitFor(() -> tip(none).endsWith("关联亲友暂未回传任何轨迹"));

        long now = System.currentTimeMillis();
        // This point is 48 hours old, so it falls outside the one-hour range opened next. The
        // screen shows the empty-range tip and no markers.
        upload(39.9, 116.4, now - 48 * 3600000L);
        BlindLocationActivity empty = open(now - 3600000, now);
        TestSupport.waitFor(() -> tip(empty).endsWith("关联亲友在最近12小时暂未回传任何轨迹"));
        assertTrue(((TextureMapView) empty.findViewById(R.id.mapview)).getMap().getMapScreenMarkers().isEmpty());
    }
}
