/* Stand-in for the AMap map SDK (a renderer, not served here): it draws no map; it keeps the markers, polylines and camera the app sets so that they can be read. */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return current -> position;
    }

    /** Moves the camera's target and keeps its zoom, tilt and bearing. */
    public static CameraUpdate changeLatLng(final LatLng target) {
        return current -> new CameraPosition(target, current.zoom, current.tilt, current.bearing);
    }
}
