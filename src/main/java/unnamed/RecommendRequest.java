/*
 * Pages through one user's posts, twenty a page, reusing one params object.
 */
package unnamed;

/** A user's posts ("my recommendations"), a page at a time. */
public class RecommendRequest extends ArticleRequest {
    private static final String URL = "http://api.example/v2/recommend/list";
    private final ApiParams.UserPageParams params = new ApiParams.UserPageParams();

    public RecommendRequest(int userId) {
        // The token is read once here, so a login after construction is not seen.
        params.token = LoginManager.getInstance().getToken();
        params.userId = userId;
        params.pageSize = 20;
    }

    @Override
    public void load(DataSourceCallback callback) {
        params.page = 1;
        post(URL, params, RecommendResponse.class, callback);
    }

    @Override
    public void loadMore(DataSourceCallback callback) {
        // Advances from the last page asked for, so load must run first to set page 1.
        params.page++;
        post(URL, params, RecommendResponse.class, callback);
    }
}
