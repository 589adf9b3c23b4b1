/*
 * Turns a device location into one of five supported city codes and, when that differs from the
 * app's current city, asks the user to switch city or to turn on GPS. checkCity starts an
 * asynchronous reverse geocode, and its callback fills the static cityCode, locProvince and
 * locCity. The callback may then call showChangeCityDialog, which falls back to showGpsDialog when
 * the GPS provider is off. Both prompts share a 24-hour throttle stored under the "cwt" preference
 * key, and regeoRetried stops failed lookups from repeating more than once in a row. reflectN2C
 * and reflectC2N map between city names and codes.
 */
package com.galrovia.main.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.galrovia.main.R;
import com.galrovia.main.framework.CmDialog;
import com.galrovia.main.utils.App;
import com.galrovia.main.utils.Helper;

public class CityManager {

    // 城市的Code
    public static int cityCode = 0;
    /** 位置省份 */
    public static String locProvince = "";
    /** 位置城市 */
    public static String locCity = "";
    /** 失败后已重试一次 */
    private static boolean regeoRetried = false;

    /**
     * Any other name, including null, falls back to 11, so the result is never 0. Example: "广州"
     * gives 441.
     */
    public static int reflectN2C(String cityName) {
        int cCode = 11 ;
        if ("北京".equals(cityName)) {
            cCode =  11;
        } else if ("上海".equals(cityName)) {
            cCode = 31;
        } else if ("广州".equals(cityName)) {
            cCode = 441;
        } else if ("深圳".equals(cityName)) {
            cCode = 443;
        } else if ("香港".equals(cityName)) {
            cCode = 81;
        }
        return cCode ;
        
    }

    /**
     * Inverse of reflectN2C for the five known codes. Any other code, including 0, yields an empty
     * string.
     */
    public static String reflectC2N(int cityCode) {
        String cityName = "" ;
        switch (cityCode) {
        case 11:
            cityName = "北京" ;
            break;
        case 31:
            cityName = "上海" ;
            break;
        case 441:
            cityName = "广州" ;
            break;
        case 443:
            cityName = "深圳" ;
            break;
        case 81:
            cityName = "香港" ;
            break;
        default:
            break;
        }
        return cityName ;
    }

    /**
     * A null location is ignored. The result arrives later on the search listener, so cityCode has
     * not been updated yet when this returns.
     */
    public static void checkCity(final Context context, Location location, final boolean isAuto) {
        if (location != null) {
            // 定位并提示用户修改城市
            final LatLonPoint loc = new LatLonPoint(location.getLatitude(), location.getLongitude());
            final GeocodeSearch geocoderSearch = new GeocodeSearch(App.getContext());
            geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                @Override
                public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                    if (result != null && result.getRegeocodeAddress() != null) {
                        RegeocodeAddress ra = result.getRegeocodeAddress();
                        regeoRetried = false;
                        // 省/直辖市 北京市(中文)
                        String province = ra.getProvince();
                        // 地级市 北京市(中文)
                        String city = ra.getCity();
                        // 区/县 海淀区(中文)
                        String region = ra.getDistrict();

                        // locCity receives the district, not the prefecture-level city.
                        locProvince = province;
                        locCity = region;

                        // Municipalities are matched by province, Hong Kong by the geocoder's city
                        // code, and Shenzhen and Guangzhou by city. Tianjin and Chongqing give 0,
                        // which later keeps both dialogs from showing.
                        if (!TextUtils.isEmpty(province)) {
                            // 判断当前是普通地区 还是直辖市
                            if ("北京市".equals(province)) {
                                cityCode = 11;
                            } else if ("上海市".equals(province)) {
                                cityCode = 31;
                            } else if ("天津市".equals(province)) {
                                cityCode = 0;
                            } else if ("重庆市".equals(province)) {
                                cityCode = 0;
                            } else if (ra.getCityCode().equals("1852")) {
                                cityCode = 81;
                            } else if ("深圳市".equals(city)) {
                                cityCode = 443;
                            } else if ("广州市".equals(city)) {
                                cityCode = 441;
                            }
                        }

                        if (isAuto) {
                            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                            long lastTime = sp.getLong("cwt", 0);
                            // True when more than 86400000 ms (24 hours) have passed since the
                            // last prompt. With no stored value the last time is 0, so the first
                            // automatic check always prompts.
                            boolean withinADay = System.currentTimeMillis() - lastTime > 86400000;
                            if (withinADay) {
                                // 显示弹窗
                                // "cwt" is rewritten after the dialog call, so showGpsDialog can
                                // still find more than a day elapsed.
                                showChangeCityDialog(context);
                                sp.edit().putLong("cwt", System.currentTimeMillis()).apply();
                            }
                        }
                    } else {
                        // A second failure in a row clears the flag and stops, so a later failed
                        // lookup may retry again.
                        if (regeoRetried) {
                            regeoRetried = false;
                        } else if (Helper.isOnline(context)) {
                            // A failed lookup while online starts one more lookup with the
                            // watcher's current location, with isAuto forced to true.
                            regeoRetried = true;
                            checkCity(context, App.getLocationWatcher().getLocation(), true);
                        }
                    }
                }

                @Override
                public void onGeocodeSearched(GeocodeResult arg0, int arg1) {
                }
            });
            RegeocodeQuery query = new RegeocodeQuery(loc, 200, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系;
            geocoderSearch.getFromLocationAsyn(query);
        }
    }

    public static void showChangeCityDialog(final Context context) {

        // Nothing happens when the located code already equals the current city.
        if (cityCode != App.getCurCityId()) {
            //检查GPS
            LocationManager locationManager;
            String service = Context.LOCATION_SERVICE;
            locationManager = (LocationManager) context.getSystemService(service);
            boolean isOpenGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER); // GPS
            
            // With GPS on, the user is offered the switch. With GPS off, the GPS prompt is tried
            // instead.
            if(isOpenGPS){
                final CmDialog diag = new CmDialog(context);
                diag.setDialogCallback(new CmDialog.Dialogcallback() {
                    @Override
                    public void dialogFeedback(int flag) {
                        switch (flag) {
                        // Flag 0 is the confirm button. It stores the new code and passes it to
                        // App.notifyCityState, while other flags leave the city unchanged.
                        case 0:// 认可后修改地址
                            App.setCurCityId(cityCode);
                            App.notifyCityState(cityCode);
                            break;
                        }
                    }
                });
                // The dialog is built but not shown for code 0, so an unsupported area never
                // offers a switch.
                if(cityCode != 0){
                    diag.showDialog(context.getResources().getString(R.string.common_to_changecity, reflectC2N(cityCode)), R.string.gps_change_city, R.string.cancel);    
                }
            }else{
                showGpsDialog(context);
            }            
        }
    }

    /**
     * Here the timestamp is written before any dialog, so this path prompts at most once per 24
     * hours, even when GPS turns out to be on or cityCode is 0.
     */
    public static void showGpsDialog(final Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        long lastTime = sp.getLong("cwt", 0);
        boolean withinADay = System.currentTimeMillis() - lastTime > 86400000;
        if (withinADay) {
            // 显示弹窗
            sp.edit().putLong("cwt", System.currentTimeMillis()).apply();
            // 检查GPS开启
            LocationManager locationManager;
            String service = Context.LOCATION_SERVICE;
            locationManager = (LocationManager) context
                    .getSystemService(service);
            boolean isOpenGPS = false;
            try {
                isOpenGPS = locationManager
                        .isProviderEnabled(LocationManager.GPS_PROVIDER); // GPS
            } catch (Exception e) {
                Toast.makeText(context, R.string.gps_errors, Toast.LENGTH_SHORT).show();
            }
            // 未开启则弹窗至设置开启
            if (!isOpenGPS) {
                final CmDialog diag = new CmDialog(context);
                diag.setDialogCallback(new CmDialog.Dialogcallback() {
                    @Override
                    public void dialogFeedback(int flag) {
                        switch (flag) {
                        case 0:
                            // 直接跳转到系统设置界面
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            context.startActivity(intent);
                            break;
                        }
                    }
                });
                if(cityCode != 0){
                    diag.showDialog(R.string.common_to_gps_check, R.string.residemenu_settings, R.string.cancel);    
                }
            }
        }
    }

    /**
     * True only when an active network exists and its type is Wi-Fi. No connection or a mobile
     * connection gives false.
     */
    public static boolean isWifi(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

}
