/*
 * Loads the featured feed for the city CityManager currently holds. load(DataSourceCallback) posts
 * the city id and parses the reply as Reply; load(IndexLoadListener) wraps it and hands the
 * listener just the item list.
 */
package unnamed;

import java.util.ArrayList;

/** The featured feed of the chosen city. */
public class IndexLoader extends ArticleRequest {

    public interface IndexLoadListener {
        /** The feed's items; null on failure. */
        void onLoaded(ArrayList<IndexResponse.IndexItem> data);
    }

    @Override
    public void load(DataSourceCallback callback) {
        ApiParams.CityParams params = new ApiParams.CityParams();
        params.cityId = CityManager.getInstance().getCityId();
        post("http://api.example/index/index", params, Reply.class, callback);
    }

    public void load(final IndexLoadListener listener) {
        load(new DataSourceCallback() {
            @Override
            public void onDataLoaded(ApiResponse response) {
                // A null response stands for a failed request; the listener then gets null rather
                // than an empty list.
                listener.onLoaded(response == null ? null : ((Reply) response).items);
            }
        });
    }

    static class Reply extends ApiResponse {
        ArrayList<IndexResponse.IndexItem> items;
    }
}
