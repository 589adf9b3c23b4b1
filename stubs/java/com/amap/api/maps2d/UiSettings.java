/* Stand-in for AMap 2D map's UiSettings (the stand-in map shows no controls and takes only taps). */
package com.amap.api.maps2d;

public class UiSettings {
    public void setAllGesturesEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setScaleControlsEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
    }
}
