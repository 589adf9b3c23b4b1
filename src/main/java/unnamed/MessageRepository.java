/*
 * Loads the logged-in user's message lists by posting to one base URL plus a list name. Every
 * fetch goes through fetch, which reuses one params object, writing the current token and the page
 * into it before posting. Only the system list keeps a page counter; the comment, like and fans
 * lists always ask for page 1.
 */
package unnamed;

/** The logged-in user's messages: system notices (paged), and those of comments, likes and new fans. */
public class MessageRepository extends ArticleRequest {
    private static final String BASE = "http://api.example/v2/message/";
    private final ApiParams.UserPageParams params = new ApiParams.UserPageParams();
    /**
     * Page of the system list last asked for; fetchSystemMessages resets it to 1 and
     * fetchMoreMessages advances it.
     */
    private int systemPage = 1;

    public MessageRepository() {
        params.pageSize = 20;
    }

    @Override
    public void load(DataSourceCallback callback) {
        fetchSystemMessages(callback);
    }

    public void fetchSystemMessages(DataSourceCallback callback) {
        systemPage = 1;
        fetch("system_list", systemPage, SystemMessageResponse.class, callback);
    }

    /** The next page of system notices. */
    public void fetchMoreMessages(DataSourceCallback callback) {
        // Pre-increment: after a first load at page 1 this asks for page 2, and the counter stays
        // advanced even if the request fails.
        fetch("system_list", ++systemPage, SystemMessageResponse.class, callback);
    }

    public void fetchCommentMessages(DataSourceCallback callback) {
        fetch("comment_list", 1, CommentResponse.class, callback);
    }

    public void fetchLikeMessages(DataSourceCallback callback) {
        fetch("like_list", 1, LikeResponse.class, callback);
    }

    public void fetchFansMessages(DataSourceCallback callback) {
        fetch("fans_list", 1, FansResponse.class, callback);
    }

    private <T extends ApiResponse> void fetch(String path, int page, Class<T> type, DataSourceCallback callback) {
        // The token is read on each call, so a login or logout between calls is picked up.
        params.token = LoginManager.getInstance().getToken();
        params.page = page;
        post(BASE + path, params, type, callback);
    }
}
