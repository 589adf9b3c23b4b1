package unnamed;

/** Search tips while the user types: the names in the city that hold the text. */
public class SearchManager extends ArticleRequest {
    private final ApiParams.QueryParams params = new ApiParams.QueryParams();

    public void search(String text, DataSourceCallback callback) {
        params.keyword = text;
        load(callback);
    }

    @Override
    public void load(DataSourceCallback callback) {
        params.cityId = CityManager.getInstance().getCityId();
        post("http://api.example/v2/search/suggest", params, SearchTipResponse.class, callback);
    }
}
