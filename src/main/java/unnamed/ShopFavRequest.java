/*
 * Pages through a user's favourite goods and remembers the server's total so callers can ask
 * whether more remain. Each load posts the page, stores total from a non-null GoodsResponse, then
 * passes the response on unchanged. loadFirstPage sets page to 0 so the shared increment in
 * loadMoreGoods brings it to 1.
 */
package unnamed;

/** A user's favourite goods, a page at a time (GoodsResponse: items, total). */
public class ShopFavRequest extends ArticleRequest {
    private static final String URL = "http://api.example/good/fav_list";
    private final ApiParams.UserPageParams params = new ApiParams.UserPageParams();
    /**
     * -1 means no page has answered yet; canLoadGoods then says yes.
     */
    private int total = -1;

    public ShopFavRequest(int userId) {
        params.token = LoginManager.getInstance().getToken();
        params.userId = userId;
        params.pageSize = 20;
    }

    @Override
    public void load(DataSourceCallback callback) {
        loadFirstPage(callback);
    }

    public void loadFirstPage(DataSourceCallback callback) {
        params.page = 0;
        loadMoreGoods(callback);
    }

    public void loadMoreGoods(final DataSourceCallback callback) {
        params.page++;
        post(URL, params, GoodsResponse.class, new DataSourceCallback() {
            @Override
            public void onDataLoaded(ApiResponse response) {
                // A failed request leaves total as it was.
                if (response != null) {
                    total = ((GoodsResponse) response).total;
                }
                callback.onDataLoaded(response);
            }
        });
    }

    /** Whether goods beyond the pages loaded remain (unknown before the first page: yes). */
    public boolean canLoadGoods() {
        // E.g. total 45 after page 2: 45 > 2*20 = 40, so more remain; after page 3, 60 is not
        // below 45, so none.
        return total < 0 || total > params.page * params.pageSize;
    }
}
