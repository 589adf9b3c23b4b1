/* Stand-in for AMap's (old 1.x location API) AMapLocation: a position fix from AMap's location service. */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    public AMapLocation(String provider) {
        super(provider);
    }
}
