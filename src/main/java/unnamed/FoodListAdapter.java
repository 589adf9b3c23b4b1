package unnamed;

/** Search results: an article's title and its writer. */
public class FoodListAdapter extends TwoLineAdapter<SearchResultItem> {

    @Override
    protected String title(SearchResultItem item) {
        return item.getTitle();
    }

    @Override
    protected String detail(SearchResultItem item) {
        return item.getUserName();
    }
}
