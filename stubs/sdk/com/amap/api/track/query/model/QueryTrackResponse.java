/* Replacement for the AMap track client (not served here): it asks the track service of stubs/server over HTTP. */
package com.amap.api.track.query.model;

/** Named by OnTrackListener; this app sends no request that answers with it. */
public class QueryTrackResponse {
}
