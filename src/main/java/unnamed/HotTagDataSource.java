package unnamed;

/** The hot tags of the chosen city. */
public class HotTagDataSource extends ArticleRequest {

    @Override
    public void load(DataSourceCallback callback) {
        ApiParams.CityParams params = new ApiParams.CityParams();
        params.cityId = CityManager.getInstance().getCityId();
        post("http://api.example/article/article_hot_tag", params, responseType(), callback);
    }

    /** The reply's class: tagging a post reads the same tags as TagInfo (see HotTagRequest). */
    protected Class<? extends ApiResponse> responseType() {
        return HotTagList.class;
    }
}
