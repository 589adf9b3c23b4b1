package unnamed;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;

/** Places of the chosen city near the device, nearest first; search narrows them by name or address. */
public class PositionDataSource extends ArticleRequest {

    @Override
    public void load(DataSourceCallback callback) {
        search("", callback);
    }

    public void search(String keyword, DataSourceCallback callback) {
        ApiParams.PositionParams params = new ApiParams.PositionParams();
        params.cityId = CityManager.getInstance().getCityId();
        params.keyword = keyword;
        AMapLocation fix = LocationManagerProxy.getInstance(AppContext.getInstance().getContext())
                .getLastKnownLocation(LocationProviderProxy.AMapNetwork);
        if (fix != null) {
            params.lat = fix.getLatitude();
            params.lng = fix.getLongitude();
        }
        post("http://api.example/article/search_cmpoi", params, responseType(), callback);
    }

    /** The reply's class: the map picker reads the same places with their addresses. */
    protected Class<? extends ApiResponse> responseType() {
        return PositionResponse.class;
    }
}
