package unnamed;

/** Finds the tags of the chosen city whose names hold the typed text. */
public class TagSearchManager {

    public void search(ArticleRequest.DataSourceCallback callback, String key) {
        final ApiParams.TagSearchParams params = new ApiParams.TagSearchParams();
        params.cityId = CityManager.getInstance().getCityId();
        params.tagName = key;
        new ArticleRequest() {
            @Override
            public void load(DataSourceCallback callback) {
                post("http://api.example/article/search_tag", params, TagListResponse.class, callback);
            }
        }.load(callback);
    }
}
