/*
 * Loads another user's page header by posting that user's id together with the current login
 * token, with the reply read as UserInfoResponse.
 */
package unnamed;

/** Another user's page header: picture, name, description and counts. */
public class UserInfoRequest extends ArticleRequest {
    private final int userId;

    public UserInfoRequest(int userId) {
        this.userId = userId;
    }

    @Override
    public void load(DataSourceCallback callback) {
        ApiParams.IdParams params = new ApiParams.IdParams();
        // The token is read at load time, so the request uses whichever login is current when load
        // runs.
        params.token = LoginManager.getInstance().getToken();
        params.id = userId;
        post("http://api.example/v2/user/info", params, UserInfoResponse.class, callback);
    }
}
