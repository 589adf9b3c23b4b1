package unnamed;

/** The cities the user can choose from. */
public class CityDataSource extends ArticleRequest {

    @Override
    public void load(DataSourceCallback callback) {
        post("http://api.example/city/list", new Object(), CityListResult.class, callback);
    }
}
