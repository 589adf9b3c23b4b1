package unnamed;

/** Search tips while typing: one keyword a row. */
public class SearchTipAdapter extends TwoLineAdapter<SearchTipItem> {

    @Override
    protected String title(SearchTipItem item) {
        return item.keyword;
    }

    @Override
    protected String detail(SearchTipItem item) {
        return "";
    }
}
