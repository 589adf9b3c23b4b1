package unnamed;

/** Base of the sources that load a list a page at a time: the first page on load, the next on loadMore. */
public abstract class PagedRequest extends ArticleRequest {
    protected final ApiParams.QueryParams params = new ApiParams.QueryParams();
    private final String url;
    private final Class<? extends ApiResponse> type;

    protected PagedRequest(String url, Class<? extends ApiResponse> type) {
        this.url = url;
        this.type = type;
    }

    @Override
    public void load(DataSourceCallback callback) {
        params.page = 1;
        ask(callback);
    }

    @Override
    public void loadMore(DataSourceCallback callback) {
        params.page++;
        ask(callback);
    }

    private void ask(DataSourceCallback callback) {
        params.token = LoginManager.getInstance().getToken();
        post(url, params, type, callback);
    }
}
