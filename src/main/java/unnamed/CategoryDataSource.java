package unnamed;

/** The food categories and business areas of the chosen city. */
public class CategoryDataSource extends ArticleRequest {

    @Override
    public void load(DataSourceCallback callback) {
        ApiParams.CityParams params = new ApiParams.CityParams();
        params.cityId = CityManager.getInstance().getCityId();
        post("http://api.example/category/list", params, CategoryData.class, callback);
    }
}
