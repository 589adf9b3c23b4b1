/*
 * Posts the stored token to one user-info URL in two ways: load parses the reply as UserProfile,
 * fetchProfile as MineStatsResponse with the profile under data.
 */
package unnamed;

/** The logged-in user's page header (load) and counts (fetchProfile). */
public class MineRequest extends ArticleRequest {

    @Override
    public void load(DataSourceCallback callback) {
        post("http://user.app.example/user/info", params(), UserProfile.class, callback);
    }

    public void fetchProfile(DataSourceCallback callback) {
        post("http://user.app.example/user/info", params(), MineStatsResponse.class, callback);
    }

    /**
     * Builds fresh params on each call so the current token is sent.
     */
    private static ApiParams.Params params() {
        ApiParams.Params params = new ApiParams.Params();
        params.token = LoginManager.getInstance().getToken();
        return params;
    }
}
