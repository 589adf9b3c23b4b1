package unnamed;

/** Who wrote an article or event, for its detail page (asked by the article's path). */
public class ArticleDetailRequest extends ArticleRequest {
    private final int articleId;

    public ArticleDetailRequest(int articleId) {
        this.articleId = articleId;
    }

    @Override
    public void load(DataSourceCallback callback) {
        ApiParams.IdParams params = new ApiParams.IdParams();
        params.token = LoginManager.getInstance().getToken();
        params.id = articleId;
        post("http://api.example/v2/article/view", params, ArticleDetailResponse.class, callback);
    }
}
