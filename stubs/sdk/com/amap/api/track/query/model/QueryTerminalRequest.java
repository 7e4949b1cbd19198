/* Replacement for the AMap track client (not served here): it asks the track service of stubs/server over HTTP. */
package com.amap.api.track.query.model;

public class QueryTerminalRequest {

    private final long serviceId;
    private final String terminalName;

    public QueryTerminalRequest(long serviceId, String terminalName) {
        this.serviceId = serviceId;
        this.terminalName = terminalName;
    }

    public long getServiceId() {
        return serviceId;
    }

    public String getTerminalName() {
        return terminalName;
    }
}
