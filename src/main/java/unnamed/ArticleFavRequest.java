/*
 * Pages through a user's favourite articles and fetches their favourite shops, each call posting
 * the token and user id taken when the object is built. After each reply it records whether a full
 * page came back, so a screen can check canLoadArticles or canLoadShops before asking for more.
 * load resets the article page, and loadMoreArticles raises it before each request.
 */
package unnamed;

/** A user's favourite articles (paged) and favourite shops. */
public class ArticleFavRequest extends ArticleRequest {
    private static final int PAGE_SIZE = 20;
    private final ApiParams.UserPageParams params = new ApiParams.UserPageParams();
    private boolean moreArticles = true, moreShops = true;

    public ArticleFavRequest(int userId) {
        params.token = LoginManager.getInstance().getToken();
        params.userId = userId;
        params.pageSize = PAGE_SIZE;
    }

    @Override
    public void load(DataSourceCallback callback) {
        // Zero, so the raise in loadMoreArticles makes the first request ask for page 1.
        params.page = 0;
        loadMoreArticles(callback);
    }

    public void loadMoreArticles(final DataSourceCallback callback) {
        params.page++;
        post("http://api.example/v2/favorite/article_list", params, ArticleListResponse.class, new DataSourceCallback() {
            @Override
            public void onDataLoaded(ApiResponse response) {
                // A null reply or a short page ends the articles: 20 items means more may follow,
                // 19 or fewer means none.
                moreArticles = response != null && ((ArticleListResponse) response).items.size() == PAGE_SIZE;
                callback.onDataLoaded(response);
            }
        });
    }

    /** The favourite shops (the shops tab). */
    public void loadGoods(final DataSourceCallback callback) {
        // Shops get their own params object, always on page 1, so the article page kept in params
        // is left as it was.
        ApiParams.UserPageParams shops = new ApiParams.UserPageParams();
        shops.token = params.token;
        shops.userId = params.userId;
        shops.page = 1;
        shops.pageSize = PAGE_SIZE;
        post("http://api.example/v2/favorite/shop_list", shops, GoodListResponse.class, new DataSourceCallback() {
            @Override
            public void onDataLoaded(ApiResponse response) {
                // Same rule as the articles: only a full page of 20 shops leaves canLoadShops
                // true.
                moreShops = response != null && ((GoodListResponse) response).items.size() == PAGE_SIZE;
                callback.onDataLoaded(response);
            }
        });
    }

    /** Whether the last page of articles was full, so a pull may bring more. */
    public boolean canLoadArticles() {
        return moreArticles;
    }

    public boolean canLoadShops() {
        return moreShops;
    }
}
