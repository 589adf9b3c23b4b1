package unnamed;

/** The discover grid of the chosen city, page by page: all articles, or those of one hot tag. */
public class DiscoveryDataSource extends FoodDataSource {

    public DiscoveryDataSource() {
        super("http://api.example/index/discover", FoodListResult.class);
    }

    public void loadByTag(DataSourceCallback callback, int tagId) {
        requestFoods(tagId, "update_time", callback);
    }

    public void loadAll(DataSourceCallback callback) {
        loadByTag(callback, 0);
    }
}
