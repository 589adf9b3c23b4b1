/* Stand-in for AMap's (old 1.x location API) AMapLocationListener: receives AMap's position fixes. */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
    void onLocationChanged(AMapLocation location);
}
