/* Stand-in for AMap's (old 1.x location API) LocationProviderProxy: the name of AMap's network provider. */
package com.amap.api.location;

public class LocationProviderProxy {
    public static final String AMapNetwork = "lbs";
}
