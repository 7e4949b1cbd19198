/* Stand-in for the AMap map SDK (a renderer, not served here): it draws no map; it keeps the markers, polylines and camera the app sets so that they can be read. */
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
