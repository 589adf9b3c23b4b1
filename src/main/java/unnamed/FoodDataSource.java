package unnamed;

/**
 * The food list of the chosen city, page by page, narrowed to a category or business area and
 * sorted by update_time (newest), colcnt (most collected) or distance (nearest to the device).
 */
public class FoodDataSource extends ArticleRequest {
    private final Params params = new Params();
    private final String url;
    private final Class<? extends ApiResponse> type;

    public FoodDataSource() {
        this("http://api.example/article/list", FoodListResult.class);
    }

    protected FoodDataSource(String url, Class<? extends ApiResponse> type) {
        this.url = url;
        this.type = type;
    }

    @Override
    public void load(DataSourceCallback callback) {
        params.page = 1;
        fetch(callback);
    }

    /** The next page; null once the last page has come. */
    @Override
    public void loadMore(DataSourceCallback callback) {
        if (params.page == 0) {
            callback.onDataLoaded(null);
        } else {
            fetch(callback);
        }
    }

    /** Starts again from the first page with the category or business area id and the sort field. */
    public void requestFoods(int id, String sort, DataSourceCallback callback) {
        params.id = id;
        params.sort = sort;
        load(callback);
    }

    private void fetch(final DataSourceCallback callback) {
        params.cityId = CityManager.getInstance().getCityId();
        double[] at = ArticleDataSource.position();
        params.lat = at == null ? 0 : at[0];
        params.lng = at == null ? 0 : at[1];
        post(url, params, type, new DataSourceCallback() {
            @Override
            public void onDataLoaded(ApiResponse response) {
                if (response != null) {
                    params.page = response.nextPage;
                }
                callback.onDataLoaded(response);
            }
        });
    }

    private static class Params {
        int cityId, id, page = 1, pageSize = 20;
        String sort = "update_time";
        double lat, lng;
    }
}
