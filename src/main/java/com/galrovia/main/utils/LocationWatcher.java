/*
 * Tracks the device position through the AMap location proxy. The constructor registers for "lbs"
 * updates and seeds the cached location with the last known fix, and each AMapLocation callback
 * overwrites it. getLocation returns whatever was cached last, which can be null. onPause stops
 * updates, and getNewLocation unregisters, gets the proxy again, re-registers and re-seeds.
 */
package com.galrovia.main.utils;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

/**
 * 定位工具辅助类
 *
 */
public class LocationWatcher implements AMapLocationListener{
	private LocationManagerProxy mLocMan;
	private Location location;
	
	private static final float MIN_DISTANCE = 100.0f; // in Meters 
	/**
	 * 30 000 ms; with MIN_DISTANCE it is passed to requestLocationData as the update interval and
	 * distance threshold.
	 */
	private static final long MIN_TIME = 30 * 1000; 
	
	
	public LocationWatcher(Context context){
		mLocMan = LocationManagerProxy.getInstance(context);
		mLocMan.requestLocationData("lbs", MIN_TIME, MIN_DISTANCE, this);
		
		location = getLastKnownLocation();
	}
	
	public void onPause(){
		if (mLocMan != null){
			mLocMan.removeUpdates(this);
		}
	}
	
	public Location getLocation(){
		return location;
	}
	
	private Location getLastKnownLocation(){
		Location l = null;
		if (mLocMan == null) { 
			  return null; 
		  } 
		if (mLocMan != null){
			
			try {
				// When no fix exists, l is null, so the log call throws; the catch logs it and
				// null is returned.
				l = mLocMan.getLastKnownLocation("lbs");
				Log.d("location", "AMapNetwork:" + l.getLatitude() + "," + l.getLongitude());
			} catch (Exception e) {
				Log.d("location", "error when getLastKnownLoca");
			}
			
			
		}
		return l; 
	}
	  
	  
	//AMapLocationListener 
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
	
	
	@Override
	public void onLocationChanged(AMapLocation location) {
		Log.d("location", "onLocationChanged:" + location.getLatitude() + "," + location.getLongitude());
		this.location = location;
	}
	
	public void getNewLocation(Context context){
		if (mLocMan != null){
			mLocMan.removeUpdates(this);
		}
		mLocMan = null;
		mLocMan = LocationManagerProxy.getInstance(context);
		mLocMan.requestLocationData("lbs", MIN_TIME, MIN_DISTANCE, this);
		location=getLastKnownLocation();
	}

}
