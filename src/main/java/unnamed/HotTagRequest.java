package unnamed;

/** The hot tags of the chosen city, offered when tagging a post. */
public class HotTagRequest extends ArticleRequest {

    @Override
    public void load(DataSourceCallback callback) {
        ApiParams.CityParams params = new ApiParams.CityParams();
        params.cityId = CityManager.getInstance().getCityId();
        post("http://api.example/article/article_hot_tag", params, TagListResponse.class, callback);
    }
}
