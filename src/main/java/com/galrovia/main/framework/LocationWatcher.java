/*
 * Keeps the latest position from the AMap network provider. It registers itself for updates every
 * 30 s or 100 m, seeds the cached fix with the last known location, and overwrites the cache
 * whenever an AMapLocation arrives. onPause unregisters and getNewLocation registers again.
 * getLocation returns whatever is cached, which may be null before any fix.
 */
package com.galrovia.main.framework;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.galrovia.main.utils.LogUtils;

public class LocationWatcher  implements AMapLocationListener {
	private static final long MIN_TIME = 30000;
	private static final float MIN_DISTANCE = 100;

	private LocationManagerProxy mLocMan;
	private Location location;
	public LocationWatcher(Context ctx) {
		mLocMan =LocationManagerProxy.getInstance(ctx);
		mLocMan.requestLocationData(
				LocationProviderProxy.AMapNetwork, MIN_TIME, MIN_DISTANCE, this);
		location = getLastKnownLocation();
	}
	
	/**
	 * Only the AMapLocation overload below updates the cache; these plain-Location callbacks do
	 * nothing.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	@Override
	public void onProviderEnabled(String provider) {
	}
	@Override
	public void onProviderDisabled(String provider) {
	}

	/**
	 * After this no new positions arrive until getNewLocation registers anew.
	 */
	public void onPause() {
		if (mLocMan != null) {
			this.mLocMan.removeUpdates(this);
		}
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		LogUtils.d("location","onLocationChanged:"+location.getLatitude()+","+location.getLongitude());
		this.location = location;
	}

	/**
	 * Registers anew (A-old's refresh of the position), dropping the old registration first; the
	 * cached fix is reset to the last known one.
	 */
	public void getNewLocation(Context context) {
		onPause();
		mLocMan = LocationManagerProxy.getInstance(context);
		mLocMan.requestLocationData(LocationProviderProxy.AMapNetwork, MIN_TIME, MIN_DISTANCE, this);
		location = getLastKnownLocation();
	}

	public Location getLocation() {
		return location;
	}
	/**
	 * Returns null when no manager is set or the lookup throws. A null result from the provider
	 * also ends as null: logging its coordinates throws, and the catch leaves loc as it was.
	 */
	private Location getLastKnownLocation() {
		Location loc = null;
		if (this.mLocMan != null) {
			try {
				loc = this.mLocMan.getLastKnownLocation(LocationProviderProxy.AMapNetwork);
				LogUtils.d("location","AMapNetwork:"+loc.getLatitude()+","+loc.getLongitude());
			} catch (Exception e) {
				LogUtils.d("location","error when getLastKnownLoca");
			}
		}
		return loc;
	}
}
