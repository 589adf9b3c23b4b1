package unnamed;

/** The hot tags of the chosen city. */
public class HotTagDataSource extends ArticleRequest {

    @Override
    public void load(DataSourceCallback callback) {
        ApiParams.CityParams params = new ApiParams.CityParams();
        params.cityId = CityManager.getInstance().getCityId();
        post("http://api.example/article/article_hot_tag", params, HotTagList.class, callback);
    }
}
