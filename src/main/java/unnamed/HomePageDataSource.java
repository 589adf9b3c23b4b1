package unnamed;

/** The home list of the chosen city: its topic, banners, goods and articles (moreItems) page by page. */
public class HomePageDataSource extends FoodDataSource {

    public HomePageDataSource() {
        super("http://api.example/home/list", HomePageListResult.class);
    }
}
