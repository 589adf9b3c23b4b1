/*
 * Stand-in for AMap's (old 1.x location API) LocationManagerProxy (a location service, not served
 * by any registry). The device's position is the one the JVM system property
 *   amap.stub.location=lat,lng[,city,province,cityCode[,district]]
 * gives (read at each call; the names after lat,lng are for the geocoder stand-in). Each request
 * reports that fix once to its listener, on the main thread. Unset or malformed, locating fails:
 * no fix is reported and getLastKnownLocation answers null.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationManagerProxy {
    public static final String SETTING = "amap.stub.location";
    private static LocationManagerProxy instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapLocationListener> listeners = new ArrayList<>();

    public static synchronized LocationManagerProxy getInstance(Context context) {
        if (instance == null) {
            instance = new LocationManagerProxy();
        }
        return instance;
    }

    public void requestLocationData(final String provider, long minTime, float minDistance,
            final AMapLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                AMapLocation fix = getLastKnownLocation(provider);
                if (fix != null && listeners.contains(listener)) {
                    listener.onLocationChanged(fix);
                }
            }
        });
    }

    public void requestLocationUpdates(String provider, long minTime, float minDistance,
            AMapLocationListener listener) {
        requestLocationData(provider, minTime, minDistance, listener);
    }

    public void removeUpdates(AMapLocationListener listener) {
        listeners.remove(listener);
    }

    public AMapLocation getLastKnownLocation(String provider) {
        String[] parts = System.getProperty(SETTING, "").split(",");
        try {
            AMapLocation fix = new AMapLocation(provider);
            fix.setLatitude(Double.parseDouble(parts[0].trim()));
            fix.setLongitude(Double.parseDouble(parts[1].trim()));
            fix.setTime(System.currentTimeMillis());
            return fix;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public void destroy() {
        listeners.clear();
    }

    public void destory() {
        destroy();
    }
}
