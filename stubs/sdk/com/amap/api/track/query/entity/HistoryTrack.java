/* Replacement for the AMap track client (not served here): it asks the track service of stubs/server over HTTP. */
package com.amap.api.track.query.entity;

import java.util.List;

public class HistoryTrack {

    private final List<Point> points;

    public HistoryTrack(List<Point> points) {
        this.points = points;
    }

    public int getCount() {
        return points.size();
    }

    public List<Point> getPoints() {
        return points;
    }
}
