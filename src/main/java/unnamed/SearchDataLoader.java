package unnamed;

/** The articles (type "food") or events (type "activity") that a keyword finds in the city. */
public class SearchDataLoader extends ArticleRequest {
    private final ApiParams.QueryParams params = new ApiParams.QueryParams();

    public SearchDataLoader(String keyword, String type) {
        params.keyword = keyword;
        params.type = type;
    }

    public void setKeyword(String keyword) {
        params.keyword = keyword;
    }

    @Override
    public void load(DataSourceCallback callback) {
        params.token = LoginManager.getInstance().getToken();
        params.cityId = CityManager.getInstance().getCityId();
        post("http://api.example/search/list", params, SearchResponse.class, callback);
    }
}
