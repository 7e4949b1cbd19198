/* Stand-in for the AMap map SDK (a renderer, not served here): it draws no map; it keeps the markers, polylines and camera the app sets so that they can be read. */
package com.amap.api.maps;

import android.content.Context;
import android.util.AttributeSet;

public class TextureMapView extends MapView {

    public TextureMapView(Context context) {
        super(context);
    }

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
