/* Replacement for the AMap track client (not served here): it asks the track service of stubs/server over HTTP. */
package com.amap.api.track.query.model;

/** Only the service, terminal and time range reach the track service; the other arguments are the SDK's correction and paging settings. */
public class HistoryTrackRequest {

    private final long serviceId;
    private final long terminalId;
    private final long startTime;
    private final long endTime;

    public HistoryTrackRequest(long serviceId, long terminalId, long startTime, long endTime, int recoup,
                               int gap, int denoise, int mapMatch, int threshold, int pageSize, String trackId) {
        this.serviceId = serviceId;
        this.terminalId = terminalId;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public long getServiceId() {
        return serviceId;
    }

    public long getTerminalId() {
        return terminalId;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
