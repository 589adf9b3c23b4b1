/*
 * Is a process-wide singleton, and init() must give it a Context before getAppChannel,
 * getAppVersion or requestLocation is called, since all three read that context. requestLocation
 * takes AMap's last known network fix and reverse-geocodes it. On success, the callback rewrites
 * cityId, locationStatus, city and district, which the getters then return. Until a success,
 * cityId and locationStatus stay "0" and city and district stay null.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.galrovia.main.MainApplication;

/** Where the device is (city and district, once located) and the app's channel and version. */
public class AppPrefs {
    private static final AppPrefs INSTANCE = new AppPrefs();
    private Context context;
    /**
     * These are strings, not ints: "0" means not located, and a successful lookup sets the status
     * to "1".
     */
    private String cityId = "0", locationStatus = "0";
    private String city, district;

    public interface LocationListener {
        void onLocationAccessed();

        void onLocationFailed();
    }

    public static AppPrefs getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }

    /** The located city's code; "0" until located. */
    public String getCityId() {
        return cityId;
    }

    /** "0" until located. */
    public String getLocationStatus() {
        return locationStatus;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAppChannel() {
        return MainApplication.getMetaData(context, "UMENG_CHANNEL");
    }

    public String getAppVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Asks AMap for the device's position and names its city and district; the listener hears
     * the outcome on the main thread.
     */
    public void requestLocation(final LocationListener listener) {
        AMapLocation fix = LocationManagerProxy.getInstance(context)
                .getLastKnownLocation(LocationProviderProxy.AMapNetwork);
        // With no cached fix there is nothing to geocode. Posting the failure means it arrives on
        // the main thread after requestLocation has returned, never inside the call.
        if (fix == null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onLocationFailed();
                }
            });
            return;
        }
        GeocodeSearch search = new GeocodeSearch(context);
        search.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                // A null result or address counts as failure, and the stored fields keep their
                // earlier values.
                if (result == null || result.getRegeocodeAddress() == null) {
                    listener.onLocationFailed();
                    return;
                }
                RegeocodeAddress address = result.getRegeocodeAddress();
                // The status becomes "1" for any non-null address, even one whose city code is
                // empty.
                locationStatus = "1";
                // Empty values fall back: cityId to "0", and city and district to null, so callers
                // test for null rather than for empty.
                cityId = TextUtils.isEmpty(address.getCityCode()) ? "0" : address.getCityCode();
                city = TextUtils.isEmpty(address.getCity()) ? null : address.getCity();
                district = TextUtils.isEmpty(address.getDistrict()) ? null : address.getDistrict();
                listener.onLocationAccessed();
            }

            // Only reverse lookups are started here, so this forward-geocode callback is left
            // empty.
            @Override
            public void onGeocodeSearched(GeocodeResult result, int rCode) {
            }
        });
        // The query uses radius 200 and AMap coordinates; its answer arrives later in
        // onRegeocodeSearched.
        search.getFromLocationAsyn(new RegeocodeQuery(new LatLonPoint(fix.getLatitude(), fix.getLongitude()),
                200, GeocodeSearch.AMAP));
    }
}
