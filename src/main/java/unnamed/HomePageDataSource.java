package unnamed;

/** The home list of the chosen city: its topic, banners, goods and articles page by page. */
public class HomePageDataSource extends ArticleRequest {
    private final ApiParams.PageParams params = new ApiParams.PageParams();

    @Override
    public void load(DataSourceCallback callback) {
        params.page = 1;
        fetch(callback);
    }

    /** The next page of articles (moreItems); null once the last page has come. */
    @Override
    public void loadMore(DataSourceCallback callback) {
        if (params.page == 0) {
            callback.onDataLoaded(null);
        } else {
            fetch(callback);
        }
    }

    private void fetch(final DataSourceCallback callback) {
        params.cityId = CityManager.getInstance().getCityId();
        params.pageSize = 20;
        post("http://api.example/home/list", params, Reply.class, new DataSourceCallback() {
            @Override
            public void onDataLoaded(ApiResponse response) {
                if (response != null) {
                    params.page = ((Reply) response).nextPage;
                }
                callback.onDataLoaded(response);
            }
        });
    }

    static class Reply extends HomePageListResult {
        int nextPage;
    }
}
