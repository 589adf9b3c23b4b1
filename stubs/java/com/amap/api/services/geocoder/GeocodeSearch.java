/*
 * Stand-in for AMap search's GeocodeSearch (a network geocoding service, not served by any
 * registry). It knows one place: the one the location setting amap.stub.location gives
 * (lat,lng,city,province,cityCode[,district], see the location stand-in LocationManagerProxy).
 * A point within 50 km of it is named by it; any other point (or no setting) gets an address whose
 * parts are all "". The answer comes on the main thread with result code 0.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    private static final float KNOWN_RADIUS_M = 50000;
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        final RegeocodeAddress address = name(query);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(new RegeocodeResult(address), 0);
                }
            }
        });
    }

    private static RegeocodeAddress name(RegeocodeQuery query) {
        String[] p = (System.getProperty("amap.stub.location", "") + ",,,,,,").split(",", -1);
        try {
            float[] distance = new float[1];
            Location.distanceBetween(Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim()),
                    query.point.getLatitude(), query.point.getLongitude(), distance);
            if (distance[0] <= KNOWN_RADIUS_M) {
                return new RegeocodeAddress(p[3].trim(), p[2].trim(), p[4].trim(), p[5].trim());
            }
        } catch (NumberFormatException e) {
            // no setting: no place is known
        }
        return new RegeocodeAddress("", "", "", "");
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
