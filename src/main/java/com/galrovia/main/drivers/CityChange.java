/*
 * Turns a device location into a city key and offers the user a switch to that city. getRealCity
 * and checkCity both send an asynchronous AMap reverse-geocode query. In its callback they write
 * the province to App.locProvince, the district to App.locCity and a matching key to App.realCity,
 * and checkCity then calls showChangeCityDialog at most once per 24 hours. The change-city dialogs
 * compare App.realCity with App.getCurrentCity(), fall back to showGpsDialog when the GPS provider
 * is off, and let OK call App.notifyCityChanged(). The methods share state only through static
 * fields on App and the "cwt" time in default shared preferences.
 */
package com.galrovia.main.drivers;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.galrovia.main.R;
import com.galrovia.main.utils.App;
import com.galrovia.main.utils.SizeFactory;

public class CityChange {

	
	/**
	 * Returns at once. App.realCity and the location fields on App change only later, when the
	 * geocode callback runs, so callers must not expect them to be set on return. A null location
	 * does nothing.
	 */
	public static void getRealCity(final Context context, Location mCurrentLocation){
		
		if(mCurrentLocation != null){
			
			View loadingView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.common_progress, null);
			final Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
			loadingDialog.setCancelable(false);
			loadingDialog.setContentView(loadingView,new ActionBar.LayoutParams(SizeFactory.dip2Px(200), SizeFactory.dip2Px(100)));
			LatLonPoint lp = new LatLonPoint(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
			GeocodeSearch geocoderSearch = new GeocodeSearch(App.getContext());
	        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
				
				@Override
				public void onRegeocodeSearched(RegeocodeResult result, int rCode) {

					// A null result or address leaves every App field untouched. rCode is not
					// checked, so any result that carries an address is used.
					if (result != null && result.getRegeocodeAddress() != null) {
						
						RegeocodeAddress reregeocodeAddress = result.getRegeocodeAddress();
						// The names do not match the values: city holds the province, realCity the
						// city and realRegion the district, and the district is what App.locCity
						// receives.
						String city = reregeocodeAddress.getProvince();
						String realCity = reregeocodeAddress.getCity();
						String realRegion = reregeocodeAddress.getDistrict();
						App.locProvince = city;
						App.locCity = realRegion;
						
						if(!TextUtils.isEmpty(city)){
							
							// The first match wins. The first four names are tested against the
							// province and the last two against the city. When none match,
							// App.realCity is left as it was. The app has no Tianjin or Chongqing,
							// so reflectCity names neither and no switch is offered there.
							if("北京市".equals(city)){
								
								App.realCity = "beijing";
							}else if("上海市".equals(city)){
								
								App.realCity = "shanghai";
							}else if("天津市".equals(city)){
								
								App.realCity = "tianjin";
							}else if("重庆市".equals(city)){
								
								App.realCity = "chongqing";
							}else if("深圳市".equals(realCity)){
								
								App.realCity = "shenzhen";
							}else if("广州市".equals(realCity)){
								
								App.realCity = "guangzhou";
							}
						}
					}
				}
				
				@Override
				public void onGeocodeSearched(GeocodeResult arg0, int arg1) {
					
				}
			});

	        // 200 is the search radius in metres, and AMAP marks lp as AMap coordinates. The
	        // listener is registered before this asynchronous call so the reply has a handler.
	        RegeocodeQuery query = new RegeocodeQuery(lp, 200,GeocodeSearch.AMAP);
	        geocoderSearch.getFromLocationAsyn(query);
		}
	}
	
	/**
	 * 检查是否可以切换城市
	 * @param context		上下文对象
	 * @param mCurrentLocation	当前位置对象
	 */
	public static void checkCity(final Context context, Location mCurrentLocation){
		
		if(mCurrentLocation != null){
			
			LatLonPoint lp = new LatLonPoint(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
			GeocodeSearch geocoderSearch = new GeocodeSearch(App.getContext());
	        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
				
				@Override
				public void onRegeocodeSearched(RegeocodeResult result, int rCode) {

					if (result != null && result.getRegeocodeAddress() != null) {
						
						RegeocodeAddress reregeocodeAddress = result.getRegeocodeAddress();
						String city = reregeocodeAddress.getProvince();
						String realCity = reregeocodeAddress.getCity();
						String realRegion = reregeocodeAddress.getDistrict();
						App.locProvince = city;
						App.locCity = realRegion;
						// Same ordered match as in getRealCity: province first, then city.
						if(!TextUtils.isEmpty(city)){
							
							if("北京市".equals(city)){
								
								App.realCity = "beijing";
							}else if("上海市".equals(city)){
								
								App.realCity = "shanghai";
							}else if("天津市".equals(city)){
								
								App.realCity = "tianjin";
							}else if("重庆市".equals(city)){
								
								App.realCity = "chongqing";
							}else if("深圳市".equals(realCity)){
								
								App.realCity = "shenzhen";
							}else if("广州市".equals(realCity)){
								
								App.realCity = "guangzhou";
							}
						}
						
						// Reached only when the lookup produced an address, so a failed lookup
						// does not use up the day's prompt.
						SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
						long lastWarningTime = sp.getLong("cwt", 0);
						// 24*60*60*1000 is 86,400,000 ms. With the default of 0 the first call
						// always passes. A call 23 h after the stored time is skipped, and one 25
						// h after it goes on.
						if(System.currentTimeMillis() - lastWarningTime > (24*60*60*1000)){
							
							// The time is stored before showChangeCityDialog runs. The day is
							// therefore used up even when that method returns early because the
							// cities match, or shows the GPS dialog instead.
							sp.edit().putLong("cwt", System.currentTimeMillis()).apply();
							showChangeCityDialog(context);
						}
					}
				}
				
				@Override
				public void onGeocodeSearched(GeocodeResult arg0, int arg1) {
					
				}
			});

	        RegeocodeQuery query = new RegeocodeQuery(lp, 200,GeocodeSearch.AMAP);
	        geocoderSearch.getFromLocationAsyn(query);
		}
	}
	
	/**
	 * 显示城市切换对话框
	 * @param context 上下文对象
	 */
	public static void showChangeCityDialog(final Context context){
		
		// No prompt when the located city already is the current one.
		if(App.realCity.equals(App.getCurrentCity())){
			
			return;
		}
		
		Context cx = context;
		LocationManager locationManager = (LocationManager) cx.getSystemService(Context.LOCATION_SERVICE); 
	    // When GPS is off the user is sent to showGpsDialog instead of being asked to switch.
	    boolean isOpenGPS = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
	    
	    if(isOpenGPS){
	    	
	    	LayoutInflater mInflater = LayoutInflater.from(context);
			//加载我们自己定义的布局  
			View loadingView = mInflater.inflate(R.layout.city_change_view, null);
			
			final Dialog dialog = new Dialog(context, R.style.loading_dialog);
			// Not cancelable, so only the two buttons close it.
			dialog.setCancelable(false);
			dialog.setContentView(loadingView,new ActionBar.LayoutParams(SizeFactory.dip2Px(280),ActionBar.LayoutParams.WRAP_CONTENT));
			
			View.OnClickListener onClickLis = new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					// Both buttons share this listener. Only OK switches the city, and either one
					// dismisses the dialog.
					if(arg0.getId() == R.id.maintab_ok){
						
						App.notifyCityChanged();
					}
					
					dialog.dismiss();
				}
			};
			
			loadingView.findViewById(R.id.maintab_cancel).setOnClickListener(onClickLis);
			loadingView.findViewById(R.id.maintab_ok).setOnClickListener(onClickLis);
			
			TextView city_var = (TextView) loadingView.findViewById(R.id.maintab_city_txt);
			// When reflectCity returns an empty string the dialog is built but not shown.
			if(!App.reflectCity(App.realCity).equals("")){
				
				city_var.setText(context.getResources().getString(R.string.common_to_changecity, App.reflectCity(App.realCity)));
				dialog.show();
			}
	    }else{
	        	
        	showGpsDialog(context);
        }
	}
	
	/**
	 * 显示附近城市切换对话框
	 * @param context 上下文对象
	 */
	public static void showChangeCity4Nearby(final Context context){
		
		// Same flow as showChangeCityDialog; only the prompt text differs.
		if(App.realCity.equals(App.getCurrentCity())){
			
			return;
		}
		
		Context cx = context;
		LocationManager locationManager = (LocationManager) cx.getSystemService(Context.LOCATION_SERVICE); 
	    boolean isOpenGPS = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
	    
	    if(isOpenGPS){
	    	
	    	LayoutInflater mInflater = LayoutInflater.from(context);
			//加载我们自己定义的布局  
			View loadingView = mInflater.inflate(R.layout.city_change_view, null);
			
			final Dialog dialog = new Dialog(context, R.style.loading_dialog);
			dialog.setCancelable(false);
			dialog.setContentView(loadingView,new ActionBar.LayoutParams(SizeFactory.dip2Px(280),ActionBar.LayoutParams.WRAP_CONTENT));
			
			View.OnClickListener onClickLis = new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					if(arg0.getId() == R.id.maintab_ok){
						
						App.notifyCityChanged();
					}
					
					dialog.dismiss();
				}
			};
			
			loadingView.findViewById(R.id.maintab_cancel).setOnClickListener(onClickLis);
			loadingView.findViewById(R.id.maintab_ok).setOnClickListener(onClickLis);
			
			TextView city_var = (TextView) loadingView.findViewById(R.id.maintab_city_txt);
			if(!App.reflectCity(App.realCity).equals("")){
				
				// The prompt is built by concatenating a literal around the city name, not from
				// the common_to_changecity resource.
				city_var.setText("请切换到城觅"+App.reflectCity(App.realCity)+"查看");
				dialog.show();
			}
	    }else{
	        	
        	showGpsDialog(context);
        }
	}
	
	/**
	 * Checks GPS itself, so a direct call while GPS is on shows nothing.
	 */
	public static void showGpsDialog(final Context context){
		
		Context cx = context;
		LocationManager locationManager = (LocationManager) cx.getSystemService(Context.LOCATION_SERVICE); 
	    boolean isOpenGPS = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
	    
	    if(isOpenGPS == false){
	    	
	    	LayoutInflater mInflater = LayoutInflater.from(context);
			//加载我们自己定义的布局  
			View loadingView = mInflater.inflate(R.layout.gps_status_view, null);
			
			final Dialog dialog = new Dialog(context, R.style.loading_dialog);
			dialog.setCancelable(false);
			dialog.setContentView(loadingView,new ActionBar.LayoutParams(SizeFactory.dip2Px(280),ActionBar.LayoutParams.WRAP_CONTENT));
			
			View.OnClickListener onClickLis = new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					if(arg0.getId() == R.id.maintab_ok){
						
						// Opens the general system settings screen, not a location-specific page.
						Intent intent = new Intent(Settings.ACTION_SETTINGS); 
						context.startActivity(intent);
					}
					
					dialog.dismiss();
				}
			};
			
			loadingView.findViewById(R.id.maintab_cancel).setOnClickListener(onClickLis);
			loadingView.findViewById(R.id.maintab_ok).setOnClickListener(onClickLis);
			
			dialog.show();
	    }
	}
}
