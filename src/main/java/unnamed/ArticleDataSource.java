/*
 * Keeps one page counter per list, with index 0 for foods and 1 for events, and sends the device
 * position with each page request through ArticleRequest.post. load and the two list loaders reset
 * their counter to 1. The loadMore methods reuse the counter, and once a reply has set it to 0
 * they answer null without making a request. Each reply's nextPage is copied into the counter
 * before the caller's callback runs.
 */
package unnamed;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.galrovia.main.utils.App;

/** Foods and events near the device, nearest first, each list page by page. */
public class ArticleDataSource extends ArticleRequest {
    /** The page each list asks for next: foods, events; 0 once the last page has come. */
    private final int[] pages = {1, 1};

    @Override
    public void load(DataSourceCallback callback) {
        loadFoods(callback);
    }

    public void loadFoods(DataSourceCallback callback) {
        pages[0] = 1;
        fetch(0, callback);
    }

    public void loadMoreFoods(DataSourceCallback callback) {
        more(0, callback);
    }

    public void loadActivities(DataSourceCallback callback) {
        pages[1] = 1;
        fetch(1, callback);
    }

    public void loadMoreActivities(DataSourceCallback callback) {
        more(1, callback);
    }

    private void more(int list, DataSourceCallback callback) {
        if (pages[list] == 0) {
            // The end of the list is reported as null, the same value a failed request delivers.
            callback.onDataLoaded(null);
        } else {
            fetch(list, callback);
        }
    }

    private void fetch(final int list, final DataSourceCallback callback) {
        Params params = new Params();
        params.type = list == 0 ? "food" : "activity";
        params.page = pages[list];
        double[] at = position();
        // With no fix, the request still goes out, with lat and lng both 0.
        params.lat = at == null ? 0 : at[0];
        params.lng = at == null ? 0 : at[1];
        Class<? extends ApiResponse> type = list == 0 ? NearbyFoodResponse.class : ActivityListResponse.class;
        post("http://api.example/nearby/list", params, type, new DataSourceCallback() {
            @Override
            public void onDataLoaded(ApiResponse response) {
                // A null reply leaves the counter unchanged, so the next loadMore asks for the
                // same page again.
                if (response != null) {
                    pages[list] = response.nextPage;
                }
                callback.onDataLoaded(response);
            }
        });
    }

    /** The device's last known position (lat, lng), or null when it has none. */
    static double[] position() {
        AMapLocation fix = LocationManagerProxy.getInstance(App.getContext())
                .getLastKnownLocation(LocationProviderProxy.AMapNetwork);
        return fix == null ? null : new double[] {fix.getLatitude(), fix.getLongitude()};
    }

    private static class Params {
        String type;
        /**
         * pageSize 20 is sent with every page.
         */
        int page, pageSize = 20;
        double lat, lng;
    }
}
