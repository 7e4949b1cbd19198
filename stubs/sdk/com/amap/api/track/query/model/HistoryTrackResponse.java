/* Replacement for the AMap track client (not served here): it asks the track service of stubs/server over HTTP. */
package com.amap.api.track.query.model;

import com.amap.api.track.query.entity.HistoryTrack;

public class HistoryTrackResponse {

    private final boolean success;
    private final HistoryTrack historyTrack;

    public HistoryTrackResponse(boolean success, HistoryTrack historyTrack) {
        this.success = success;
        this.historyTrack = historyTrack;
    }

    public boolean isSuccess() {
        return success;
    }

    public HistoryTrack getHistoryTrack() {
        return historyTrack;
    }
}
